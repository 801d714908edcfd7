/*
 * Exposes a static init hook that receives the Android Application.
 */
package com.tortara.aow;

import android.app.Application;

public class AppLoader {
	public static void init(final Application application) {
	}
	
}
