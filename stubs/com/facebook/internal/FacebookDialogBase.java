// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/** A dialog's screen is started for result; RESULT_OK is a success, RESULT_CANCELED a cancel. */
public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private final Activity mActivity;
    private final int mRequestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(mRequestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(createResult(data));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("dialog failed with result " + resultCode));
            }
        });
    }

    /**
     * show always starts the screen for result with no canShow check, unlike the SDK, which first
     * picks a native or web dialog mode.
     */
    public void show(CONTENT content) {
        mActivity.startActivityForResult(createIntent(content), mRequestCode);
    }

    protected abstract Intent createIntent(CONTENT content);

    protected abstract RESULT createResult(Intent data);
}
