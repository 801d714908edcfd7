// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{" + mAccessToken + "}";
    }
}
