/*
 * Feeds a Gallery with one image cell per string in listData. Each cell inflates layoutId, takes
 * its ImageView from to[0] and is sized to MATCH_PARENT in both directions. The string is put on
 * the ImageView as its tag, and the adapter's own AsynImageLoader is then asked to load the bitmap
 * for that position.
 */
package com.ralleno.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralleno.utils.AsynImageLoader;

import java.util.List;

public class DetailImagesGalleryAdapter extends BaseAdapter {

	Context mContext;
	List<String> listData;
	int layoutId;
	int[] to;
	private AsynImageLoader mAsynImageLoader;

	/**
	 * to must hold at least one id, the ImageView inside layoutId; mHandler and imageWidth are
	 * used only to build the loader.
	 */
	public DetailImagesGalleryAdapter(Context context, List<String> listData,
			int layoutId, int[] to, Handler mHandler, float imageWidth) {
		this.listData = listData;
		this.mContext = context;
		this.layoutId = layoutId;
		this.to = to;
		this.mAsynImageLoader = new AsynImageLoader(mHandler, imageWidth,
				context);
	}

	public AsynImageLoader getAsynLoader() {
		return mAsynImageLoader;
	}

	/**
	 * Only the list reference is replaced; notifyDataSetChanged is not called here.
	 */
	public void setData(List<String> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater mInflater = null;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(mContext);
			}
			convertView = mInflater.inflate(layoutId, null, false);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView
					.findViewById(to[0]);
			convertView.setTag(viewHolder);
			// The params are set once when the view is inflated, so recycled views keep them.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 异步加载图片要传入Tag标签
		if (listData.get(position) != null
			&& !listData.get(position).equalsIgnoreCase("")) {
		// The tag is set again on every bind, so a recycled view carries the current position's
		// string and not the one it showed before.
		viewHolder.img.setTag(listData.get(position));
		viewHolder.img.setVisibility(View.VISIBLE);
		mAsynImageLoader.loadBitmap(viewHolder.img, position);
		} else {
			// Null or empty strings hide the image; INVISIBLE keeps the cell's space, unlike GONE.
			viewHolder.img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
