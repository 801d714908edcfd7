// Stand-in for Google Play services (sign-in/games service of the Play services app; none here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A finished call's result, handed to its callback on the main thread. */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
