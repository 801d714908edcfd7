// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
