// Stand-in for the LeanCloud push backend (not served): keeps the fields and a saved copy.
package com.avos.avoscloud;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AVInstallation {

    private static final AVInstallation CURRENT = new AVInstallation();
    private final Map<String, Object> mFields = new HashMap<String, Object>();
    private Map<String, Object> mSaved = new HashMap<String, Object>();

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public synchronized void put(String key, Object value) {
        mFields.put(key, value);
    }

    public synchronized void saveInBackground() {
        mSaved = new HashMap<String, Object>(mFields);
        Log.i("AVInstallation", "saved " + mSaved);
    }
}
