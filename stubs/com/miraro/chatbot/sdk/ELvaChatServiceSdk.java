// Stand-in for the support-chat SDK (not served): keeps the key, domain and app id.
package com.miraro.chatbot.sdk;

import android.app.Activity;

public class ELvaChatServiceSdk {

    private static String sAppKey = null;
    private static String sDomain = null;
    private static String sAppId = null;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        sAppKey = appKey;
        sDomain = domain;
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
