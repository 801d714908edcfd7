package com.tortara.platform;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device's account id: a random UUID made once and kept in the app's preferences. */
public class YTUUID {

	public static synchronized String getUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ytuuid", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", "");
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
