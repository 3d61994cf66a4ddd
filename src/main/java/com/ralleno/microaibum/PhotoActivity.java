/*
 * Shows a tabbed screen that starts on a waiting tab and, once a background thread has fetched a
 * promoted shop app and a list of photo items from the server, switches to a photo list with a
 * promotional footer. onResume starts loadData on a worker thread while the list is empty.
 * loadData fills the shared fields and posts messages to the Handler built in onCreate, whose
 * handleMessage runs initListView on the UI thread. onCreate must therefore run before any load.
 * Scrolling frees cached bitmaps of rows far from view, and onDestroy releases the adapter's cache
 * and the icon bitmap.
 */
package com.ralleno.microaibum;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.adapter.PhotoListViewAdapter;
import com.ralleno.models.Constants;
import com.ralleno.models.ShopAppData;
import com.ralleno.models.ShopInfoListItemData;
import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class PhotoActivity extends TabActivity {
	/**
	 * Tab tags, also used as indicator text; TAB_PHOTO is passed on to DetailActivity as the
	 * "type" extra.
	 */
	public final static String TAB_WAIT = "wait";
	public final static String TAB_PHOTO = "photo";
	/**
	 * Sent as "modeId" in the menu list request.
	 */
	public final static int MODELID = 0;

	private TabHost tabHost = null;
	/**
	 * Message 1 means loading finished, 2 means show reason as a toast.
	 */
	private Handler handler = null;
	private ListView photoListView;
	private List<ShopInfoListItemData> photoList = new ArrayList<ShopInfoListItemData>();
	private PhotoListViewAdapter photoListViewAdapter;
	
	/**
	 * Error text written by the worker thread just before it sends message 2.
	 */
	private String reason;
	private float imageWidth;
	/**
	 * Subtracted from clicked positions; nothing in this class reassigns it, so positions map
	 * directly to adapter items.
	 */
	private int listViewBottomAdd = 0;//set listview bottom adjust
	/**
	 * Written by onScroll and read when scrolling stops to decide which rows keep their bitmaps.
	 */
	private int listViewFirstVisibleItem;//bitmap manage
	private int listViewVisibleItemCount;//bitmap manage
	
	private ProgressDialog pBar;
	private ImageView appIconIV;
	private TextView appNameTV;
	private TextView appSloganTV;
	private Button downLoadB;
	/**
	 * Promotion data filled by loadData from the server reply, with fallbacks for the icon and
	 * URL.
	 */
	private String appIcon;
    private String appName;
    private String appSlogan;
    private String appUrl;
    private Bitmap appIconBmp;

	
	/**
	 * Footer inflated in onCreate and added to the list at most once, when the adapter is first
	 * created.
	 */
	private View listBottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);
		tabHost = getTabHost();
		// Both tab contents are views already in activity_listview; the wait tab stays current
		// until message 1 arrives.
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT).setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_PHOTO).setIndicator(TAB_PHOTO).setContent(R.id.listview));
		photoListView = (ListView) findViewById(R.id.listview);
		// Inflated without a parent so it can later be attached as a list footer.
		listBottomView = getLayoutInflater().inflate(R.layout.menu_listview_bottom, null);
		appIconIV = (ImageView) listBottomView.findViewById(R.id.appIcon);
	    appNameTV = (TextView) listBottomView.findViewById(R.id.appName);
	    appSloganTV = (TextView) listBottomView.findViewById(R.id.appSlogan);
	    downLoadB = (Button) listBottomView.findViewById(R.id.downLoad);
	    tabHost.setCurrentTabByTag(TAB_WAIT);
        // Created on the UI thread, so messages sent from loadData's worker thread are handled
        // here where views may be touched.
        handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initListView();
					tabHost.setCurrentTabByTag(TAB_PHOTO);
					if (photoList.size() == 0) {
						showToast("没有相关数据");
					}

				} else if (msg.what == 2) {
					showToast(reason);
				}
			}
		};

		// The download button only shows a notice toast.
		downLoadB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("正在披星戴月制作中，敬请期待···");
			}
		});
	}
	

	/**
	 * Runs on a worker thread and makes two blocking requests in order: shop app info, then the
	 * menu list. Failures in the first are only printed; failures in the second set reason and
	 * send message 2. Every path ends by sending message 1.
	 */
	private void loadData() {
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("customId", Constants.CUSTOM_ID);
			String result = HttpUtils.getHttpString(Constants.SHOP_APP_URL, params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jo = new JSONObject(result);
			boolean success = jo.getBoolean("success");
			if (success) {
				String detail = jo.getString("object");
				ShopAppData shopAppData = gson.fromJson(detail, ShopAppData.class);
				if (shopAppData != null) {
					appIcon = shopAppData.getAppIcon();
					appName = shopAppData.getAppName();
					appSlogan = shopAppData.getAppSlogan();
					appUrl = shopAppData.getAppUrl();
					// The icon is fetched here, off the UI thread, because getImageBitmap may
					// download it.
					if(!StringUtils.isBlank(appIcon)){
						appIconBmp = getImageBitmap(appIcon);						
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The built-in icon and a placeholder link stand in only for what the server did not give.
		if (appIconBmp == null)
			appIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.shop_app_icon);
		if (StringUtils.isBlank(appUrl))
			appUrl = "test";
		// Items are collected in a local list and the field is replaced only once the list is
		// complete.
		List<ShopInfoListItemData> photoList = new ArrayList<ShopInfoListItemData>();
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("modeId", MODELID);
			String result = HttpUtils.getHttpString(Constants.MENU_LIST_URL, params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jo = new JSONObject(result);
			boolean success = jo.getBoolean("success");
			if (success) {
				String records = jo.getString("records");
				// The TypeToken keeps the generic element type, so Gson builds
				// ShopInfoListItemData objects rather than maps.
				Type listType = new TypeToken<List<ShopInfoListItemData>>() {
				}.getType();
				List<ShopInfoListItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null) {
					photoList.addAll(listVo);
				}
			} else {
				// On an unsuccessful reply the server's reason is shown and the list stays empty;
				// message 1 still follows, which also shows the no-data toast.
				reason = jo.getString("reason");
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			// Any exception, whether network or JSON, replaces the reason with a fixed message.
			reason = "数据请求异常，请稍后再试！";
			handler.sendEmptyMessage(2);
		}
		this.photoList = photoList;
		// Sent on every path, so the waiting tab is always left.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Runs on the UI thread for message 1. Footer fields are set only for non-blank values, so the
	 * layout's own text stays otherwise.
	 */
	private void initListView() {
		if (appIconBmp != null) {
			appIconIV.setImageBitmap(appIconBmp);
		}
		if (!StringUtils.isBlank(appName)) {
			appNameTV.setText(appName);
		}
		if (!StringUtils.isBlank(appSlogan)) {
			appSloganTV.setText(appSlogan);
		}
		// Broadcasts the first item's phone number under the extra "call" with action "CALL".
		if(photoList.size() != 0){
			Intent i = new Intent();
			i.putExtra("call", photoList.get(0).getPhone());
			i.setAction("CALL");
			sendBroadcast(i); 
		}
		imageWidth = tabHost.getWidth();
		// On first build the footer is added before setAdapter, which older ListView versions
		// require, and only when there are items; later calls reuse the adapter with new data.
		if (photoListViewAdapter == null) {
			if (photoList.size() != 0 && !StringUtils.isBlank(appUrl)) {
				photoListView.addFooterView(listBottomView, null, false);
			}
			photoListViewAdapter = new PhotoListViewAdapter(getBaseContext(), photoList, R.layout.photo_listview_item, new int[] { R.id.item_image }, handler, imageWidth);
			photoListView.setAdapter(photoListViewAdapter);
		} else {
			photoListViewAdapter.setData(photoList);
			photoListViewAdapter.notifyDataSetChanged();
		}

		// Listeners are set on each call, replacing the previous ones.
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer was added as not selectable, so clicks arrive only from item rows.
				ShopInfoListItemData item = (ShopInfoListItemData) photoListViewAdapter.getItem(position - listViewBottomAdd);
				Intent i = new Intent(PhotoActivity.this, DetailActivity.class);
				i.putExtra("type", TAB_PHOTO);
				i.putExtra("id", item.getId());
				i.putExtra("title", item.getName());
				i.putExtra("content", item.getDescription());
				i.putExtra("urls", item.getImage());
				i.putExtra("phone", item.getPhone());
				i.putExtra("price", item.getPrice());
				startActivity(i);
			}
		});

		photoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				if (state == SCROLL_STATE_IDLE) {
					// 没有滚动
					if (photoList.size() != 0){
						for (int i = 0; i < photoList.size(); i++) {
							// Keeps rows from three before the first visible one to three after
							// the last. Example: first visible 10 with 5 visible keeps rows 7 to
							// 18 and releases rows 0 to 6 and 19 onward.
							if (i < (listViewFirstVisibleItem - 3) || i > (listViewFirstVisibleItem + listViewVisibleItemCount + 3)) {
								if (!StringUtils.isBlank(photoList.get(i).getImage())) {
									// An item's image field holds "|"-separated names; only the
									// first entry is released here.
									String[] images = photoList.get(i).getImage().split("\\|");
									if (images.length > 0) {
										if (!StringUtils.isBlank(images[0])) {
											photoListViewAdapter.getAsynLoader().releaseBitmapByUrl(images[0]);
										}
									}
								}
							}
						}
					}
				}
			}

			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listViewFirstVisibleItem = firstVisibleItem;
				listViewVisibleItemCount = visibleItemCount;
			}
		});
	}

	/**
	 * Returns a copy 80 pixels wide with the height scaled to match: a 400x300 source gives 80x60.
	 * A non-empty cached file in the temp folder is used before the network.
	 */
	private static Bitmap getImageBitmap(String imageStr) {
		Bitmap bmp = null;
		if (imageStr != null) {
			final String localPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.getImageName(imageStr);
			// A name whose canonical path falls outside the temp folder, for example through "..",
			// is never read from or written to the cache; the image is then downloaded.
			final boolean cacheable = isInsideFolder("/mnt/sdcard/microalbum/temp/", localPath);
			if (cacheable && new File(localPath).exists() && new File(localPath).length() != 0) {
				bmp = ImageUtils.getBitmapWhole(localPath);
				if (bmp != null) {
					float viewWidth = 80;
					float viewHeight = bmp.getHeight() * viewWidth / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, viewWidth, viewHeight);
				}
			} else {
				// On a cache miss the name replaces "#" in the remote address template.
				bmp = HttpUtils.getHttpImageWhole("http://images.example/staticmedia/images/#".replace("#", imageStr));
				// The full-size original is kept so the cache file holds it, while the caller gets
				// the resized copy; the write runs on its own thread.
				final Bitmap savedBmp = bmp;
				if (bmp != null) {
					float viewWidth = 80;
					float viewHeight = bmp.getHeight() * viewWidth / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, viewWidth, viewHeight);
				}
				if (savedBmp != null && cacheable) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.saveBitmap(localPath, savedBmp);
						}
					}).start();
				}
			}
		}
		return bmp;
	}

	private static boolean isInsideFolder(String folder, String path) {
		try {
			// The trailing separator stops a sibling folder whose name starts with "temp" from
			// matching the prefix.
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Requires an active network and mounted external storage; a spinner stays up while a worker
	 * thread downloads and then opens the installer.
	 */
	private void downLoadApp() {
		if(checkNetworkInfo()){
			if(sdCardIsExsit()){
				pBar=new ProgressDialog(this);    
				pBar.setTitle("正在下载");    
				pBar.setMessage("请稍候···");    
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);     
				pBar.show(); 
				new Thread(){
					
					@Override
					public void run() {
						// Takes the URL from its last "/" and appends ".apk": "a/b/shop" gives
						// "/shop.apk".
						String app_name = appUrl.substring(appUrl.lastIndexOf("/"), appUrl.length())+".apk";
						HttpUtils.downLoadApp(appUrl, app_name);
						pBar.cancel();
						install(app_name);
					}
				}.start();
			}else{
				showToast("您没有安装SD卡！");
			}
		}
	}
	
	private void install(String name) {
		Intent notify_Intent = new Intent("android.intent.action.VIEW");
		// The package-archive MIME type lets the system installer open the downloaded file from
		// the temp folder.
		notify_Intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/microalbum/temp/" + name)), "application/vnd.android.package-archive");
		startActivity(notify_Intent);
	}

	// sd卡是否存在
	private boolean sdCardIsExsit() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	// bitmap recycle
	private void BitmapRecycle(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
	// 判断是否有网络
	private boolean checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Shows its own toast when offline, so callers only check the result.
		if (ni == null || !ni.isAvailable()) {
			showToast("您的网络好像有问题哦！");
			return false;
		} else {
			return true;
		}
	}
	// 显示提示信息
	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if initListView ran, hence the null check.
		if (photoListViewAdapter != null) {
			photoListViewAdapter.getAsynLoader().releaseBitmapCache();
		}
		BitmapRecycle(appIconBmp);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while the list is empty: after items load, later resumes do not refetch, but
		// an empty result is retried on each resume.
		if(photoList.size() == 0){
			if(checkNetworkInfo()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				}).start();
			}
		}
	}
	
}
