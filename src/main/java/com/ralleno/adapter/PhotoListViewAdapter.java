/*
 * Binds ShopInfoListItemData rows to a list showing only the first image of each item. The first
 * '|'-separated value of getImage() becomes the ImageView's tag before the adapter's
 * AsynImageLoader is asked to load it. While isLoading is true, isEnabled reports every row as
 * disabled.
 */
package com.ralleno.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralleno.models.ShopInfoListItemData;
import com.ralleno.utils.AsynImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * ListView 适配器
 */
public class PhotoListViewAdapter extends BaseAdapter {

	Context mContext;
	public List<ShopInfoListItemData> listData;
	int layoutId;
	int[] to; // 构造方法传入的表头对应位置数据
	private AsynImageLoader mAsynImageLoader;
	/**
	 * Set through setIsLoading; the change does not call notifyDataSetChanged.
	 */
	boolean isLoading = false;

	public PhotoListViewAdapter(Context context,
			List<ShopInfoListItemData> listData, int layoutId, int[] to,
			Handler mHandler, float imageWidth) {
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

	public void setData(List<ShopInfoListItemData> listData) {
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
	
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !this.isLoading;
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
			// Only to[0] is read, the ImageView inside layoutId.
			viewHolder.imageView = (ImageView)convertView.findViewById(to[0]);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (!StringUtils.isBlank(listData.get(position).getImage())) {
			// For "a.jpg|b.jpg" the tag becomes "a.jpg"; the remaining values are ignored.
			String[] images = listData.get(position).getImage().split("\\|");
			// A string made only of separators, such as "|", splits into an empty array and falls
			// through to hiding the image.
			if (images.length > 0) {
				// 异步加载图片要传入Tag标签
				viewHolder.imageView.setTag(images[0]);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				mAsynImageLoader.loadBitmap(viewHolder.imageView, position);
			} else {
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Blank or null image strings hide the view but keep its space, so row heights stay
			// the same.
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
