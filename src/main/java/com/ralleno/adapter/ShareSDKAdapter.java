/*
 * Customises the ShareSDK authorisation screen by hiding the view returned by getTitleLayout()
 * after the base onCreate runs.
 */
package com.ralleno.adapter;

import android.view.View;

import cn.sharesdk.framework.AuthorizeAdapter;

public class ShareSDKAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		super.onCreate();
		getTitleLayout().setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
