/*
 * Exercises FaceBookSDK, GUserSDKSignIn, GUserSDKGames and the two support BeginActivity screens
 * from MainAct, checking each reply as a SendToEngineSocialtoLua line. The Facebook side reads its
 * graph from facebook_graph.json in the app files folder, which is refilled with GRAPH after a
 * logout before each test. A publish writes its post into that file's feed array. Screens the code
 * starts are answered through answer(), whose returned intent shows what was started.
 */
package com.tortara.platform;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.miraro.chatbot.ChatMainActivity;
import com.tortara.AppTest;
import com.tortara.aow.MainAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class SocialTest extends AppTest {

    /**
     * The user has an email, two played friends (21, 22) and one invitable friend (31).
     */
    private static final String GRAPH = "{\"me\":{\"id\":\"11\",\"name\":\"Ann\",\"email\":\"ann@example.com\"},"
            + "\"friends\":[{\"id\":\"21\",\"name\":\"Bo\"},{\"id\":\"22\",\"name\":\"Di\"}],"
            + "\"invitable_friends\":[{\"id\":\"31\",\"name\":\"Cy\"}]}";

    private final File mGraph = new File(app.getFilesDir(), "facebook_graph.json");

    private void graph(String json) throws Exception {
        Files.write(mGraph.toPath(), json.getBytes());
    }

    @Before
    public void loggedOutOfFacebook() throws Exception {
        FaceBookSDK.logoutFacebookSDK();
        graph(GRAPH);
    }

    @Test
    public void facebookCheckLogsInAndLoginSendsTheUser() throws Exception {
        start();
        // A check while logged out starts the com.facebook.LOGIN screen; an OK answer reports 99
        // loggedin.
        FaceBookSDK.checkFacebookInit();
        assertEquals("com.facebook.LOGIN", answer(RESULT_OK, null).getAction());
        awaitEngine("SendToEngineSocialtoLua(99, 1, loggedin, 1)");
        FaceBookSDK.loginFacebookSDK();
        idle();
        // The user is sent as id|email|name. A missing email becomes "0" in its place, and a
        // missing name gives 100 with JSON error and no success line.
        awaitEngine("SendToEngineSocialtoLua(100, 1, 11|ann@example.com|Ann, 1)");

        graph("{\"me\":{\"id\":\"11\",\"name\":\"Ann\"}}");
        FaceBookSDK.loginFacebookSDK();
        idle();
        awaitEngine("SendToEngineSocialtoLua(100, 1, 11|0|Ann, 1)");

        graph("{\"me\":{\"id\":\"11\",\"email\":\"ann@example.com\"}}");
        // Cleared so the check below sees only this third login.
        engine.clear();
        FaceBookSDK.loginFacebookSDK();
        idle();
        awaitEngine("SendToEngineSocialtoLua(100, 0, JSON error, 1)");
        assertFalse(engineGot("(100, 1,"));
    }

    @Test
    public void cancelledFacebookLoginReportsOnThePendingCommandsCode() throws Exception {
        start();
        // Asking for friends while logged out starts a login. Cancelling it reports on the pending
        // command's code 103, with last field 0.
        FaceBookSDK.requestPlayedFriends();
        answer(RESULT_CANCELED, null);
        awaitEngine("SendToEngineSocialtoLua(103, 0, Cancel, 0)");
    }

    @Test
    public void facebookFriendsAndInvites() throws Exception {
        start();
        FaceBookSDK.requestInvitableFriends();
        answer(RESULT_OK, null);
        idle();
        // Invitable friends come as id|name, and played friends are joined with commas. The second
        // request needs no new login.
        awaitEngine("SendToEngineSocialtoLua(102, 1, 31|Cy, 1)");
        FaceBookSDK.requestPlayedFriends();
        idle();
        awaitEngine("SendToEngineSocialtoLua(103, 1, 21|Bo,22|Di, 1)");

        // The parameter reads ids|message|action|object, with ids separated by commas; the action
        // reaches the dialog upper-cased. A parameter with only two fields reports 104 param
        // error.
        FaceBookSDK.requestGameInvite("21,22|Join us|askfor|o1");
        Intent invite = answer(RESULT_OK, new Intent().putExtra("request", "r1"));
        assertEquals(Arrays.asList("21", "22"), invite.getStringArrayListExtra("to"));
        assertEquals("ASKFOR", invite.getStringExtra("action_type"));
        awaitEngine("SendToEngineSocialtoLua(104, 1, succ, 1)");
        FaceBookSDK.requestGameInvite("21|too few");
        awaitEngine("SendToEngineSocialtoLua(104, 0, param error, 1)");
    }

    @Test
    public void facebookPublishAsksForPublishActionsFirstAndShareAnswersOnTheCallersCode() throws Exception {
        start();
        FaceBookSDK.checkFacebookInit();
        answer(RESULT_OK, null);
        // The first publish only asks for publish_actions and posts nothing, even once granted.
        // The next one posts and reports 108.
        FaceBookSDK.requestPublishNoDialog("Hello|http://link.example|0");
        assertEquals(Arrays.asList("publish_actions"), answer(RESULT_OK, null).getStringArrayListExtra("permissions"));
        assertFalse(engineGot("(108,"));
        FaceBookSDK.requestPublishNoDialog("Hello|http://link.example|");
        idle();
        awaitEngine("SendToEngineSocialtoLua(108, 1, succ, 1)");
        JSONObject post = new JSONObject(new String(Files.readAllBytes(mGraph.toPath()))).getJSONArray("feed").getJSONObject(0);
        assertEquals("Hello", post.getString("message"));
        assertEquals("http://link.example", post.getString("link"));
        // An empty third field leaves the picture key out of the post.
        assertFalse(post.has("picture"));

        // The share reads title|description|link and answers on the code the caller passed, here
        // 115 with last field 0.
        FaceBookSDK.requestShareLink("Title|About|http://link.example", 115);
        assertEquals("Title", answer(RESULT_OK, null).getStringExtra("title"));
        awaitEngine("SendToEngineSocialtoLua(115, 1, succ, 0)");
    }

    @Test
    public void googleSignInSendsTheAccountOnlyAfterASignInAndSignsInAgainAfterARestart() throws Exception {
        start();
        GUserSDKSignIn.GetAccount();
        // Before any sign-in, the account request reports 121 with failure and an empty account.
        awaitEngine("SendToEngineSocialtoLua(121, 0, , 1)");
        GUserSDKSignIn.Login();
        answer(RESULT_OK, new Intent());
        // A result intent without account extras counts as a failed login.
        awaitEngine("SendToEngineSocialtoLua(120, 0, login to google failed, 1)");
        GUserSDKSignIn.Login();
        answer(RESULT_OK, new Intent().putExtra("id", "g1").putExtra("email", "g@example.com").putExtra("displayName", "Gee"));
        awaitEngine("SendToEngineSocialtoLua(120, 1, succ, 1)");
        GUserSDKSignIn.GetAccount();
        // The account is sent as id|email|displayName.
        awaitEngine("SendToEngineSocialtoLua(121, 1, g1|g@example.com|Gee, 1)");

        // After a stop and restart, a new login must still succeed.
        controller.pause().stop().restart().resume();
        engine.clear();
        GUserSDKSignIn.Login();
        answer(RESULT_OK, new Intent().putExtra("id", "g1").putExtra("email", "g@example.com").putExtra("displayName", "Gee"));
        awaitEngine("SendToEngineSocialtoLua(120, 1, succ, 1)");
    }

    @Test
    public void playServicesErrorAfterAResolutionShowsTheDialogForItsResultCode() {
        start();
        // Request code 19850 with result 17 is shown as the error dialog for 17. Two such dialogs
        // are shown, and both carry that message.
        act.onActivityResult(19850, 17, null);
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertEquals("Google Play services error 17", shadowOf((AlertDialog) dialog).getMessage().toString());
    }

    @Test
    public void gamesLoginConnectsAndAchievementsOpenOnlyOnceConnectedAndAfterARestart() throws Exception {
        start();
        GUserSDKGames.Login();
        // Achievements open nothing until the games login has connected and reported 197. After
        // that, and after a restart, they start with request code 19851.
        MainAct.sGuserGames.OpenAchievements();
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        idle();
        awaitEngine("SendToEngineSocialtoLua(197, 1, succ, 1)");
        MainAct.sGuserGames.OpenAchievements();
        assertEquals(19851, shadowOf(act).getNextStartedActivityForResult().requestCode);
        controller.pause().stop().restart().resume();
        idle();
        MainAct.sGuserGames.OpenAchievements();
        assertEquals(19851, shadowOf(act).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bothSupportScreensOpenTheChatAndFinish() {
        // Each support entry screen starts ChatMainActivity with showType 0 and
        // showConversationFlag "0", then finishes.
        List<Class<? extends Activity>> screens = Arrays.asList(
                com.daltelio.qidong.BeginActivity.class, com.miraro.chatbot.BeginActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity begin = Robolectric.buildActivity(screen).setup().get();
            idle();
            Intent chat = shadowOf(begin).getNextStartedActivity();
            assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(0, chat.getIntExtra("showType", -1));
            assertEquals("0", chat.getStringExtra("showConversationFlag"));
            assertTrue(begin.isFinishing());
        }
    }
}
