/*
 * Binds ShopInfoListItemData rows to a list, each row showing the first image, the name and the
 * price with a ￥ prefix. Images load through the adapter's own AsynImageLoader after the ImageView
 * is tagged with the first '|'-separated value of getImage(). While isLoading is true, isEnabled
 * reports every row as disabled.
 */
package com.ralleno.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleno.models.ShopInfoListItemData;
import com.ralleno.utils.AsynImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 产品列表适配器
 */
public class PackageListViewAdapter extends BaseAdapter {

	Context mContext;
	public List<ShopInfoListItemData> listData;
	int layoutId;
	int[] to;// 构造方法传入的表头对应位置数据
	private AsynImageLoader mAsynImageLoader;
	/**
	 * Set through setIsLoading; the change does not call notifyDataSetChanged.
	 */
	boolean isLoading = false;

	public PackageListViewAdapter(Context context,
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
		return this.mAsynImageLoader;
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
		return !isLoading;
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
			// to must hold three ids in this order: image, name, price.
			viewHolder.imageView = (ImageView) convertView.findViewById(to[0]);
			viewHolder.nameTV = (TextView) convertView.findViewById(to[1]);
			viewHolder.priceTV = (TextView) convertView.findViewById(to[2]);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// getImage() holds values joined by '|', and only the first is shown; for example
		// "a.jpg|b.jpg" gives the tag "a.jpg".
		if (!StringUtils.isBlank(listData.get(position).getImage())) {
			String[] images = listData.get(position).getImage().split("\\|");
			// A string made only of separators, such as "|", splits into an empty array, so this
			// branch hides the image.
			if (images.length > 0) {
				// 异步加载图片要传入Tag标签
				viewHolder.imageView.setTag(images[0]);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				mAsynImageLoader.loadBitmap(viewHolder.imageView, position);
			} else {
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}

		// Both text views are set on every bind, so a recycled row never keeps the previous item's
		// name or price.
		viewHolder.nameTV.setText(listData.get(position).getName());
		viewHolder.priceTV.setText("￥" + listData.get(position).getPrice());

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView nameTV;
		TextView priceTV;
	}
}
