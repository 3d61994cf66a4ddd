/*
 * Gives the album list the detail gallery adapter's row building unchanged; the constructor passes
 * every argument straight to DetailImagesGalleryAdapter and adds no state or behaviour of its own.
 */
package com.ralleno.adapter;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * 相册ListView 适配器: one row per image name, loaded as the detail gallery loads its images.
 */
public class AlbumListViewAdapter extends DetailImagesGalleryAdapter {

	/**
	 * to[0] must be the id of the ImageView inside layoutId.
	 */
	public AlbumListViewAdapter(Context context, List<String> listData,
			int layoutId, int[] to, Handler mHandler, float imageWidth) {
		super(context, listData, layoutId, to, mHandler, imageWidth);
	}
}
