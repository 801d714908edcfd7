// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrent = null;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String userId, Set<String> permissions) {
        mUserId = userId;
        mPermissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Only keeps the token in memory, unlike the SDK, which also caches and broadcasts it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    @Override
    public String toString() {
        return "AccessToken{user=" + mUserId + ", permissions=" + mPermissions + "}";
    }
}
