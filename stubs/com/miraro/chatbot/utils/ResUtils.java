// Stand-in for the support-chat SDK (not served): finds the app's resource ids by name.
package com.miraro.chatbot.utils;

import android.content.Context;

public class ResUtils {
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
