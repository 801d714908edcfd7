// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
