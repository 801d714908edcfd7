/*
 * Drives MainAct under Robolectric through the AppTest helpers and checks what reaches the engine.
 * It covers the render start-up arguments, carrying a device account that stays the same on a
 * second launch. It also checks that pause and resume are sent and mirrored into the SSharedSign
 * notice, and that Back shows a quit dialog until the SIntoLuaType notice is emptied. The last
 * test covers the server chooser, which shows when a marker file exists under
 * /mnt/sdcard/gametrendlogs and testSvrUpdate is set.
 */
package com.tortara.aow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.tortara.AppTest;
import com.tortara.platform.NDKPlatform;
import com.tortara.platform.RepeatTaskScheduler;
import com.tortara.platform.YTUUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Locale;

public class MainActTest extends AppTest {

    @Test
    public void startGivesTheEngineItsStartWithTheSameDeviceAccountEachTime() throws Exception {
        start();
        String account = YTUUID.getUUID(act);
        // The start parameter the engine should get, for example
        // zip=1&account=<uuid>&parm=US_<model>, where the country comes from the default locale
        // and the model from Build.MODEL.
        String sparm = "zip=1&account=" + account + "&parm=" + Locale.getDefault().getCountry() + "_" + Build.MODEL;
        // awaitEngine returns the matched engine line, so this compares the whole nativeInitRender
        // call, including the log upload URL and the two log file names.
        assertEquals("engine: nativeInitRender(com.tortara.aow, 0, " + NDKPlatform.LogsUploadUrl
                + ", stdout/engine.txt, crash_app.txt, " + sparm + ")", awaitEngine("nativeInitRender"));
        awaitEngine("SendToEngineSocialtoLua(130, 1, succ, 1)");
        assertEquals("YOUR_APP_ID", ELvaChatServiceSdk.getAppId());

        // Clears what the first launch sent, so the match below can only come from the second
        // launch.
        engine.clear();
        Robolectric.buildActivity(MainAct.class).setup();
        // The account id must not change across a second MainAct launch, and the second launch's
        // start parameter must carry the same sparm.
        assertEquals(account, YTUUID.getUUID(act));
        awaitEngine(", " + sparm + ")");
    }

    @Test
    public void pauseAndTheResumeAfterItReachTheEngine() throws Exception {
        start();
        // No pause flag may reach the engine before the activity is actually paused.
        assertFalse(engineGot("NDKPlatformAppOnPause"));
        controller.pause();
        awaitEngine("NDKPlatformAppOnPause(1)");
        // SSharedSign follows the foreground state: "0" after a pause, "1" after a resume.
        assertEquals("0", RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SSharedSign, act));
        controller.resume();
        awaitEngine("NDKPlatformAppOnPause(0)");
        assertEquals("1", RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SSharedSign, act));
    }

    @Test
    public void backAsksToQuitBeforeLuaAndIsThePlatformButtonInLua() throws Exception {
        start();
        act.onBackPressed();
        idle();
        assertEquals("Quit the game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // While the quit dialog is up, Back must not also be passed to the engine.
        assertFalse(engineGot("handleTouchEvent"));

        // With SIntoLuaType emptied, Back goes to the engine as a handleTouchEvent with 0x100000
        // and zero coordinates instead of the dialog.
        RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SIntoLuaType, act, "");
        act.onBackPressed();
        awaitEngine("handleTouchEvent(0x100000, 0, 0.0, 0.0)");
    }

    @Test
    public void serverChooserSendsTheChosenServerToTheEngine() throws Exception {
        File flag = new File("/mnt/sdcard/gametrendlogs/test.txt");
        // Remembers whether the marker existed, so the cleanup below never removes a file that was
        // there before the test.
        boolean existed = flag.exists();
        // Walks up to the highest ancestor that does not yet exist. For example, if /mnt/sdcard
        // exists but gametrendlogs does not, made ends as gametrendlogs.
        File made = flag;
        while (!made.getParentFile().exists())
            made = made.getParentFile();
        flag.getParentFile().mkdirs();
        flag.createNewFile();
        try {
            // Loopback port 1 is used for the test server update URL; the chosen item's AppAlertOK
            // must echo it.
            NDKPlatform.testSvrUpdate = "http://127.0.0.1:1/test/";
            start();
            assertEquals(1, NDKPlatform.m_nIsNeedWaitChooseServer);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Select a server", shadowOf(chooser).getTitle().toString());
            // Picking the third entry (index 2) sends AppAlertOK with this URL and the __test_yt_
            // prefix.
            shadowOf(chooser).clickOnItem(2);
            awaitEngine("AppAlertOK(1, 1, http://127.0.0.1:1/test/, __test_yt_)");
        } finally {
            // Deletes the marker and then each parent up to and including made, so only folders
            // this test created go. If the file already existed, the loop does not run at all.
            for (File f = flag; !existed; f = f.getParentFile()) {
                f.delete();
                if (f.equals(made))
                    break;
            }
        }
    }
}
