/*
 * Shows an app's icon, name and slogan from intent extras and, when the download button is
 * pressed, fetches its APK and opens the system installer on it. The icon is resolved by the same
 * cache-then-download lookup as the cover screen. A download needs both an available network and
 * mounted external storage. A spinner is shown while a worker thread downloads, then install is
 * called with the file name. onDestroy recycles the icon bitmap.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class DownloadShopApp extends Activity{
	private String appIcon,appName,appSlogan,appUrl;
	private Button backB,downloadB;
	private ImageView iconIV;
	private TextView nameTV,sloganTV;
	private Bitmap bmp;
	private ProgressDialog pBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shopapp_download); 
		
		nameTV = (TextView)findViewById(R.id.nameTextView);
		sloganTV = (TextView)findViewById(R.id.sloganTextView);
		iconIV = (ImageView)findViewById(R.id.iconImageView);
		backB = (Button)findViewById(R.id.backButton);
		downloadB = (Button)findViewById(R.id.downloadButton);
		
		backB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		appIcon = intent.getStringExtra("appIcon");
		appName = intent.getStringExtra("appName");
		appSlogan = intent.getStringExtra("appSlogan");
		appUrl = intent.getStringExtra("appUrl");		
		
		// The icon may come over the network, so it is loaded off the main thread and shown on it.
		if(!StringUtils.isBlank(appIcon)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					bmp = getImageBitmap(appIcon);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(bmp!=null){
								iconIV.setImageBitmap(bmp);
							}
						}
					});
				}
			}).start();
		}
		
		nameTV.setText(appName);
		sloganTV.setText(appSlogan);
		
		downloadB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				downLoadApp();
			}
		});
	}
	
	/**
	 * Looks in the temp folder first; a missing or zero-length file is downloaded, returned, and
	 * saved on a separate thread. Returns null for a null name or a failed download.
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
	 * Without a network, checkNetworkInfo has already shown its toast, so nothing more happens
	 * here; the storage check only runs with a network.
	 */
	private void downLoadApp(){
		if(checkNetworkInfo()){
			if(sdCardIsExsit()){
				pBar = new ProgressDialog(DownloadShopApp.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候···");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.show();			
				new Thread(){
					public void run() {
						// The name runs from the last "/" to the end, plus ".apk", so
						// ".../files/shop" gives "/shop.apk". install looks for the file in the
						// temp folder under this same name, so HttpUtils.downLoadApp must save it
						// there.
						String app_name = appUrl.substring(appUrl.lastIndexOf("/"),appUrl.length()) + ".apk";
						HttpUtils.downLoadApp(appUrl, app_name);
						// The spinner is closed once downLoadApp returns, and the installer is
						// opened right after.
						pBar.cancel();
						install(app_name);
					}
				}.start();	
			}
			else{
				showToast("您没有安装SD卡！");
			}			
		}
	}
	
	/**
	 * An ACTION_VIEW intent with the package-archive type makes the system offer to install the
	 * file.
	 */
	private void install(String name) {   
        Intent notify_Intent = new Intent(Intent.ACTION_VIEW);   
        notify_Intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/microalbum/temp/"+name)),"application/vnd.android.package-archive");   
        startActivity(notify_Intent);
	}
	
	/**
	 * True only in the MEDIA_MOUNTED state; a read-only or absent card counts as missing.
	 */
	private boolean sdCardIsExsit(){   
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在   
	}  
	
	/**
	 * Unlike the cover screen's check, this one tells the user by toast when it returns false.
	 */
	private boolean checkNetworkInfo()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();

		if(netInfo != null && netInfo.isAvailable()) {
			return true;		
		} else {
			showToast("您的网络好像有问题哦！");
			return false;
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(),
				message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * The isRecycled check means a bitmap that is null or already recycled is left alone.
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
		
		BitmapRecycle(bmp);
	}	
}
