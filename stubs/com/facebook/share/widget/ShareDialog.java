// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {

    public static final String ACTION = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** Link content is all this dialog takes, and it can show it. */
    public boolean canShow(ShareLinkContent content) {
        return content != null;
    }

    @Override
    protected Intent createIntent(ShareLinkContent content) {
        return new Intent(ACTION)
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("link", content.getContentUrl())
                .putExtra("picture", content.getImageUrl());
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result();
    }
}
