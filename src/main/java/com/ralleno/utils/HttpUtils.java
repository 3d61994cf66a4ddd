/*
 * Every public method funnels into request, which returns the raw body or throws. The wrappers
 * turn a failure into a log line plus a fallback: an empty string, a null bitmap, or no file.
 * Downloads land in the temp folder under the given name and replace any file already there.
 */
package com.ralleno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具: JSON over HTTP POST, images and files over GET.
 * When the system property "microalbum.server" (host:port) is set, every request goes to that
 * host instead of the one in the URL, keeping the path.
 */
public class HttpUtils {

	private static final String TEMP_PATH = "/mnt/sdcard/microalbum/temp/";

	/**
	 * POSTs json as the body and returns the answer's text, "" when the request fails.
	 */
	public static String getHttpString(String url, String json) {
		try {
			// Because a failure also gives an empty string, callers can't tell it apart from an
			// empty answer.
			return new String(request(url, json), "UTF-8");
		} catch (Exception e) {
			Log.e("HttpUtils", url, e);
			return "";
		}
	}

	/**
	 * GETs and decodes an image, null when the request or the decoding fails.
	 */
	public static Bitmap getHttpImageWhole(String url) {
		try {
			byte[] data = request(url, null);
			// decodeByteArray returns null for bytes that aren't an image, so that case also gives
			// null, without an exception.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.e("HttpUtils", url, e);
			return null;
		}
	}

	/** GETs url and saves the body as the temp folder's name. */
	public static void downLoadApp(String url, String name) {
		save(url, null, name);
	}

	/** POSTs json to url and saves the body as the temp folder's name. */
	public static void downLoadFile(String url, String json, String name) {
		save(url, json, name);
	}

	private static void save(String url, String json, String name) {
		try {
			byte[] data = request(url, json);
			File file = new File(TEMP_PATH + name);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("HttpUtils", url, e);
		}
	}

	/** GET when json is null, else POST of json; the body of a 2xx answer. */
	private static byte[] request(String url, String json) throws Exception {
		URL target = new URL(url);
		String server = System.getProperty("microalbum.server");
		if (server != null && server.length() > 0) {
			// getFile keeps the path and query and the protocol is kept too; only the host and
			// port are swapped.
			target = new URL(target.getProtocol() + "://" + server + target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			// The limits are 10 s to connect and 30 s between reads; running past either throws
			// into the callers' catch.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (json != null) {
				conn.setRequestMethod("POST");
				// setDoOutput has to come before getOutputStream, and the body is written in full
				// before getInputStream sends the request.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// disconnect runs even when reading fails, so the connection is always let go.
			conn.disconnect();
		}
	}
}
