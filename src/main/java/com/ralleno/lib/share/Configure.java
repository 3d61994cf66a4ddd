/*
 * Helpers shared by the sharing code: platform codes that pick a WeChat scene, a thumbnail encoder
 * that turns any bitmap into a small PNG byte array, and a builder for transaction ids on outgoing
 * requests.
 */
package com.ralleno.lib.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class Configure {

	private static final int THUMB_SIZE = 120;

	public static final int SINA_WEIBO_PLATFORM = 0x1;
	public static final int TECENT_WEIBO_PLATFORM = 0x2;
	public static final int WECHAT_PLATFORM = 0x3;
	public static final int TIMELINE_PLATFORM = 0x4;

	public static final String WX_APPID = "YOUR_WX_APPID";
	
	/**
	 * The square's side is min(width, height), so a 400x300 bitmap gives a 300x300 source rect,
	 * which is drawn scaled into the 120x120 RGB_565 thumb. The source bitmap is recycled only
	 * when needRecycle is set, and only after drawing.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// crop a square from the top-left corner and scale it to the thumbnail size
		int x, y;
		if (bmp.getHeight() > bmp.getWidth()) {
			x = bmp.getWidth();
			y = bmp.getWidth();
		} else {
			x = bmp.getHeight();
			y = bmp.getHeight();
		}
		Bitmap thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(thumb);
		Rect rect = new Rect(0, 0, x, y);
		canvas.drawBitmap(bmp, rect, new Rect(0, 0, THUMB_SIZE, THUMB_SIZE), null);
		if (needRecycle) {
			bmp.recycle();
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
		thumb.recycle();
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null type yields just the current millis, while "webpage" yields "webpage" followed by the
	 * millis.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
