// Stand-in for the LeanCloud push backend (not served): keeps its settings.
package com.avos.avoscloud;

public class AVOSCloud {

    private static boolean sGcmOpen = false;

    public static void setGcmOpen(boolean open) {
        sGcmOpen = open;
    }
}
