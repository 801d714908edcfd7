// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Builder mBuilder;

    /**
     * Getters read through to the builder, so builder calls after build() change content already
     * built; the SDK copies the values at build.
     */
    private ShareLinkContent(Builder builder) {
        mBuilder = builder;
    }

    public String getContentTitle() {
        return mBuilder.mContentTitle;
    }

    public String getContentDescription() {
        return mBuilder.mContentDescription;
    }

    public Uri getContentUrl() {
        return mBuilder.mContentUrl;
    }

    public Uri getImageUrl() {
        return mBuilder.mImageUrl;
    }

    public static class Builder {
        private String mContentTitle;
        private String mContentDescription;
        private Uri mContentUrl;
        private Uri mImageUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
