// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {

    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private final Builder mBuilder;

    /**
     * Getters read through to the builder, so builder calls after build() change content already
     * built; the SDK's content copies the values when built.
     */
    private GameRequestContent(Builder builder) {
        mBuilder = builder;
    }

    public String getMessage() {
        return mBuilder.mMessage;
    }

    public List<String> getRecipients() {
        return mBuilder.mRecipients;
    }

    public ActionType getActionType() {
        return mBuilder.mActionType;
    }

    public String getObjectId() {
        return mBuilder.mObjectId;
    }

    public static class Builder {
        private String mMessage;
        private List<String> mRecipients = new ArrayList<String>();
        private ActionType mActionType;
        private String mObjectId;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
