/*
 * Application subclass that initializes Parse with its keys and enables verbose Parse logging when
 * the process starts.
 */
package com.tortara.aow;

import android.app.Application;

import com.parse.Parse;

/** 照顾Parse推播中心 */
public class ParseApp extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
    }
}
