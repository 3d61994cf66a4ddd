/*
 * Shows one image full screen, named by the "imagesurl" intent extra. onCreate starts a worker
 * thread that calls getImageBitmap, which either reads a cached copy from the local temp folder or
 * downloads the image and caches it on another thread. The result goes into the bitmap field, is
 * handed to the gesture view on the UI thread, and is recycled from that same field in onDestroy.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.polites.android.GestureImageView;
import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;

public class ImageScanActivity extends Activity {
	private String imagesurl;
	private Bitmap bitmap;
	private GestureImageView imageView;
	private Button backB;// 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_scan);
		backB = (Button) findViewById(R.id.backButton);
		imageView = (GestureImageView) findViewById(R.id.imagescan_img);
		backB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageScanActivity.this.finish();
			}
		});
		imagesurl = this.getIntent().getStringExtra("imagesurl");
		// The image may come over the network, so it is loaded off the main thread and shown on it.
		if (imagesurl != null && !imagesurl.equals(""))
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The field is written here on the worker thread and read later by the UI
					// runnable and by onDestroy.
					bitmap = getImageBitmap(imagesurl);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
						}
					});
				}
			}).start();

	}

	private static Bitmap getImageBitmap(String imageStr) {
		Bitmap bmp = null;
		if (imageStr != null) {
			// The cache file name comes from ImageUtils.getImageName, so the same image string
			// always maps to the same local file.
			final String localPath = "/mnt/sdcard/microalbum/temp/"
					+ ImageUtils.getImageName(imageStr);
			// 判断本地是否存在，不存在就从网上下载
			if (new File(localPath).exists()
					&& new File(localPath).length() != 0) {
				// A zero-length cache file counts as missing, so it leads to a fresh download
				// rather than a decode.
				bmp = ImageUtils.getBitmapWhole(localPath);
			} else {
				// The '#' in the server URL template is replaced by the image string before the
				// whole image is fetched.
				bmp = HttpUtils.getHttpImageWhole("http://pic.photoalbum.example/staticmedia/images/#"
						.replace("#", imageStr));
				// The downloaded bitmap is returned at once, and the write to the cache runs on
				// its own thread so the caller does not wait for it.
				final Bitmap fbmp = bmp;
				if (fbmp != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.saveBitmap(localPath, fbmp);
						}
					}).start();
				}
			}
		}
		return bmp;
	}

	private void BitmapRecycle(Bitmap bitmap) {
		// Skips a bitmap that was never loaded and one that is already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapRecycle(bitmap);
	}

}
