package com.ralleno.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralleno.utils.AsynImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 相册ListView 适配器: one row per image name.
 */
public class AlbumListViewAdapter extends BaseAdapter {

	Context mContext;
	List<String> listData;
	int layoutId;
	int[] to;
	private AsynImageLoader mAsynImageLoader;

	/**
	 * to[0] must be the id of the ImageView inside layoutId.
	 */
	public AlbumListViewAdapter(Context context, List<String> listData,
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
			convertView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(to[0]);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 异步加载图片要传入Tag标签
		if (!StringUtils.isBlank(listData.get(position))) {
			viewHolder.imageView.setTag(listData.get(position));
			viewHolder.imageView.setVisibility(View.VISIBLE);
			mAsynImageLoader.loadBitmap(viewHolder.imageView, position);
		} else {
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
	}
}
