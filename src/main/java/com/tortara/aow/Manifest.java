/*
 * Permission-name constants; MainAct checks WRITE_EXTERNAL_STORAGE to choose where
 * getCurDataSavePath saves data.
 */
package com.tortara.aow;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tortara.aow.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
