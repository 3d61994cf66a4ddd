/*
 * Shows a tabbed screen that waits on a placeholder tab, then lists shop activities fetched from
 * the server, with a footer promoting an app. onResume starts loadData on a worker thread whenever
 * the list is empty and a network is up. loadData fills the app fields and a fresh item list, then
 * posts message 1 (or 2 with a reason) to the Handler made in onCreate, so initListView and the
 * toasts run on the UI thread. Item taps open DetailActivity, scrolling frees off-screen images
 * through the adapter's loader, and onDestroy releases that cache and the icon bitmap.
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 活动 
 */
public class ActivityActivity extends TabActivity {
	private TabHost tabHost;

	public static final String TAB_WAIT = "wait";

	public static final String TAB_ACTIVITY = "activity";

	/**
	 * Replaced as a whole by loadData rather than modified, and handed to the adapter; while it is
	 * empty, every onResume starts another load.
	 */
	private List<ShopInfoListItemData> activityList = new ArrayList<ShopInfoListItemData>();

	private ListView activityListView;

	private PhotoListViewAdapter activityListViewAdapter;

	/**
	 * Written by the loading thread just before message 2 is sent; the handler reads it for the
	 * toast.
	 */
	private String reason;

	private Handler handler;
	
	private float imageWidth;
	
	private View listBottomView;
	
	private ImageView appIconIV;
	
	private TextView appNameTV;
	
	private TextView appSloganTV;
	
	private Button downLoadB;
	
	private String appIcon;
	
	private String appName;
	
	private String appSlogan;

	private String appUrl;
	
	/**
	 * Footer icon, either from the server or the built-in drawable; recycled in onDestroy.
	 */
	private Bitmap appIconBmp;
	
	private ProgressDialog pBar;
	
	/**
	 * Updated by onScroll and read when scrolling stops, to decide which item images to release.
	 */
	private int listViewFirstVisibleItem;
	
	private int listViewVisibleItemCount;
	
	/**
	 * Subtracted from the clicked position before the item lookup; the shown code never changes it
	 * from 0, and the footer sits after all items, so positions already match list indexes.
	 */
	private int listViewBottomAdd = 0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listview);
		
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT)
				.setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_ACTIVITY).setIndicator(
				TAB_ACTIVITY).setContent(R.id.listview));
		
		activityListView = (ListView) findViewById(R.id.listview);
		listBottomView = getLayoutInflater().inflate(R.layout.menu_listview_bottom, null);
		appIconIV = (ImageView) listBottomView.findViewById(R.id.appIcon);
		appNameTV = (TextView) listBottomView.findViewById(R.id.appName);
		appSloganTV = (TextView) listBottomView.findViewById(R.id.appSlogan);
		downLoadB = (Button) listBottomView.findViewById(R.id.downLoad);

		// Start on the wait tab; the handler switches to the list tab once loading finishes.
		tabHost.setCurrentTabByTag(TAB_WAIT);

		// Created on the UI thread, so messages posted from the loading thread run here: 1 shows
		// the list, 2 toasts the reason.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// loadData always sends message 1 at its end, even after a failure, so an empty
				// list still lands on the list tab with a no-data toast.
				if (msg.what == 1) {
					initListView();
					tabHost.setCurrentTabByTag(TAB_ACTIVITY);
					if (activityList.size() == 0)
						showToast("没有相关数据");
				} else if (msg.what == 2) {
					showToast(reason);
				}
			}
		};
		
		downLoadB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("正在披星戴月制作中，敬请期待···");
			}
		});
	}

	/**
	 * 远程访问API获取数据，并保持在页面全局变量
	 */
	private void loadData() {
		
		// First request, for the app promoted in the footer; any failure here is only logged,
		// leaving the fields unset so the fallbacks below apply.
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("customId", Constants.CUSTOM_ID);

			String result = HttpUtils.getHttpString(Constants.SHOP_APP_URL,
					params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jsonObj = new JSONObject(result);
			boolean isSuccess = jsonObj.getBoolean("success");
			if (isSuccess) {
				String json = jsonObj.getString("object");
				ShopAppData data = gson.fromJson(json, ShopAppData.class);
				if(data != null){
					appIcon = data.getAppIcon();
					appName = data.getAppName();
					appSlogan = data.getAppSlogan();
					appUrl = data.getAppUrl();
					
					// Only a non-blank icon name triggers the cache-or-download lookup.
					if(!StringUtils.isBlank(appIcon))
						appIconBmp = getImageBitmap(appIcon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The built-in icon and a placeholder link stand in only for what the server did not give.
		if (appIconBmp == null)
			appIconBmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.shop_app_icon);
		if (StringUtils.isBlank(appUrl))
			appUrl = "test";

		// Filled as a local list and assigned to the field only after both requests are done.
		List<ShopInfoListItemData> activityList = new ArrayList<ShopInfoListItemData>();

		// Second request, for the items of mode MODELID, read from the records array with a
		// TypeToken so Gson builds a typed List.
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("modeId", MODELID);

			String result = HttpUtils.getHttpString(Constants.MENU_LIST_URL,
					params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jsonObj = new JSONObject(result);
			boolean isSuccess = jsonObj.getBoolean("success");
			if (isSuccess) {
				String json = jsonObj.getString("records");
				Type type = new TypeToken<List<ShopInfoListItemData>>() {
				}.getType();
				List<ShopInfoListItemData> vos = gson.fromJson(json, type);
				if (vos != null)
					activityList.addAll(vos);
			} else {
				// On a server-reported failure the reason is toasted, and message 1 below still
				// follows with an empty list.
				reason = jsonObj.getString("reason");
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			// Any exception, such as a network or JSON error, gives a fixed message instead of the
			// server's reason.
			reason = "数据请求异常，请稍后再试！";
			handler.sendEmptyMessage(2);
		}

		this.activityList = activityList;
		handler.sendEmptyMessage(1);
	}

	private void initListView() {
		if(appIconBmp != null)
			appIconIV.setImageBitmap(appIconBmp);
		if(!StringUtils.isBlank(appName))
			appNameTV.setText(appName);
		if(!StringUtils.isBlank(appSlogan))
			appSloganTV.setText(appSlogan);
		
        imageWidth = tabHost.getWidth();
		if (activityListViewAdapter == null) {
			// The footer is added once, before the adapter is set, and is not selectable; because
			// loadData always leaves appUrl non-blank, in practice the item count alone decides.
			if((activityList.size() != 0) && !StringUtils.isBlank(appUrl)){
				activityListView.addFooterView(listBottomView, null, false);
			} 
			
			activityListViewAdapter = new PhotoListViewAdapter(
					getBaseContext(), activityList,
					R.layout.photo_listview_item, new int[] { R.id.item_image },
					handler,imageWidth);

			activityListView.setAdapter(activityListViewAdapter);
		} else {
			// Later loads give the existing adapter the new list; the footer choice made on the
			// first load stays.
			activityListViewAdapter.setData(activityList);
			activityListViewAdapter.notifyDataSetChanged();
		}


		activityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// position counts rows from the top of the list, so with listViewBottomAdd
						// at 0 it maps straight to the item index.
						ShopInfoListItemData vo = (ShopInfoListItemData) activityListViewAdapter.getItem(position-listViewBottomAdd);

						Intent i = new Intent(ActivityActivity.this,
								DetailActivity.class);
						i.putExtra("type", TAB_ACTIVITY);
						i.putExtra("id", vo.getId());
						i.putExtra("title", vo.getName());
						i.putExtra("content", vo.getDescription());
						i.putExtra("urls", vo.getImage());
						i.putExtra("phone", vo.getPhone());
						i.putExtra("price",vo.getPrice());
						startActivity(i);
					}
				});

		
		activityListView
		.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// when scrolling stops, release images of items far outside the visible range
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&activityList.size()!=0) { 
					for (int i = 0; i <activityList.size(); i++) {
						// Keeps a margin of three rows on each side: with first visible 10 and 5
						// visible, items 0 to 6 and 19 onward are released.
						if (i< listViewFirstVisibleItem - 3 || i>listViewFirstVisibleItem+listViewVisibleItemCount+3) {
							if (StringUtils.isBlank(activityList.get(i).getImage())) continue;
							// image holds pipe-separated URLs, split with an escaped pipe because
							// split takes a regex; only the first URL is released.
							String[] imageUrls = activityList.get(i).getImage().split("\\|");
							if(imageUrls.length <= 0) continue;
							if(StringUtils.isBlank(imageUrls[0])) continue;
							activityListViewAdapter.getAsynLoader().releaseBitmapByUrl(imageUrls[0]);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listViewFirstVisibleItem = firstVisibleItem;
				listViewVisibleItemCount = visibleItemCount;
			}
		});
	}
	
	/**
	 * Reads the image from the local temp folder if a non-empty copy is there, otherwise downloads
	 * it; either way it asks ImageUtils for width 80 with the aspect ratio kept, e.g. 200x100
	 * gives h = 80*100/200 = 40.
	 */
	private static Bitmap getImageBitmap(String imageStr) {
		Bitmap bmp = null;
		if (imageStr != null) {
			final String localPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.getImageName(imageStr);
			if ((new File(localPath)).exists()&& (new File(localPath)).length()!=0) {
				bmp = ImageUtils.getBitmapWhole(localPath);
				if (bmp != null) {
					float w = 80;
					float h = w * bmp.getHeight() / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, w, h);
				}
			} else {
				String url = "http://pic.example/staticmedia/images/#"
						.replace("#", imageStr);
				bmp = HttpUtils.getHttpImageWhole(url);
				// Keeps the full-size download, since bmp is replaced by the scaled copy, so the
				// disk copy holds the original.
				final Bitmap savedBmp = bmp;
				if (bmp != null) {
					float w = 80;
					float h = w * bmp.getHeight() / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, w, h);
				}
				if (savedBmp!=null) {
					// Saving runs on its own thread so the caller gets the bitmap without waiting
					// for the write.
					new Thread(new Runnable() {
						public void run() {
							FileUtils.saveBitmap(localPath, savedBmp);
						}
					}).start();
				}
			}
		}
		return bmp;
	}
	
	/**
	 * Needs a network and mounted external storage; otherwise it shows a toast, and
	 * checkNetworkInfo shows its own.
	 */
	private void downLoadApp(){
		if(checkNetworkInfo()){
			if (sdCardIsExsit()) {
				pBar = new ProgressDialog(this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候···");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.show();
				new Thread() {
					public void run() {
						// The name is the URL's last segment with its leading slash plus .apk,
						// e.g. .../apps/shop gives /shop.apk; install builds its path from the
						// temp folder plus this name.
						String app_name = appUrl.substring(appUrl.lastIndexOf("/"), appUrl.length()) + ".apk";
						HttpUtils.downLoadApp(appUrl, app_name);
						// The dialog is closed once the download call returns, and then the
						// installer is started.
						pBar.cancel();
						install(app_name);
					}
				}.start();
			} else {
				showToast("您没有安装SD卡！");
			}
		}
	}
	
	/**
	 * Skips null and already recycled bitmaps, so calling it twice on the same bitmap does nothing
	 * the second time.
	 */
	private void BitmapRecycle(Bitmap bitmap){
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	/**
	 * Hands the APK file to the system through a VIEW intent with the package-archive MIME type,
	 * which opens the package installer.
	 */
	private void install(String name) {
		Intent notify_Intent = new Intent("android.intent.action.VIEW");
		notify_Intent.setDataAndType(Uri.fromFile(new File(
				"/mnt/sdcard/microalbum/temp/" + name)),
				"application/vnd.android.package-archive");
		startActivity(notify_Intent);
	}

	private boolean sdCardIsExsit() {
		return android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Also toasts when no active network is available, so callers need not report it themselves.
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conMan.getActiveNetworkInfo();
		if (network != null && network.isAvailable()) {
			return true;
		} else {
			showToast("您的网络好像有问题哦！");
			return false;
		}
	}


	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if a load has finished; its loader's cached bitmaps are then
		// freed along with the footer icon.
		if(activityListViewAdapter!=null)
			activityListViewAdapter.getAsynLoader().releaseBitmapCache();
		BitmapRecycle(appIconBmp);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Each load runs on a new thread because loadData makes blocking network calls.
		if ((activityList.size() == 0)&&checkNetworkInfo()) {
			new Thread(new Runnable() {
				public void run() {
					loadData();
				}
			}).start();
		}
	}

	/**
	 * Sent as modeId in the item-list request.
	 */
	public static final int MODELID = 2;

}
