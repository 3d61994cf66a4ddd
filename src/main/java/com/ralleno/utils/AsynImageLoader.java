/*
 * Loads bitmaps into ImageViews whose tag holds an image path. loadBitmap serves a cached bitmap
 * at once; otherwise it shows a scaled placeholder and queues the path on a single LoaderThread.
 * That thread reads a saved local copy, or downloads the image and saves it, then scales it to
 * imageWidth, caches it under a soft reference and posts it to the view through the handler. The
 * cache and the task map are shared by the caller's thread and the worker, and releaseBitmapCache
 * recycles every bitmap and stops the worker.
 */
package com.ralleno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.ralleno.microaibum.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// 异步加载图像
public final class AsynImageLoader {

	// 图像缓存, shared by the UI thread and the worker, so every access is synchronized
	private Map<String, SoftReference<Bitmap>> imageCache;

	/**
	 * Started by the first cache miss and set back to null by releaseBitmapCache.
	 */
	private LoaderThread thread;
	/**
	 * Finished loads call setImageBitmap on this handler's thread.
	 */
	private Handler handler;
	private Bitmap defaultBitmap;
	/**
	 * Target width for every bitmap; 0 turns scaling off.
	 */
	private float imageWidth;
	private Context context;
	
	public AsynImageLoader(Handler handler, float imageWidth, Context context) {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		this.handler = handler;
		this.imageWidth = imageWidth;
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_loading);
		// Height keeps the aspect ratio: a 200 x 100 placeholder with imageWidth 400 becomes 400 x
		// 200.
		if (imageWidth != 0 && defaultBitmap != null) {
			float imageHeight = defaultBitmap.getHeight() * imageWidth
					/ defaultBitmap.getWidth();
			defaultBitmap = ImageUtils.resizeImagertBit(defaultBitmap,
					imageWidth, imageHeight);
		}
	}

	// 加载当前的图像
	public void loadBitmap(ImageView imageView, int position) {
		// The tag must be the path String, which also serves as the cache key and the task key.
		String path = (String) imageView.getTag();
		// 判断缓存中是否存在
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> reference = imageCache.get(path);
			Bitmap bmp = reference.get();
			// A cleared soft reference, or a bitmap recycled by releaseBitmapByUrl, drops the
			// entry and falls through to a reload.
			if (bmp != null && !bmp.isRecycled()) {
				imageView.setImageBitmap(bmp);
				return;
			} else {
				Log.i("TAG", "cache bitmap is null" + position);
				imageCache.remove(path);
			}
		}
		// Rebuilt here because releaseBitmapCache recycles the placeholder and sets it to null.
		if(defaultBitmap == null){
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.image_loading);
			if (imageWidth != 0 && defaultBitmap != null) {
				float imageHeight = imageWidth * defaultBitmap.getHeight()
						/ defaultBitmap.getWidth();
				defaultBitmap = ImageUtils.resizeImagertBit(defaultBitmap,
						imageWidth, imageHeight);
			}			
		}
		imageView.setImageBitmap(defaultBitmap);
		// Only one worker exists; later misses are queued on it.
		if (thread == null) {
			thread = new LoaderThread(imageView, path);
			thread.start();
		} else {
			thread.load(imageView, path);
		}
	}

	private class LoaderThread extends Thread {
		// 任务列表，新任务放在末尾
		LinkedHashMap<String, ImageView> mTaskMap = new LinkedHashMap<String, ImageView>();
		private boolean mIsWait;// 线程是否在等待

		public LoaderThread(ImageView imageView, String path) {
			mTaskMap.put(path, imageView);
		}

		public synchronized void load(ImageView imageView, String path) {
			// 已存在的要先删除，否则不能更新顺序
			mTaskMap.remove(path);
			mTaskMap.put(path, imageView);
			// The worker is notified only while it waits; the monitor is already held, so the
			// inner block re-enters it.
			if (mIsWait) {
				synchronized (this) {
					this.notify();
				}
			}
		}

		public void run() {
			while (mTaskMap.size() > 0) {
				mIsWait = false;
				String path;
				final ImageView imageView;
				synchronized (this) {
					// Takes the oldest entry; a path that load queued again has moved to the end.
					path = mTaskMap.keySet().iterator().next();
					imageView = mTaskMap.remove(path);
				}
				// Skips the task when the view's tag is no longer the same String object as the
				// queued path.
				if (imageView.getTag() == path) {
					Bitmap bmp;
					String localPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.getImageName(path);
					File f = new File(localPath);
					// An empty file counts as missing and is fetched again.
					if (f.exists() && f.length() != 0) {
						bmp = ImageUtils.getBitmapWhole(localPath);
						if (imageWidth != 0 && bmp != null) {
							float imageHeight = imageWidth * bmp.getHeight()
									/ bmp.getWidth();
							bmp = ImageUtils.resizeImagertBit(bmp, imageWidth,
									imageHeight);
						}
					} else {
						bmp = HttpUtils
								.getHttpImageWhole("http://images.example/staticmedia/images/#"
										.replace("#", path));
						// Saved before scaling, so the local copy keeps the full size.
						FileUtils.saveBitmap(localPath, bmp);
						if (imageWidth != 0 && bmp != null) {
							float imageHeight = imageWidth * bmp.getHeight()
									/ bmp.getWidth();
							bmp = ImageUtils.resizeImagertBit(bmp, imageWidth,
									imageHeight);
						}
					}
					final Bitmap bitmap = bmp;
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					// Checked again because the view may have been given another path while the
					// image loaded.
					if (path == imageView.getTag()) {
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
				// The check and the wait hold the lock that load takes, so a task queued in
				// between is never missed.
				synchronized (this) {
					while (mTaskMap.isEmpty()) {
						try {
							// 没有任务了，等待
							mIsWait = true;
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// releaseBitmapCache stops the worker.
							return;
						}
					}
				}
			}
		}
	};

	// 释放缓存，并回收内存
	public void releaseBitmapCache() {
		if (imageCache != null) {
			// 释放前回收内存
			synchronized (imageCache) {
				// Iterating a synchronizedMap requires holding its lock for the whole loop.
				for (Map.Entry<String, SoftReference<Bitmap>> entry : imageCache
						.entrySet()) {
					Bitmap bmp = entry.getValue().get();
					Log.i("TAG", "-----------------release all--------"
							+ entry.getKey());
					if (bmp != null) {
						bmp.recycle();
					}
				}
				imageCache.clear();
			}
		}
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		// The worker is stopped too; a later loadBitmap starts a new one.
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		Log.i("TAG", "-----------------release all--------");
	}

	public void releaseBitmapByUrl(String url) {

		// Recycles the bitmap but keeps the entry; the next loadBitmap for this url finds it
		// recycled, removes it and reloads it.
		if (imageCache.containsKey(url)) {
			SoftReference<Bitmap> reference = imageCache.get(url);
			Bitmap bmp = reference.get();
			if (bmp != null) {
				Log.i("TAG", "-----------------release--------" + url);
				bmp.recycle();
			}
		}
	}
}
