/*
 * Checks the bridge between Java and the engine end to end. Each test starts MainAct and then
 * either makes the calls the engine makes (NdkToJava, NDKPlatform, DipanGLSurfaceView statics) or
 * feeds Android input. It then asserts on dialogs, started intents, log entries and the "engine:
 * …" lines printed for native calls. Touches, keyboard input, the alert boxes, timer ticks, the
 * text overlay, the update download and the payment and sign-in requests each get their own test.
 * Work queued for the GL thread prints later, so engine lines are awaited instead of read at once.
 */
package com.tortara.Render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortara.AppTest;
import com.tortara.aow.MainAct;
import com.tortara.platform.NDKPlatform;
import com.tortara.platform.NdkToJava;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

public class EngineBridgeTest extends AppTest {

    /**
     * Returns the latest dialog shown anywhere, so read it right after the call that opens it.
     */
    private static AlertDialog box() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog box) {
        return shadowOf(box).getMessage().toString();
    }

    /** Finger 0 rests at (10, 20); finger 1 is at (x, y). */
    private static MotionEvent twoFingers(int action, float x, float y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids are 0 and 1, so events about the second finger reach the engine with nid 1.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10f;
        at[0].y = 20f;
        at[1].x = x;
        at[1].y = y;
        // Pointer count 2 with one entry per finger; the action's pointer-index bits say which
        // finger changed.
        return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirKindPointerAndPosition() throws Exception {
        start();
        MainAct.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        MainAct.surface.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 15f, 25f, 0));
        MainAct.surface.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 30f, 40f, 0));
        // Kinds as the engine sees them: down 0x2, move 0x2000, up 0x4, followed by the pointer id
        // and the raw position.
        awaitEngine("handleTouchEvent(0x2, 0, 10.0, 20.0)");
        awaitEngine("handleTouchEvent(0x2000, 0, 15.0, 25.0)");
        awaitEngine("handleTouchEvent(0x4, 0, 30.0, 40.0)");

        engine.clear();
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 0x100, which marks pointer index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        MainAct.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // POINTER_DOWN for index 1 reaches the engine as a down (0x2) for finger 1, and POINTER_UP
        // as an up (0x4).
        MainAct.surface.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, 50f, 60f));
        MainAct.surface.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 55f, 65f));
        awaitEngine("handleTouchEvent(0x2, 1, 50.0, 60.0)");
        awaitEngine("handleTouchEvent(0x4, 1, 55.0, 65.0)");
        // Three in all: the single-finger down plus the two pointer events, so finger 0 gets no
        // extra lines from them.
        assertEquals(3, engine.stream().filter(line -> line.contains("handleTouchEvent(")).count());
    }

    @Test
    public void networkErrorBoxSendsItsButtonToTheEngine() throws Exception {
        start();
        // Type 1 is the network error box; its OK button answers AppAlertOK with the same type.
        NdkToJava.AlertBox(1, 0, 0, 0, "");
        assertEquals("Network error.", message(box()));
        box().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The empty text and data path print as nothing between the commas.
        awaitEngine("AppAlertOK(1, 0, , )");
    }

    @Test
    public void downloadBoxAnswersOnWifiOrUnder500KBAndElseAsksWithTheSize() throws Exception {
        start();
        ConnectivityManager network = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi even 4 MB is answered at once, with no box.
        NdkToJava.AlertBox(2, 4 * 1024 * 1024, 0, 0, "");
        awaitEngine("AppAlertOK(2, 0, , )");

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        engine.clear();
        // On mobile data, 400 KB is under the 500 KB limit, so it is answered at once too.
        NdkToJava.AlertBox(2, 400 * 1024, 0, 0, "");
        awaitEngine("AppAlertOK(2, 0, , )");

        engine.clear();
        // At 3 MB on mobile the box asks first, giving the size in MB, and the engine hears
        // nothing until OK.
        NdkToJava.AlertBox(2, 3 * 1024 * 1024, 0, 0, "");
        assertEquals("The update needs a download of 3MB", message(box()));
        assertTrue(engine.isEmpty());
        box().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        awaitEngine("AppAlertOK(2, 0, , )");
    }

    @Test
    public void versionBoxPromptsForcedAndOptionalUpdatesAndElseAnswers() throws Exception {
        start();
        // Cases by value: v 2.0 with m 1.5 gives the forced message, v 2.0 with m 0.5 an optional
        // box with an Update button, and v 1.0, or text without these fields, answers the engine
        // directly.
        NdkToJava.AlertBox(3, 0, 0, 0, "v^2.0*m^1.5*a^http://u/forced.apk");
        AlertDialog forced = box();
        assertEquals("Please download the latest game installation package.", message(forced));
        NdkToJava.AlertBox(3, 0, 0, 0, "v^2.0*m^0.5*a^http://u/optional.apk");
        AlertDialog optional = box();
        // A second prompt is a new dialog, not an update of the first.
        assertNotSame(forced, optional);
        assertEquals("Update", optional.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Neither prompt answers the engine while it is open.
        assertFalse(engineGot("AppAlertOK"));

        NdkToJava.AlertBox(3, 0, 0, 0, "v^1.0*m^0.5*a^http://u/same.apk");
        awaitEngine("AppAlertOK(3, 0, , )");
        engine.clear();
        NdkToJava.AlertBox(3, 0, 0, 0, "no versions");
        awaitEngine("AppAlertOK(3, 0, , )");
        // A direct answer opens no dialog, so the latest is still the optional one.
        assertSame(optional, box());
    }

    @Test
    public void exitAndDownloadErrorBoxes() throws Exception {
        start();
        NdkToJava.AlertBox(4, 0, 0, 0, "");
        // idle lets the posted quit box appear before its message is read.
        idle();
        assertEquals("Quit the game?", message(box()));
        NdkToJava.AlertBox(5, 0, 0, 0, "");
        assertEquals("Download files error", message(box()));
        assertEquals("close", box().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updatePromptButtonDownloadsThePackageAndOpensTheInstaller() throws Exception {
        start();
        byte[] apk = {1, 2, 3, 4};
        String url = serve(apk) + "game.apk";
        // Flag 0 makes the prompt forced; the URL points at the local server, which replies with
        // the four bytes.
        NDKPlatform.CallConentToSocial(8, "0|" + url + "|Update|Get the new version.");
        assertEquals("Get the new version.", message(box()));
        box().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(nextRequest().startsWith("GET /game.apk"));
        Intent install = null;
        // The install intent is polled for up to about five seconds, since it appears only after
        // the download finishes.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = shadowOf(act).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is saved as NewSGCard.apk in the public Downloads folder, not under the
        // URL's name game.apk, and must hold exactly the served bytes.
        assertEquals("file:///sdcard/Download/NewSGCard.apk", install.getDataString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NewSGCard.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void optionalUpdatePromptCanBePutOffWhichAnswersTheEngine() throws Exception {
        start();
        NDKPlatform.CallConentToSocial(8, "0|http://u/forced.apk|Update|Get it.");
        // A forced prompt (flag 0) has no put-off button.
        assertFalse(box().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        NDKPlatform.CallConentToSocial(8, "1|http://u/optional.apk|Update|Get it.");
        assertEquals("Get it.", message(box()));
        // Putting off an optional prompt answers the engine as type 3, the same answer the version
        // box gives.
        box().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        awaitEngine("AppAlertOK(3, 0, , )");
    }

    @Test
    public void engineTimerTicksOnlyWhileTheEngineHasItOn() throws Exception {
        start();
        // With the timer switched on by 1, timerCome1 forwards a tick to the engine; after 0 it
        // forwards none.
        DipanGLSurfaceView.TimerControl(1);
        MainAct.surface.timerCome1();
        awaitEngine("timerCome()");
        DipanGLSurfaceView.TimerControl(0);
        engine.clear();
        MainAct.surface.timerCome1();
        // A marker: awaiting its line gives queued work time to print before the tick's absence is
        // checked.
        MainAct.surface.insertText("after", 0);
        awaitEngine("InsertText(after, 0)");
        assertFalse(engineGot("timerCome()"));
    }

    @Test
    public void engineOpensTheSoftKeyboardOnTheSurfaceWithItsKeyboardAndReturnKey() throws Exception {
        start();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // By the assertions: (2, 3, 0) gives a number keyboard with NEXT, (0, 6, 1) a text
        // password field with SEND, and (3, 3, 0) a URI keyboard.
        DipanGLSurfaceView.IMMControl(2, 3, 0);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The surface itself takes focus, so its onCreateInputConnection is what fills in the
        // editor info.
        assertTrue(MainAct.surface.hasFocus());
        EditorInfo info = new EditorInfo();
        MainAct.surface.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);
        assertEquals(EditorInfo.IME_ACTION_NEXT, info.imeOptions);
        DipanGLSurfaceView.IMMControl(0, 6, 1);
        idle();
        MainAct.surface.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, info.inputType);
        assertEquals(EditorInfo.IME_ACTION_SEND, info.imeOptions);
        DipanGLSurfaceView.IMMControl(3, 3, 0);
        idle();
        MainAct.surface.onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, info.inputType);
    }

    @Test
    public void textInputOverlayReportsTypingAndFocusAndIsReadMovedAndRemoved() throws Exception {
        start();
        // Overlay 1 starts with the text "hi" (given as bytes) and the hint "name"; its layout top
        // margin of 20 is checked below.
        NdkToJava.NdkCreateInput(1, 1, 0, "", 20, 0xff000000, 0, 10, 20, 200, 40, "hi".getBytes(), "name", 0, 1);
        idle();
        EditText input = DipanGLSurfaceView.et;
        assertEquals("name", input.getHint().toString());
        assertEquals(20, DipanGLSurfaceView.params.topMargin);
        // Every text change sends inputRect type 1 ending with the current text; losing focus
        // sends type 2.
        assertTrue(awaitEngine(", hi)").startsWith("engine: inputRect(1, "));
        input.append("!");
        assertTrue(awaitEngine(", hi!)").startsWith("engine: inputRect(1, "));
        input.clearFocus();
        assertTrue(awaitEngine("inputRect(2, ").endsWith(", hi!)"));

        // Reading the text through NdkGetInput also empties the field.
        assertEquals("hi!", DipanGLSurfaceView.NdkGetInput(1, 0, "0"));
        assertEquals("", input.getText().toString());
        // ResetInput type 2 moves the overlay (top margin now 50), type 3 also replaces its text,
        // and type 1 removes it.
        NdkToJava.NdkResetInput(1, 2, 30, 50, 100, 40, new byte[0]);
        idle();
        assertEquals(50, DipanGLSurfaceView.params.topMargin);
        NdkToJava.NdkResetInput(1, 3, 30, 60, 100, 40, "new".getBytes());
        idle();
        assertEquals("new", input.getText().toString());
        NdkToJava.NdkResetInput(1, 1, 0, 0, 0, 0, new byte[0]);
        idle();
        assertNull(DipanGLSurfaceView.et);
        // The overlay's container is detached from the view tree as well.
        assertNull(input.getParent().getParent());
    }

    @Test
    public void passwordTypedIntoTheOverlayReachesTheEngineButNotTheLog() throws Exception {
        start();
        // With 2 as the second argument the overlay is a password field, yet the engine and
        // NdkGetInput still receive the text.
        NdkToJava.NdkCreateInput(1, 2, 0, "", 20, 0xff000000, 0, 10, 20, 200, 40, new byte[0], "", 0, 1);
        idle();
        DipanGLSurfaceView.et.append("pw1");
        assertTrue(awaitEngine(", pw1)").startsWith("engine: inputRect(1, "));
        assertEquals("pw1", DipanGLSurfaceView.NdkGetInput(1, 0, "1"));
        // No log line may hold the password, either as text or as the hex bytes checked alongside
        // it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("pw1") || item.msg.contains("70 77 31"));
    }

    @Test
    public void keyboardTextAndDeletesOnTheSurfaceReachTheEngine() throws Exception {
        start();
        InputConnection connection = MainAct.surface.onCreateInputConnection(new EditorInfo());
        connection.commitText("ab", 1);
        // A DEL key press sends a delete: empty text with type 1.
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        awaitEngine("InsertText(ab, 0)");
        awaitEngine("InsertText(, 1)");
        engine.clear();
        // Three characters before the cursor give three deletes and (0, 0) gives none, so exactly
        // three delete lines are counted.
        connection.deleteSurroundingText(3, 0);
        connection.deleteSurroundingText(0, 0);
        connection.commitText("c", 1);
        awaitEngine("InsertText(c, 0)");
        assertEquals(3, engine.stream().filter(line -> line.equals("engine: InsertText(, 1)")).count());
    }

    @Test
    public void enginePaymentAndSignInRequests() throws Exception {
        start();
        // The purchase starts an activity for result, with the product id in the "sku" extra.
        NdkToJava.NDKPlatformPayment("gem1", "pid=7", "", "", "", "");
        Intent purchase = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("gem1", purchase.getStringExtra("sku"));

        NdkToJava.NDKPlatformLogin();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(act).getNextStartedActivity().getAction());
        // Changing user signs out and then in again, so it starts the same sign-in screen as
        // login.
        NdkToJava.NDKPlatformChangeUser();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(act).getNextStartedActivity().getAction());
        NdkToJava.NDKPlatformLogout();
        idle();
        // Two disconnects are logged: one from the change of user and one from the logout.
        assertEquals(2, ShadowLog.getLogsForTag("GUserSDKSignIn").stream()
                .filter(log -> log.msg.equals("Google Auth Disconnect succ")).count());
    }
}
