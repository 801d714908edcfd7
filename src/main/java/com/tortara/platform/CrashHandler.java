package com.tortara.platform;

import android.content.Context;
import android.util.Log;

import com.tortara.billing.util.HttpUrl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The process's uncaught-exception handler: writes the crash to crash_app.txt (which the engine
 * uploads), marks the SCrashApp notice and hands the exception on to the handler before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// A second init (a new activity) keeps the handler found the first time.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(HttpUrl.getLogsPath("crash_app.txt"));
		file.getParentFile().mkdirs();
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "crash file not written: " + e.getMessage());
		}
		RepeatTaskScheduler.setNotice(RepeatTaskScheduler.SCrashApp, mContext, "1");
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
