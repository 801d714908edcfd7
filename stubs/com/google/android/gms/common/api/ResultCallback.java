// Stand-in for Google Play services (sign-in/games service of the Play services app; none here).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
