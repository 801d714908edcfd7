/*
 * Performs blocking HTTP POSTs with HttpURLConnection. executeHttpPost sends a URL-encoded form,
 * and uploadFile builds a multipart/form-data body by hand: three text fields and one file part,
 * separated by BOUNDARY. Both read the reply through readResponse, which turns any non-200 status
 * into null, and both stream with copy. getLogsPath roots names in MainAct's data save folder, so
 * the uploader and CrashHandler resolve the same files.
 */
package com.tortara.billing.util;

import android.util.Log;

import com.tortara.aow.MainAct;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP posts to the game's servers and the paths of the log files under the data folder. */
public class HttpUrl {

	private static final String TAG = "HttpUrl";
	/**
	 * Marks where each multipart part starts and ends, so it must not appear inside a field value
	 * or the file content.
	 */
	private static final String BOUNDARY = "----YTEngineUpload";

	/** POSTs the form body and returns the response body; a status other than 200 gives null. */
	public static String executeHttpPost(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Enabling output makes HttpURLConnection send the request as a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The form is sent byte for byte, so it must already be URL-encoded.
			conn.getOutputStream().write(form.getBytes("UTF-8"));
			return readResponse(conn);
		} finally {
			// Runs after both the return and an exception, so the connection is released either
			// way.
			conn.disconnect();
		}
	}

	/** Sends the file getLogsPath(localName) as uploadName, with account, parm and zip; failures are logged. */
	public static void uploadFile(String packageName, String url, String localName, String uploadName,
			String account, String parm, int zip) {
		try {
			// The file is opened before the connection, so a missing log file lands in the catch
			// below without any request being made.
			InputStream file = new FileInputStream(getLogsPath(localName));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				// Each field is its own part: a boundary line, a Content-Disposition header, a
				// blank line, the UTF-8 value and a CRLF.
				writeField(out, "zip", String.valueOf(zip));
				writeField(out, "account", account);
				writeField(out, "parm", parm);
				out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ uploadName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				copy(file, out);
				// The closing delimiter is the boundary followed by two dashes; without it the
				// server cannot tell that the file part has ended.
				out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
				out.flush();
				// A non-200 reply is logged as null rather than thrown.
				Log.i(TAG, packageName + " uploaded " + uploadName + ": " + readResponse(conn));
			} finally {
				file.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			// Every I/O error is only logged here, and the caller gets no failure signal.
			Log.e(TAG, "upload of " + localName + " failed: " + e.getMessage());
		}
	}

	public static String getLogsPath(String name) {
		return new File(MainAct.getCurDataSavePath(), name).getPath();
	}

	public static boolean delFile(String path) {
		return new File(path).delete();
	}

	private static void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		out.write(value.getBytes("UTF-8"));
		out.writeBytes("\r\n");
	}

	private static String readResponse(HttpURLConnection conn) throws IOException {
		// Checked before getInputStream, which throws for error statuses. A 2xx reply other than
		// 200 also gives null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			return body.toString("UTF-8");
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Stops at end of stream, where read returns -1.
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
	}
}
