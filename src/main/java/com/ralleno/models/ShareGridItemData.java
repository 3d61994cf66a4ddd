/*
 * Mutable share-grid entry: the icon's resource id, its label and the action run when the item is
 * clicked; until they are set, these stay 0 or null.
 */
package com.ralleno.models;

import android.view.View.OnClickListener;

/**
 * 分享GRID项: itemId is the drawable resource id of the item's icon.
 */
public class ShareGridItemData {
	private int itemId;
	private String itemName;
	private OnClickListener listener;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}
}
