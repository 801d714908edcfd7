/*
 * Connects the Facebook SDK to the native game engine: it logs in, fetches the player's profile
 * and friend lists, sends game requests, shares links and posts to the feed, and reports every
 * outcome through NDKPlatform.SendToEngineSocialtoLua as a numeric command id, a success flag and
 * a text payload. initFacebookSDK must run first, because every request method checks mSDKInited
 * and the shared callbackManager is created there. The hosting activity must pass its results to
 * onActivityResult, or no login or dialog callback fires. When no access token exists,
 * haveLoginToken stores the pending command in static fields and starts a login. The login
 * callback then replays that command or reports its failure, and clears the stored command.
 */
package com.tortara.platform;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.tortara.aow.MainAct;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookSDK {

    private final static String TAG = "FaceBookSDK";

    //Graph API Version
    private final static String GRAPHAPI_VERSION = "v2.8";

    /**
     * Created once in initFacebookSDK and shared by the login callback and by every game request
     * and share dialog, so one onActivityResult forward serves them all.
     */
    private static CallbackManager callbackManager;

    /**
     * Set only after the login callback is registered; every public request except logout and the
     * check is ignored while this is false.
     */
    private static boolean mSDKInited = false;
    /**
     * The command that was waiting for login; the login callback dispatches on it and then resets
     * it to EM_COMMAND_NULL.
     */
    private static CommandType mLastCommand = CommandType.EM_COMMAND_NULL;
    /**
     * The raw argument string of the pending command, so it can be passed again unchanged when the
     * command is replayed after login.
     */
    private static String mLastCommandParam = null;
    /**
     * The engine command id of the most recent request; the share-link cancel and error paths use
     * it, and 0 there is reported as 109.
     */
    private static int mLastNDKCommandType = 0;

    private enum CommandType
    {
        EM_COMMAND_NULL,                    //无意义
        EM_COMMAND_CHECK,                   //检测
        EM_COMMAND_LOGIN,                   //Facebook登录
        EM_COMMAND_GAMEINVITE,              //游戏邀请
        EM_COMMAND_SHARELINK,               //分享链接
        EM_COMMAND_GETFRIENDS,              //获取好友
        EM_COMMAND_PUBLISH_NODIALOG,        //消息发布
    };

    /**
     * Read permissions asked for in every implicit login; the feed post asks for its publish
     * permission in a separate login.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "public_profile", "user_friends");

    /**
     * Every dialog, toast and login start uses the activity held in this static field of MainAct.
     */
    private static MainAct getActivity() {
        return MainAct.dipanMainAct;
    }

    /**
     * Depends on initFacebookSDK having created callbackManager; this call is what delivers login,
     * game request and share results to their registered callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Repeat calls do nothing, so the login callback is registered once and commands are not
     * replayed twice.
     */
    public void initFacebookSDK() {
        if (! mSDKInited) {

            FacebookSdk.setGraphApiVersion(GRAPHAPI_VERSION);
            NDKPlatform.NDKPlatformLogs("facebook sdkInitialize");

            callbackManager = CallbackManager.Factory.create();
            NDKPlatform.NDKPlatformLogs("facebook callbackManager callbackManager");

            // Resumes the command that triggered the login once it completes
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i(TAG, "FacebookCallback:onSuccess");
                            // Login was started by haveLoginToken on behalf of a stored command;
                            // now that a token exists, that command runs again and will find the
                            // token present.
                            switch (mLastCommand) {
                            case EM_COMMAND_CHECK:
                                NDKPlatform.SendToEngineSocialtoLua(99, 1, "loggedin", 1);
                                break;
                            case EM_COMMAND_LOGIN:
                                // Calling loginFacebookSDK again now takes its token branch and
                                // runs the profile request that answers with id 100.
                                FaceBookSDK.loginFacebookSDK();
                                break;
                            case EM_COMMAND_SHARELINK:
                                FaceBookSDK.requestShareLink(mLastCommandParam, mLastNDKCommandType);
                                break;
                            case EM_COMMAND_GAMEINVITE:
                                FaceBookSDK.requestGameInvite(mLastCommandParam);
                                break;
                            case EM_COMMAND_GETFRIENDS:
                                // The friends command stores its engine id as text, for example
                                // "103", and parsing it back picks the same request path.
                                FaceBookSDK.requestFriends(Integer.valueOf(mLastCommandParam));
                                break;
                            case EM_COMMAND_PUBLISH_NODIALOG:
                                FaceBookSDK.requestPublishNoDialog(mLastCommandParam);
                                break;
                            default:
                                break;
                            }
                            // Clearing the stored command keeps a later login, such as the
                            // publish-permission login, from replaying an old command.
                            mLastCommand = CommandType.EM_COMMAND_NULL;
                            mLastCommandParam = null;
                        }
                        @Override
                        public void onCancel() {
                            Log.i(TAG, "FacebookCallback:onCancel");
                            switch (mLastCommand) {
                                case EM_COMMAND_CHECK:
                                    NDKPlatform.SendToEngineSocialtoLua(99, 0, "Cancel", 1);
                                    break;
                                case EM_COMMAND_LOGIN:
                                    NDKPlatform.SendToEngineSocialtoLua(100, 0, "Cancel", 1);
                                    break;
                                case EM_COMMAND_SHARELINK:
                                    // A share started with engine id 0 is reported as 109; any
                                    // other id is echoed back.
                                    if (mLastNDKCommandType == 0) {
                                        NDKPlatform.SendToEngineSocialtoLua(109, 0, "Cancel", 0);
                                    } else {
                                        NDKPlatform.SendToEngineSocialtoLua(mLastNDKCommandType, 0, "Cancel", 0);
                                    }
                                    break;
                                case EM_COMMAND_GAMEINVITE:
                                    NDKPlatform.SendToEngineSocialtoLua(104, 0, "Cancel", 0);
                                    break;
                                case EM_COMMAND_GETFRIENDS:
                                    // For friend requests the stored parameter is the engine id
                                    // itself, so a cancel is reported under 102 or 103.
                                    NDKPlatform.SendToEngineSocialtoLua(Integer.valueOf(mLastCommandParam), 0, "Cancel", 0);
                                    break;
                                case EM_COMMAND_PUBLISH_NODIALOG:
                                    NDKPlatform.SendToEngineSocialtoLua(108, 0, "Cancel", 0);
                                    break;
                                default:
                                    break;
                            }
                            mLastCommand = CommandType.EM_COMMAND_NULL;
                            mLastCommandParam = null;
                        }
                        @Override
                        public void onError(FacebookException exception) {
                            Log.i(TAG, "FacebookCallback:onError:"+exception.getMessage());
                            switch (mLastCommand) {
                                case EM_COMMAND_CHECK:
                                    NDKPlatform.SendToEngineSocialtoLua(99, 0, "facebook Error : " + exception.getMessage(), 1);
                                    break;
                                case EM_COMMAND_LOGIN:
                                    NDKPlatform.SendToEngineSocialtoLua(100, 0, "facebook Error : " + exception.getMessage(), 1);
                                    break;
                                case EM_COMMAND_SHARELINK:
                                    if (mLastNDKCommandType == 0) {
                                        NDKPlatform.SendToEngineSocialtoLua(109, 0, "facebook Error : " + exception.getMessage(), 0);
                                    } else {
                                        NDKPlatform.SendToEngineSocialtoLua(mLastNDKCommandType, 0, "facebook Error : " + exception.getMessage(), 0);
                                    }
                                    break;
                                case EM_COMMAND_GAMEINVITE:
                                    NDKPlatform.SendToEngineSocialtoLua(104, 0, "facebook Error : " + exception.getMessage(), 0);
                                    break;
                                case EM_COMMAND_GETFRIENDS:
                                    NDKPlatform.SendToEngineSocialtoLua(Integer.valueOf(mLastCommandParam), 0, "facebook Error : " + exception.getMessage(), 0);
                                    break;
                                case EM_COMMAND_PUBLISH_NODIALOG:
                                    NDKPlatform.SendToEngineSocialtoLua(108, 0, "facebook Error : " + exception.getMessage(), 0);
                                    break;
                                default:
                                    break;
                            }
                            mLastCommand = CommandType.EM_COMMAND_NULL;
                            mLastCommandParam = null;
                        }
                    });
            mSDKInited = true;
        }
    }

    public static void destroyFacebookSDK()
    {
    }

    /**
     * With a token present, "loggedin" is reported at once; otherwise the login callback sends the
     * 99 result when the login ends.
     */
    public static void checkFacebookInit() {
        if (haveLoginToken(CommandType.EM_COMMAND_CHECK, null)) {
            NDKPlatform.SendToEngineSocialtoLua(99, 1, "loggedin", 1);
        }
    }

    /**
     * Returns true only when a current token exists. Otherwise it stores the command and its
     * parameter, starts the read-permission login and returns false, so the caller stops and the
     * login callback resumes it. A RuntimeException from starting the login is only logged, and
     * false is still returned.
     */
    private static boolean haveLoginToken(CommandType nCommand, String CommandParam) {
        boolean bLogined = false;
        if (AccessToken.getCurrentAccessToken() == null) {
            // Remember the command so it can be resumed after login
            mLastCommand = nCommand;
            mLastCommandParam = CommandParam;
            try 
            {
                LoginManager.getInstance().logInWithReadPermissions(FaceBookSDK.getActivity(), READ_PERMISSIONS);
            }
            catch (RuntimeException e) 
            {
                Log.d(TAG, "FacebookSDK Login Excepetion : " + e.getMessage());
            }
        } 
        else 
        {
            bLogined = true;    //Already logined;
        }
        
        return bLogined;
    }
    
    public static void loginFacebookSDK() {
        if (mSDKInited) {
            // Recorded before the token check so that the shared state names this request even
            // when a login has to run first.
            mLastNDKCommandType = 100;
            if (haveLoginToken(CommandType.EM_COMMAND_LOGIN, null)) 
            {  
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted (JSONObject object,GraphResponse response){
                                Log.e("facebook", "fblogin");
                                // A missing email field becomes "0", so the engine always receives
                                // three fields. For example, id 42 and name Player with no email
                                // give "42|0|Player".
                                if (response.getError() == null)  {
    
                                    String suid = null;
                                    String semail = null;
                                    String sname = null;
                                    try {
                                        suid = object.getString("id");
                                        if( ! object.has("email") ) {
                                            semail = "0";
                                        } else {
                                            semail =object.getString("email");
                                        }
                                        sname = object.getString("name");
                                    } catch (JSONException e) {
                                        // A missing id or name ends the callback here with a
                                        // failure, and no login data is sent.
                                        NDKPlatform.SendToEngineSocialtoLua(100, 0, "JSON error", 1);
                                        Log.i("JSON error ", e.getMessage());
                                        return;
                                    }
                                    String str = suid + "|" + semail + "|" + sname;
                                    Log.d("Facebook", "Login Data Back : " + str);
                                    NDKPlatform.NDKPlatformLogs("Facebook Login Data Back To Lua : " + str);
                                    NDKPlatform.SendToEngineSocialtoLua(100, 1, str, 1);
                                } else {
                                    String strError = response.getError().getErrorMessage();
                                    Log.d("Facebook", "Login Error : " + strError);
                                    NDKPlatform.NDKPlatformLogs("Facebook Login Error : " + strError);
                                    NDKPlatform.SendToEngineSocialtoLua(100, 0, strError, 1);
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // The profile request asks only for these three fields, which are the ones
                        // parsed in the callback.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
            }
        }
    }

    public static void logoutFacebookSDK(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Expects "recipients|message|action|objectId", where recipients are comma-separated ids. The
     * default split drops trailing empty fields, so "a,b|Hi|send|" has only three parts and fails
     * as "param error".
     */
    public static void requestGameInvite(String conent) {
        NDKPlatform.NDKPlatformLogs("requestGameInvite");
        if (mSDKInited) {
            String[] sArray = conent.split("\\|");
            if (sArray.length < 4)
            {
                NDKPlatform.SendToEngineSocialtoLua(104, 0, "param error", 1);
                return;
            }
            mLastNDKCommandType = 104;
            if (haveLoginToken(CommandType.EM_COMMAND_GAMEINVITE, conent)) {
                String id = sArray[0];
                String message = sArray[1];
                String action_type = sArray[2];
                String object_id = sArray[3];

                GameRequestContent.ActionType actionType = GameRequestContent.ActionType.SEND;
                // Only "askfor" and "turn" change the action; any other text, including "send",
                // keeps SEND.
                if (action_type.equals("askfor")) {
                    actionType = GameRequestContent.ActionType.ASKFOR;
                } else if (action_type.equals("turn")) {
                    actionType = GameRequestContent.ActionType.TURN;
                }
                // For example, "11,22" becomes a recipient list of two ids.
                String[] recipientsArray = id.split(",");

                try{
                    GameRequestDialog requestDialog = new GameRequestDialog(getActivity());
                    requestDialog.registerCallback(callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                public void onSuccess(GameRequestDialog.Result result) {
                                    result.getRequestId();
                                    Log.i(TAG , "requestDialog:onSuccess");
                                    NDKPlatform.SendToEngineSocialtoLua(104, 1, "succ", 1);
                                    Toast.makeText(getActivity().getApplicationContext(), "send requests success", Toast.LENGTH_SHORT).show();
                                }

                                public void onCancel() {
                                    Log.i(TAG , "requestDialog:onCancel");
                                    NDKPlatform.SendToEngineSocialtoLua(104, 0, "Cancel", 1);
                                    Toast.makeText(getActivity().getApplicationContext(), "send requests cancel", Toast.LENGTH_SHORT).show();
                                }

                                public void onError(FacebookException error) {
                                    Log.i(TAG , error.getMessage());
                                    NDKPlatform.SendToEngineSocialtoLua(104, 0, "failed", 1);
                                    Toast.makeText(getActivity().getApplicationContext(), "send requests failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .setRecipients(Arrays.asList(recipientsArray))
                            .setActionType(actionType)
                            .setObjectId(object_id)
                            .build();

                    requestDialog.show(content);
                } catch(RuntimeException e) {
                    Log.i(TAG , e.getMessage());
                    NDKPlatform.SendToEngineSocialtoLua(104, 0, "exception : " + e.getMessage(), 1);
                    Toast.makeText(getActivity().getApplicationContext(), "send requests exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void requestPlayedFriends() {
        requestFriends(103);
    }
    
    public static void requestInvitableFriends() {
        requestFriends(102);
    }

    /**
     * Joins each friend as "id|name", with entries separated by commas. Two friends give
     * "1|A,2|B", and an empty array gives an empty success string. A missing id or name in any
     * entry makes the whole call report "JSON error".
     */
    private static void handleFriendsResult(int nSocialtype, JSONArray object, GraphResponse response) {
        if (response.getError() == null && object != null) {
            try {
                String suid = "";
                for (int i = 0;i < object.length();i ++) {
                    JSONObject dataObject = (JSONObject)object.get(i);
                    String uid = dataObject.getString("id");
                    String name = dataObject.getString("name");
                    if ( i > 0) {
                        suid += ",";
                    }
                    suid += uid;
                    suid += "|" + name;
                }
                Log.d(TAG, "request friends : " + suid);
                NDKPlatform.nativePlatLogs("suid : " + suid);
                NDKPlatform.SendToEngineSocialtoLua(nSocialtype, 1, suid, 1);
            } catch (JSONException e) {
                NDKPlatform.SendToEngineSocialtoLua(nSocialtype, 0, "JSON error", 1);
                Log.i("JSON error ", e.getMessage());
            }
        } else {
            // Reached when the response has an error, or when no data array came back; the payload
            // is the error code and message.
            NDKPlatform.SendToEngineSocialtoLua(nSocialtype, 0, 
                                                response.getError().getErrorCode() + " : " + response.getError().getErrorMessage(), 1);
        }
    }
    
    private static void requestFriends(final int nSocialtype) {
        if (mSDKInited) {      
            mLastNDKCommandType = nSocialtype;
            // The engine id is stored as text so that the login callback can replay the same
            // friend request or report its cancel under it.
            if (haveLoginToken(CommandType.EM_COMMAND_GETFRIENDS, Integer.toString(nSocialtype))) 
            {  
                // Only 102 queries the invitable-friends endpoint and extracts its "data" array;
                // any other id uses the standard friends request, which already yields an array.
                if ( nSocialtype == 102 ) {
                    new GraphRequest( AccessToken.getCurrentAccessToken(), "/me/invitable_friends", 
                                                    null, HttpMethod.GET,  new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    JSONObject result = response.getJSONObject();
                                    // A response without a JSON body gives a null array, which
                                    // handleFriendsResult treats as a failure.
                                    JSONArray array = result != null ? result.optJSONArray("data"):null;
                                    FaceBookSDK.handleFriendsResult(nSocialtype, 
                                                                                array, response);
                                }
                            }).executeAsync();
                } else {
                    GraphRequest request = GraphRequest.newMyFriendsRequest(
                            AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray object, GraphResponse response) {
                                    FaceBookSDK.handleFriendsResult(nSocialtype,
                                            object, response);
                                }
                            });
                    request.executeAsync();
                }
            }
        }
    }
    
    public static void requestPublishNoDialog( String conent ) {
        if (mSDKInited) 
        {   
            // The -1 limit keeps trailing empty fields, so "Hello||" splits into three parts with
            // an empty link and picture, and passes the length check.
            String[] sArray = conent.split( "\\|", -1 );
            if ( sArray.length < 3 ) {
                NDKPlatform.SendToEngineSocialtoLua( 108, 0, "param error", 1 );
                return;
            }
            mLastNDKCommandType = 108;
            if ( haveLoginToken( CommandType.EM_COMMAND_PUBLISH_NODIALOG, conent ) ) 
            {
                String message = sArray[ 0 ];
                String link    = sArray[ 1 ];
                String picture = sArray[ 2 ];

                // Without publish_actions, this call only starts a publish-permission login and
                // posts nothing; the engine has to send the request again after that login.
                if ( ! AccessToken.getCurrentAccessToken().getPermissions().
                    contains( "publish_actions" ) ) {
                    LoginManager.getInstance().logInWithPublishPermissions(FaceBookSDK.getActivity(),
                                                                                                      Arrays.asList("publish_actions"));
                } else {
                    Bundle params = new Bundle();
                    params.putString( "message", message );
                    // A picture or link of "0" or "" is left out of the post, so only the message
                    // is sent.
                    if ( ! picture.equals( "0" ) && ! picture.equals( "" ) ) {
                        params.putString( "picture", picture );
                    }
                    if ( ! link.equals( "0" ) && ! link.equals( "" ) ) {
                        params.putString( "link", link );
                    }
                    
                    new GraphRequest( AccessToken.getCurrentAccessToken(), "me/feed", params, 
                                                        HttpMethod.POST,  new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    Log.e("facebook", "fb_publish");
                                    if ( response.getError() == null ) {
                                        NDKPlatform.SendToEngineSocialtoLua( 108, 1, "succ", 1 );
                                        Toast.makeText(getActivity().getApplicationContext(), "send share success", Toast.LENGTH_SHORT).show();
                                    } else {
                                        NDKPlatform.SendToEngineSocialtoLua( 108, 0, 
                                            response.getError().getErrorMessage(), 1 );
                                        Toast.makeText(getActivity().getApplicationContext(), "send share failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).executeAsync();
                }
            }
        }
    }
    
    public static void requestShareLink(String conent, final int nNDKCommand) {
        if (mSDKInited) {
            // The default split drops trailing empty fields, so "Title|Desc|" counts as two parts
            // and is rejected.
            String[] sArray = conent.split( "\\|" );
            if ( sArray.length < 3 ) {
                NDKPlatform.SendToEngineSocialtoLua( nNDKCommand, 0, "param error", 0 );
                return;
            }

            mLastNDKCommandType = nNDKCommand;
            if ( haveLoginToken(CommandType.EM_COMMAND_SHARELINK, conent) )
            {
                ShareLinkContent content = null;
                // A fourth field is used as the image URL; with exactly three fields the link is
                // shared without an image.
                if ( sArray.length >= 4 ) {
                    content = new ShareLinkContent.Builder().
                                                        setContentTitle(sArray[0]).
                                                        setContentDescription(sArray[1]).
                                                        setContentUrl(Uri.parse(sArray[2])).
                                                        setImageUrl(Uri.parse(sArray[3])).
                                                        build();
                } else {
                    content = new ShareLinkContent.Builder().
                                                        setContentTitle(sArray[0]).
                                                        setContentDescription(sArray[1]).
                                                        setContentUrl(Uri.parse(sArray[2])).
                                                        build();
                }                

            // The dialog and its callback are created only when a token exists; when a login is
            // needed, the share is replayed by the login callback.
            ShareDialog dialog = new ShareDialog(getActivity());
            dialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "requestShareLink:onSuccess");
                        NDKPlatform.SendToEngineSocialtoLua(nNDKCommand, 1, "succ", 0);
                    }

                    public void onCancel() {
                        Log.d(TAG, "requestShareLink:onCancel");
                        NDKPlatform.SendToEngineSocialtoLua(nNDKCommand, 0, "cancle", 0);
                    }

                    public void onError(FacebookException error) {
                        Log.d(TAG, "requestShareLink:onError" + error.getMessage());
                        NDKPlatform.SendToEngineSocialtoLua(nNDKCommand, 0, "error : " + error.getMessage(), 0);
                    }
                });
                
                // If the dialog cannot present this content, the failure is reported immediately
                // under the caller's engine id.
                if ( dialog.canShow(content) ) {
                    dialog.show( content );
                } else {
                    NDKPlatform.SendToEngineSocialtoLua( nNDKCommand, 0, "cannot show share link content", 0 );
                }
            }
        }
    }
    
}
