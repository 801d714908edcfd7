// Stand-in for the Chartboost ad SDK (ad service; none here): keeps the ids and shows no ad.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

    private static final String TAG = "Chartboost";
    private static String sAppId = null;
    private static String sAppSignature = null;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        sAppSignature = appSignature;
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + sAppId);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** No ad is showing, so Back is not taken. */
    public static boolean onBackPressed() {
        return false;
    }
}
