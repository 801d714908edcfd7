// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final String ACTION = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 64213;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        return new Intent(ACTION)
                .putExtra("message", content.getMessage())
                .putStringArrayListExtra("to", new ArrayList<String>(content.getRecipients()))
                .putExtra("action_type", String.valueOf(content.getActionType()))
                .putExtra("object_id", content.getObjectId());
    }

    @Override
    protected Result createResult(Intent data) {
        return new Result(data != null ? data.getStringExtra("request") : null);
    }

    /**
     * The result holds only the request id; the SDK's result also gives the recipients' ids.
     */
    public static final class Result {
        private final String mRequestId;

        Result(String requestId) {
            mRequestId = requestId;
        }

        public String getRequestId() {
            return mRequestId;
        }
    }
}
