/*
 * Runs on an IntentService worker thread. onHandleIntent parses the push's JSON, shows a
 * notification only when an "alert" key is present, and releases the wakeful intent in every case.
 * showNotification is static so other code can post through it too. It numbers each notification
 * from the SNotifyEd notice, which holds "&"-joined records, and appends the new record after
 * posting.
 */
package com.tortara.platform;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortara.aow.MainAct;
import com.tortara.aow.ParseGCMReceiver;
import com.tortara.aow.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pushes that ParseGCMReceiver accepts, and the notifications RepeatTaskScheduler makes.
 */
public class UpLoadService extends IntentService {

	private static final String TAG = "UpLoadService";

	public UpLoadService() {
		// IntentService names its worker thread after this string.
		super(TAG);
	}

	/** The push's JSON is in "data" (GCM) or "com.parse.Data" (Parse). */
	@Override
	protected void onHandleIntent(Intent intent) {
		String json = intent.hasExtra("data") ? intent.getStringExtra("data") : intent.getStringExtra("com.parse.Data");
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("alert")) {
				String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
				// When the push has no title, the app's label is used.
				showNotification(this, 0, obj.optString("title", label), obj.getString("alert"));
			}
		} catch (JSONException e) {
			Log.w(TAG, "push without JSON: " + e.getMessage());
		} finally {
			// In finally, so the wake lock held for this intent is released even when the JSON is
			// bad.
			ParseGCMReceiver.completeWakefulIntent(intent);
		}
	}

	/** Posts the notification and records it ("id|text") in the SNotifyEd notice. */
	public static void showNotification(Context context, int ncanel, String title, String content) {
		String saved = RepeatTaskScheduler.getNotice(RepeatTaskScheduler.SNotifyEd, context);
		SNotifiSaveItem item = new SNotifiSaveItem();
		// The id is one more than the stored record count: an empty notice gives 1, and a notice
		// holding two records gives 3.
		item.nid = saved.equals("") ? 1 : saved.split("&").length + 1;
		item.snotitext = content;
		Intent open = new Intent(context, MainAct.class);
		// Using the id as request code gives each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite an earlier one.
		PendingIntent pending = PendingIntent.getActivity(context, item.nid, open, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces a notification already shown under it.
		manager.notify(item.nid, notification);
		RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SNotifyEd, context,
				saved.equals("") ? item.toStr() : saved + "&" + item.toStr());
	}
}
