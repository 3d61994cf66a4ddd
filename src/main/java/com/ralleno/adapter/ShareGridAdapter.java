/*
 * Fills a share grid from ShareGridItemData, one cell per item, using the fixed
 * share_gridview_item layout. Each cell shows the item's drawable and name, and clicks on the
 * whole cell go to the item's listener.
 */
package com.ralleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleno.microaibum.R;
import com.ralleno.models.ShareGridItemData;

import java.util.List;

/**
 * 分享应用的gridview所有应用集合
 */
public class ShareGridAdapter extends BaseAdapter {
	Context mContext;
	List<ShareGridItemData> dataSrc;
	
	public ShareGridAdapter(Context ctx, List<ShareGridItemData> dataSrc) {
		this.mContext = ctx;
		this.dataSrc = dataSrc;
	}
	
	@Override
	public int getCount() {
		return dataSrc.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemView items = null;
		if (convertView == null) {
			// The layout and view ids are fixed, so this adapter works only with
			// share_gridview_item.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.share_gridview_item, null, false);
			items = new GridItemView();
			items.itemLL = (LinearLayout)convertView.findViewById(R.id.itemLL);
			items.image = (ImageView)convertView.findViewById(R.id.item_image);
			items.textView = (TextView)convertView.findViewById(R.id.item_name);
			convertView.setTag(items);
		} else {
			items = (GridItemView)convertView.getTag();
		}
		
		
		ShareGridItemData info = dataSrc.get(position);
		// The item's getItemId() is used as a drawable resource id; it is separate from this
		// adapter's getItemId(position).
		items.image.setImageResource(info.getItemId());
		items.textView.setText(info.getItemName());
		if (info.getListener() != null) {
			// The listener goes on the cell's LinearLayout, so a tap anywhere in the cell triggers
			// it.
			items.itemLL.setOnClickListener(info.getListener());
		} else {
			// A recycled cell drops the listener of the item it showed before.
			items.itemLL.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Not static, so every holder keeps a reference to its adapter.
	 */
	class GridItemView {
		LinearLayout itemLL;
		ImageView image;
		TextView textView;
	}

}
