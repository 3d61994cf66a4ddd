/*
 * Both public savers funnel into save and differ only in the compress format. Any failure is
 * logged and swallowed, so callers can't tell whether a file was written.
 */
package com.ralleno.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具: saves bitmaps, making the folders as needed.
 */
public class FileUtils {

	/** Saves a downloaded image as JPEG; a null bitmap saves nothing. */
	public static void saveBitmap(String path, Bitmap bmp) {
		save(path, bmp, Bitmap.CompressFormat.JPEG);
	}

	/** Saves a QR picture as PNG, so that it keeps its transparency. */
	public static void saveQrBitmap(String path, Bitmap bmp) {
		save(path, bmp, Bitmap.CompressFormat.PNG);
	}

	private static void save(String path, Bitmap bmp, Bitmap.CompressFormat format) {
		if (bmp == null) {
			return;
		}
		try {
			File file = new File(path);
			// A path without a parent folder makes getParentFile null; the resulting exception
			// lands in the catch below and is only logged.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("FileUtils", path, e);
		}
	}
}
