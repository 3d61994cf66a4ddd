/*
 * Static helpers for the image code: cache names, decoding, scaling, density conversion, QR file
 * names and drawing one bitmap over another.
 */
package com.ralleno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.UUID;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * The name the disk cache files an image under: its last path segment.
	 */
	public static String getImageName(String image) {
		// Worked example: a/b/c.png gives c.png; a name without a slash comes back whole, since
		// lastIndexOf gives -1 and the substring starts at 0.
		return image.substring(image.lastIndexOf("/") + 1);
	}

	/** Decodes a file unscaled, null when it can't be read. */
	public static Bitmap getBitmapWhole(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Scales bmp to width x height. */
	public static Bitmap resizeImagertBit(Bitmap bmp, float width, float height) {
		// Fractional sizes are cut, not rounded, so 99.9 becomes 99.
		return Bitmap.createScaledBitmap(bmp, (int) width, (int) height, true);
	}

	public static int dip2px(float density, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * density + 0.5f);
	}

	/** A new unique file name for a QR picture. */
	public static String setPhotoFileName() {
		// Removing the dashes leaves the UUID's 32 hex digits, so every call gives a different
		// name.
		return "QR_" + UUID.randomUUID().toString().replaceAll("-", "") + ".png";
	}

	/** Draws bitmaps[1] over bitmaps[0] at (x, y), in a new bitmap. */
	public static Bitmap combineBitmaps(Bitmap[] bitmaps, int x, int y) {
		Bitmap result = Bitmap.createBitmap(bitmaps[0].getWidth(),
				bitmaps[0].getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmaps[0], 0, 0, null);
		canvas.drawBitmap(bitmaps[1], x, y, null);
		return result;
	}
}
