/*
 * Checks the platform services MainAct starts: the crash handler, the upload of an engine log left
 * by a run that never reached Lua, and Parse pushes shown as notifications through UpLoadService.
 * It also checks the alarm-driven local notifications of RepeatTaskScheduler. State is shared
 * through RepeatTaskScheduler notices: each test sets notices before start() to choose a path and
 * reads them back afterwards. Log uploads go to a local server from serve(), and each request is
 * read with nextRequest().
 */
package com.tortara.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseTestHelper;
import com.tortara.AppTest;
import com.tortara.aow.MainAct;
import com.tortara.aow.ParseGCMReceiver;
import com.tortara.billing.util.HttpUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PlatformServicesTest extends AppTest {

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands a Parse push to the receiver; what it started on UpLoadService, or null. */
    private Intent receive(String json) {
        // Sends the payload under com.parse.Data with the Parse receive action. Returns the
        // service intent the receiver started, or null when it started none; the tests use that
        // null to see a dropped push.
        new ParseGCMReceiver().onReceive(app, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
        return shadowOf(act.getApplication()).getNextStartedService();
    }

    private File engineLog() throws Exception {
        // Writes stdout/engine_up.txt with fixed text, so the multipart body can be matched
        // exactly and its deletion awaited.
        File log = new File(app.getFilesDir(), "stdout/engine_up.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "engine stopped before Lua".getBytes());
        return log;
    }

    /**
     * Deletion happens off the test thread, so this polls up to 100 times 50 ms, about 5 seconds,
     * before failing.
     */
    private static void awaitDeleted(File file) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists(); i++)
            Thread.sleep(50);
        assertFalse(file.exists());
    }

    @Test
    public void crashIsWrittenToTheCrashFileMarkedAndHandedOn() throws Exception {
        start();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before init so it is the handler CrashHandler passes the exception on to;
        // handedOn records what arrives.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(act.getApplicationContext());
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        worker.start();
        // Joining makes sure the crash file and notice are written before they are read.
        worker.join();
        String crash = new String(Files.readAllBytes(Paths.get(HttpUrl.getLogsPath("crash_app.txt"))));
        assertTrue(crash.startsWith("thread: worker"));
        assertTrue(crash.contains("java.lang.IllegalStateException: boom"));
        // SCrashApp is set to "1" once a crash has been written.
        assertEquals("1", RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SCrashApp, act));
        assertEquals("boom", handedOn.get(0).getMessage());
    }

    @Test
    public void runAfterOneThatNeverReachedLuaUploadsTheEngineLogAndOneInLuaDoesNot() throws Exception {
        NDKPlatform.LogsUploadUrl = serve("ok") + "upload.php";
        // Setting SIntoLuaType to "1" while an engine log exists makes start() upload that log as
        // nolua_engine.txt, with the account and zip=1 fields, and then delete it.
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SIntoLuaType, app, "1");
        File log = engineLog();
        start();
        String upload = nextRequest();
        assertTrue(upload.startsWith("POST /upload.php"));
        assertTrue(upload.contains("name=\"account\"\r\n\r\n" + YTUUID.getUUID(act) + "\r\n"));
        assertTrue(upload.contains("name=\"zip\"\r\n\r\n1\r\n"));
        assertTrue(upload.contains("filename=\"nolua_engine.txt\""));
        assertTrue(upload.contains("\r\n\r\nengine stopped before Lua\r\n"));
        awaitDeleted(log);

        // With SIntoLuaType empty, the next launch still deletes the log but sends no request.
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SIntoLuaType, app, "");
        log = engineLog();
        Robolectric.buildActivity(MainAct.class).setup();
        awaitDeleted(log);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void failedLogUploadIsHandledOnItsThread() throws Exception {
        // Port 1 on loopback refuses the upload. The log must still be deleted, and SCrashApp must
        // stay empty, showing the failure did not crash the app.
        NDKPlatform.LogsUploadUrl = "http://127.0.0.1:1/upload.php";
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SIntoLuaType, app, "1");
        File log = engineLog();
        start();
        awaitDeleted(log);
        assertEquals("", RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SCrashApp, act));
    }

    @Test
    public void pushIsShownAsANotificationThatOpensTheGame() throws Exception {
        start();
        // A GCM-style push carries its JSON in the data extra and is handed to UpLoadService. The
        // test then runs that service's onHandleIntent directly, since nothing runs it here.
        new ParseGCMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data", "{\"alert\":\"Troops ready\",\"title\":\"Camp\",\"type\":\"5\"}"));
        Intent push = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals(UpLoadService.class.getName(), push.getComponent().getClassName());
        Robolectric.setupService(UpLoadService.class).onHandleIntent(push);
        Robolectric.setupService(UpLoadService.class).onHandleIntent(receive("{\"alert\":\"Gift\"}"));

        Notification camp = notifications().get(0);
        assertEquals("Camp", shadowOf(camp).getContentTitle());
        assertEquals("Troops ready", shadowOf(camp).getContentText());
        assertTrue((camp.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainAct.class.getName(), shadowOf(camp.contentIntent).getSavedIntent().getComponent().getClassName());
        // The push with no title gets "Tortara" as its notification title.
        assertEquals("Tortara", shadowOf(notifications().get(1)).getContentTitle());
        // SNotifyEd holds one entry per shown push in the order shown, here 1|Troops ready&2|Gift.
        assertEquals("1|Troops ready&2|Gift", RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SNotifyEd, act));
    }

    @Test
    public void receiverDropsMissingTypesAndHoldsPushHashesUntilTheGameOpens() throws Exception {
        start();
        // Types listed in SMissingType ("7|8") are dropped before any service starts. While the
        // game is in front, a type 5 push with a hash also starts nothing and is not tracked, yet
        // type 9998 starts and is tracked at once.
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SMissingType, app, "7|8");
        assertNull(receive("{\"type\":\"7\",\"alert\":\"x\"}"));
        assertNull(receive("{\"type\":\"5\",\"push_hash\":\"h5\"}"));
        assertNotNull(receive("{\"type\":\"9998\",\"push_hash\":\"h9998\"}"));
        assertTrue(ParseTestHelper.tracked("h9998"));
        assertFalse(ParseTestHelper.tracked("h5"));

        // While paused, pushes start the service but their hashes are held. On resume they are
        // tracked and parsepush_hash is emptied.
        controller.pause();
        assertNotNull(receive("{\"type\":\"5\",\"push_hash\":\"h1\"}"));
        assertNotNull(receive("{\"type\":\"6\",\"push_hash\":\"h2\"}"));
        assertFalse(ParseTestHelper.tracked("h1"));
        controller.resume();
        assertTrue(ParseTestHelper.tracked("h1"));
        assertTrue(ParseTestHelper.tracked("h2"));
        assertEquals("", RepeatTaskScheduler.getNotice("parsepush_hash", act));
    }

    @Test
    public void dueNotificationsShowWhileTheGameIsAwayUnlessTheirTypeIsMissingAndTheRestWait() throws Exception {
        start();
        controller.pause();
        // Each pushNotifi string reads type|delay|text. The entries with a 1-second delay are due
        // after the 1100 ms sleep; type 9 is in SMissingType, and the 600-second one keeps
        // waiting.
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SMissingType, app, "9");
        RepeatTaskScheduler.pushNotifi(app, "6|1|First");
        RepeatTaskScheduler.pushNotifi(app, "9|1|Missing");
        RepeatTaskScheduler.pushNotifi(app, "7|1|Come back");
        RepeatTaskScheduler.pushNotifi(app, "8|600|Later");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Scheduling sets an alarm whose PendingIntent carries RepeatTaskScheduler.ACTION.
        assertEquals(RepeatTaskScheduler.ACTION, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        Thread.sleep(1100);
        // Calls the receiver directly instead of waiting for the alarm to fire.
        new RepeatTaskScheduler().onReceive(app, new Intent(RepeatTaskScheduler.ACTION));
        assertEquals(2, notifications().size());
        assertEquals("Come back", shadowOf(notifications().get(0)).getContentText());
        assertEquals("First", shadowOf(notifications().get(1)).getContentText());
        String waiting = RepeatTaskScheduler.getNotice("slg_content", app);
        // The waiting entry is rewritten with a number in its middle field, and the next alarm is
        // set to that number plus 3000.
        assertTrue(waiting.matches("8\\|\\d+\\|Later"));
        assertEquals(Long.parseLong(waiting.split("\\|")[1]) + 3000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        controller.resume();
        RepeatTaskScheduler.pushNotifi(app, "7|1|Again");
        Thread.sleep(1100);
        new RepeatTaskScheduler().onReceive(app, new Intent(RepeatTaskScheduler.ACTION));
        // After resume, a due notice is not shown, so the count stays 2.
        assertEquals(2, notifications().size());
        // Pushing type 8 with delay 0 and no text removes the waiting type-8 entry, leaving
        // slg_content empty.
        RepeatTaskScheduler.pushNotifi(app, "8|0|");
        assertEquals("", RepeatTaskScheduler.getNotice("slg_content", app));
    }
}
