// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the login screen for result; RESULT_OK makes the current token for the Graph data's user
 * with the asked permissions added, RESULT_CANCELED cancels, anything else is an error.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();
    private Collection<String> mAskedPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onError(new FacebookException("login failed with result " + resultCode));
                } else {
                    String userId;
                    try {
                        userId = FacebookSdk.readGraphData().getJSONObject("me").getString("id");
                    } catch (IOException | JSONException e) {
                        callback.onError(new FacebookException("no user: " + e.getMessage()));
                        return;
                    }
                    Set<String> permissions = new HashSet<String>(mAskedPermissions);
                    if (AccessToken.getCurrentAccessToken() != null)
                        permissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
                    AccessToken token = new AccessToken(userId, permissions);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Neither login method checks which kind of permissions it gets, unlike the SDK, which throws
     * FacebookException when a read login gets publish permissions or the reverse.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Only the current token is cleared here; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        mAskedPermissions = permissions;
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
