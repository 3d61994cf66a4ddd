/*
 * Shows a cover screen with a site name, slogan and background image, then opens AlbumActivity.
 * onCreate first shows the values cached in SharedPreferences from an earlier run, and records a
 * device id, the line number and the screen metrics in Constants for other screens to read. With a
 * network, a worker thread fetches fresh cover data and caches it, then posts message 1. That
 * message updates the views and posts message 2 two seconds later; with no network, message 2 is
 * posted after three seconds. Message 2 starts AlbumActivity for a result, and onActivityResult
 * finishes the cover when it returns with data.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.lib.share.ShareLibs;
import com.ralleno.models.Constants;
import com.ralleno.models.CoverData;
import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CoverActivity extends Activity  {

	/**
	 * Decoded only to give the size for the foreground photo and recycled in onDestroy like the
	 * other two bitmaps.
	 */
	private Bitmap photo_bg_bmp;
	private Bitmap photo_bmp;
	private Bitmap container_bg_bmp;
	private RelativeLayout containerRL;
	private ImageView photoIV;
	private TextView shopNameTV;
	private TextView sloganTV;
	private Handler handler;
	private SharedPreferences sharedPrefs;
	private String siteName,slogan,imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cover); 
		containerRL = (RelativeLayout)findViewById(R.id.containerRL);
		photoIV = (ImageView)findViewById(R.id.photo_IV);
		shopNameTV = (TextView)findViewById(R.id.shopNameTV);
		sloganTV = (TextView)findViewById(R.id.sloganTV);

		photo_bg_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cover_photo_bg);
		if(photo_bg_bmp!=null){
			photo_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cover_photo);
			if(photo_bmp!=null){
				// The photo is scaled to sit 5 px inside its frame in each dimension, so a 200x150
				// frame gives a 195x145 photo.
				photo_bmp = ImageUtils.resizeImagertBit(photo_bmp, photo_bg_bmp.getWidth()-5, photo_bg_bmp.getHeight()-5);
			}
		}

		if(photo_bmp!=null)
			photoIV.setImageBitmap(photo_bmp);
		//获取Imei，帮顶本应用
		sharedPrefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a device id, a hyphen-free UUID is kept under "uuid" so the same token is reused
		// on every launch. A new UUID is generated as the default argument each time, but once a
		// value is stored it is returned instead, and the commit writes back the same value.
		if(tm.getDeviceId() == null) {	
			Constants.IMEI = sharedPrefs.getString("uuid", newRandomUUID());
			sharedPrefs.edit().putString("uuid", Constants.IMEI).commit();
		} else {	
			Constants.IMEI = tm.getDeviceId();
		}
		// After this Constants.TEL is never null, only empty when no number is reported.
		if(tm.getLine1Number() == null)
			Constants.TEL = "";
		else
			Constants.TEL = tm.getLine1Number();
		
		// If reading the metrics throws, the Constants screen fields keep whatever values they
		// held before; DetailActivity sizes its gallery from screenWidth and screenDensity.
		try{
			DisplayMetrics metric = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			Constants.screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
			Constants.screenHeight = metric.heightPixels;  // 屏幕高度（像素）
			Constants.screenDensity = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		}catch(Exception e){
			e.printStackTrace();
		}
			
		// Created on the main thread, so handleMessage runs there; loadData's worker thread posts
		// message 1 here instead of touching views itself.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					initView();
				}else if(msg.what==2){
					Intent i = new Intent(CoverActivity.this, AlbumActivity.class);
					startActivityForResult(i, 0); 
				}
			}
		};	
		
		// Values saved by the last successful loadData, so the cover shows them before any network
		// reply arrives.
		siteName = sharedPrefs.getString("siteName", null);
		slogan = sharedPrefs.getString("slogan", null);
		imageUrl = sharedPrefs.getString("imageUrl", null);
		
		if(!StringUtils.isBlank(siteName)){
			shopNameTV.setText(siteName);
		}
		if(!StringUtils.isBlank(slogan)){
			sloganTV.setText(slogan);
		}
		if(!StringUtils.isBlank(imageUrl)){
			// getImageBitmap reads the cached file when one exists and downloads it otherwise.
			container_bg_bmp = getImageBitmap(imageUrl);
			containerRL.setBackgroundDrawable(new BitmapDrawable(container_bg_bmp));
		}

		if(checkNetworkInfo()){
			new Thread(new Runnable(){
				public void run() {
					loadData();			
				}
			}).start();
		}else {
			handler.sendEmptyMessageDelayed(2, 3000);
		}
		
		ShareLibs.initShareLibs(this);
	}
    
	/**
	 * Runs on a worker thread. It posts the site, app and custom ids with the device token and
	 * expects a JSON reply with a boolean "success" and, on success, an "object" holding
	 * CoverData. Any failure, such as a network error, a missing key or bad JSON, is caught, and
	 * message 1 is still sent so the cover moves on with the cached values.
	 */
	private void loadData(){
		try {
			JSONObject params  = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("customId", Constants.CUSTOM_ID);
			params.put("token", Constants.IMEI);
		
			String result = HttpUtils.getHttpString(Constants.COVER_DATA_URL, params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject resultJson = new JSONObject(result);
			boolean success = resultJson.getBoolean("success");
			if(success){
				String detail = resultJson.getString("object");
				CoverData coverData = gson.fromJson(detail, CoverData.class);
				if(coverData!=null){
					siteName = coverData.getSiteName();
					slogan = coverData.getSlogan();
					imageUrl = coverData.getStartImg();
					
					// When a background is already shown, the returned bitmap is dropped, so the
					// shown image stays as it is. The call still stores the image on disk when no
					// cached file exists yet.
					if(!StringUtils.isBlank(imageUrl)){
						if(container_bg_bmp != null) {
							getImageBitmap(imageUrl);
						}else {
							container_bg_bmp = getImageBitmap(imageUrl);
						}
					}
					
					// Saved so that the next launch can show these values immediately; each commit
					// writes synchronously on this worker thread.
					sharedPrefs.edit().putString("siteName", siteName).commit();
					sharedPrefs.edit().putString("slogan", slogan).commit();
					sharedPrefs.edit().putString("imageUrl", imageUrl).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// Reached after success and after any caught exception alike.
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Runs on the main thread through message 1. The album therefore opens about two seconds after
	 * the fetch completes.
	 */
	private void initView(){

		if(!StringUtils.isBlank(siteName)){
			shopNameTV.setText(siteName);
		}
		if(!StringUtils.isBlank(slogan)){
			sloganTV.setText(slogan);
		}
		if(container_bg_bmp != null){
			containerRL.setBackgroundDrawable(new BitmapDrawable(container_bg_bmp));
		}

		handler.sendEmptyMessageDelayed(2, 2000);
	}
	
	/**
	 * Images are cached under a fixed temp folder, keyed by ImageUtils.getImageName. A zero-length
	 * file counts as missing and is fetched again. The fetched bitmap is written to disk on its
	 * own thread so the caller gets it without waiting for the write. Returns null for a null name
	 * or when the download yields nothing.
	 */
	private static Bitmap getImageBitmap(String imageStr){
		Bitmap bmp = null;
		if(imageStr != null){
			final String localPath = "/mnt/sdcard/microalbum/temp/"+ImageUtils.getImageName(imageStr);
			File file = new File(localPath);
			if(file.exists() && file.length()!=0){			
				bmp =  ImageUtils.getBitmapWhole(localPath);//不缩放	
			}else{
				bmp = HttpUtils.getHttpImageWhole("http://img.album.example/staticmedia/images/#".replace("#", imageStr));
				final Bitmap fbmp = bmp;
				if(fbmp != null){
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
    
	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean checkNetworkInfo()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();

		if(netInfo != null && netInfo.isAvailable()) {
			return true;		
		} else {
			return false;
		}
	}
	
	/**
	 * Only request 0 is checked, and only a result carrying data finishes the cover; a return with
	 * no data leaves the cover on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(data!=null)
		{
			if(requestCode == 0)
			{
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The hyphens are removed, leaving 32 hex characters.
	 */
	private String newRandomUUID() {
		String uuidRaw = UUID.randomUUID().toString();	
		return uuidRaw.replaceAll("-", "");
	}
	
	/**
	 * The isRecycled check lets onDestroy pass the same or an already recycled bitmap without a
	 * second recycle.
	 */
	private void BitmapRecycle(Bitmap bitmap){
		if(bitmap!=null){
			if(!bitmap.isRecycled())
				bitmap.recycle();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending opening of the album (message 2) is dropped with the cover.
		handler.removeCallbacksAndMessages(null);
		
		// Runs after the pending messages are removed, so a queued message 1 cannot later set a
		// recycled bitmap as the background.
		BitmapRecycle(photo_bg_bmp);
		BitmapRecycle(photo_bmp);
		BitmapRecycle(container_bg_bmp);
		ShareLibs.destroyShareLibs(this);
	}	
}
