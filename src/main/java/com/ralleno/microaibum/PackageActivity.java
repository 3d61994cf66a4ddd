/*
 * Shows a list of packages from the server, with a footer that advertises a shop app. onCreate
 * adds two tabs over the same layout: a wait view shown first and the list. It also creates a
 * Handler. On resume, while the list is empty and a network is up, loadData runs on a worker
 * thread. It fetches the shop app details and icon, then the package list, and posts message 1 so
 * initListView fills the footer and list on the main thread, or message 2 to toast the reason
 * text. When scrolling comes to rest, cached thumbnails far from the visible rows are released,
 * and onDestroy frees the loader cache and the icon.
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
import com.ralleno.adapter.PackageListViewAdapter;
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

public class PackageActivity extends TabActivity {

	public static final String TAB_WAIT = "wait";
	public static final String TAB_PACKAGE = "package";

	private PackageListViewAdapter packageListViewAdapter;
	/**
	 * loadData on the worker thread replaces this list whole; initListView, the scroll listener
	 * and onResume read it on the main thread.
	 */
	private List<ShopInfoListItemData> packageList = new ArrayList<ShopInfoListItemData>();
	private TabHost tabHost;
	private ListView packageListView;

	private ImageView appIconIV;
	private TextView appNameTV;
	private TextView appSloganTV;
	private Button downLoadB;

	private String appIcon;
	private String appName;
	private String appSlogan;
	private String appUrl;

	private Bitmap appIconBmp;

	private View listBottomView;
	private Handler handler;
	/**
	 * Width passed to the adapter: the tab host width less 10 dip, computed in initListView.
	 */
	private float imageWidth;

	private int listViewFirstVisibleItem;
	/**
	 * Both visible-range fields are set by onScroll and read when scrolling stops, to choose which
	 * images to release.
	 */
	private int listViewVisibleItemCount;// 可见的条目数
	private ProgressDialog pBar;// 下载软件时的进度框
	/**
	 * Toast text for message 2; it is set before each such message is sent.
	 */
	private String reason;

	/**
	 * Subtracted from the clicked position. It stays 0 and no header view is added, so positions
	 * map one to one onto adapter items.
	 */
	private int listViewBottomAdd = 0;// 列表项位置偏移量

	/**
	 * Sent as siteId in both requests and also as modeId in the list request.
	 */
	public static final int MODELID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统标题
		setContentView(R.layout.activity_listview);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT)
				.setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_PACKAGE).setIndicator(TAB_PACKAGE)
				.setContent(R.id.listview));
		packageListView = (ListView) findViewById(R.id.listview);

		listBottomView = getLayoutInflater().inflate(
				R.layout.menu_listview_bottom, null);
		appIconIV = (ImageView) listBottomView.findViewById(R.id.appIcon);
		appNameTV = (TextView) listBottomView.findViewById(R.id.appName);
		appSloganTV = (TextView) listBottomView.findViewById(R.id.appSlogan);
		downLoadB = (Button) listBottomView.findViewById(R.id.downLoad);

		tabHost.setCurrentTabByTag(TAB_WAIT);
		// what 1 means the data is ready and what 2 means the error text is in reason. The Handler
		// is created on the main thread, so both run there even though loadData posts from a
		// worker.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initListView();
					tabHost.setCurrentTabByTag(TAB_PACKAGE);
					// An empty list still switches to the list tab, and only then shows the toast.
					if (packageList.size() == 0) {
						showToast("没有相关数据");
					}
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

	private void loadData() {
		// Errors in this first request are only printed, so the list request below always runs.
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", MODELID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("customId", Constants.CUSTOM_ID);
			String result = HttpUtils.getHttpString(Constants.SHOP_APP_URL,
					params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			// When success is false, the app fields keep their earlier values.
			if (success) {
				String detail = jsonObject.getString("object");
				ShopAppData shopAppData = gson.fromJson(detail,
						ShopAppData.class);
				if (shopAppData != null) {
					appIcon = shopAppData.getAppIcon();
					appName = shopAppData.getAppName();
					appSlogan = shopAppData.getAppSlogan();
					appUrl = shopAppData.getAppUrl();
					// The icon is fetched through getImageBitmap, which scales it to 80 px wide.
					if (!StringUtils.isBlank(appIcon))
						appIconBmp = getImageBitmap(appIcon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The built-in icon and a placeholder link stand in only for what the server did not give.
		if (appIconBmp == null)
			appIconBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.shop_app_icon);
		// After this appUrl is never blank, so in initListView the footer depends only on whether
		// the list is empty.
		if (StringUtils.isBlank(appUrl))
			appUrl="test";
		// Built in a local list and assigned to the field only at the end, so the main thread
		// never sees a half-filled list.
		List<ShopInfoListItemData> packageList = new ArrayList<ShopInfoListItemData>();
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", MODELID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("modeId", MODELID);
			String result = HttpUtils.getHttpString(Constants.MENU_LIST_URL,
					params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				String records = jsonObject.getString("records");
				Type listType = new TypeToken<List<ShopInfoListItemData>>() {
				}.getType();
				List<ShopInfoListItemData> listVo = gson.fromJson(records,
						listType);
				if (listVo != null) {
					packageList.addAll(listVo);
				}
			} else {
				// On a refused request, message 2 toasts the server's reason and message 1 below
				// still shows the empty list with its own toast.
				reason = jsonObject.getString("reason");
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			// Any exception, including a result that is not JSON, ends here with the generic
			// reason, and the list stays empty.
			reason = "数据请求异常，请稍后再试！";
			handler.sendEmptyMessage(2);
		}
		this.packageList = packageList;
		// Always sent, even after message 2, so the wait tab is always replaced by the list tab.
		handler.sendEmptyMessage(1);
	}

	private void initListView() {
		if (appIconBmp != null)
			appIconIV.setImageBitmap(appIconBmp);
		if (!StringUtils.isBlank(appName))
			appNameTV.setText(appName);
		if (!StringUtils.isBlank(appSlogan))
			appSloganTV.setText(appSlogan);
		// The 10 dip margin is converted to pixels by ImageUtils.dip2px using the stored screen
		// density.
		imageWidth = tabHost.getWidth()
				- ImageUtils.dip2px(Constants.screenDensity, 10.0F);
		// The footer is added only on the first call, before setAdapter. Later loads only swap the
		// adapter's data, so the footer choice is made once.
		if (packageListViewAdapter == null) {
			if (packageList.size() != 0 && !StringUtils.isBlank(appUrl)) {
				// The false flag makes the footer unselectable, so taps on it do not reach the
				// item click listener.
				packageListView.addFooterView(listBottomView, null, false);// 添加底部下载界面
			}
			packageListViewAdapter = new PackageListViewAdapter(
					getBaseContext(), packageList,
					R.layout.package_listview_item, new int[] {
							R.id.item_image, R.id.item_name, R.id.item_price },
					handler, imageWidth);
			packageListView.setAdapter(packageListViewAdapter);
		} else {
			packageListViewAdapter.setData(packageList);// setData后执行notifyDataSetChanged而非notifyDataSetInvalidated
			packageListViewAdapter.notifyDataSetChanged();
		}
		packageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The adapter index is position minus listViewBottomAdd. The item's fields are
					// passed to DetailActivity as extras with type "package".
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 查看详情
						ShopInfoListItemData item = (ShopInfoListItemData) packageListViewAdapter
								.getItem(position - listViewBottomAdd);
						Intent i = new Intent(PackageActivity.this,
								DetailActivity.class);
						i.putExtra("type", "package");
						i.putExtra("id", item.getId());
						i.putExtra("title", item.getName());
						i.putExtra("content", item.getDescription());
						i.putExtra("urls", item.getImage());
						i.putExtra("phone", item.getPhone());
						i.putExtra("price", item.getPrice());
						startActivity(i);
					}
				});
		packageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 屏幕停止滚动时释放可见范围以外的图片
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Keeps a margin of 3 rows on each side of the visible window. With the first
					// visible row at 10 and 5 rows visible, start is 7 and end is 18, and the
					// first image of every row outside 7 to 18 is released.
					if (packageList.size() != 0) {
						int start = listViewFirstVisibleItem - 3;
						int end = listViewFirstVisibleItem
								+ listViewVisibleItemCount + 3;
						for (int i = 0; i < packageList.size(); i++) {
							if (i < start || i > end) {
								if (!StringUtils.isBlank(packageList.get(i)
										.getImage())) {
									// The image field may hold several URLs separated by '|'; only
									// the first is released from the loader.
									String[] images = packageList.get(i)
											.getImage().split("\\|");
									if (images.length > 0
											&& !StringUtils.isBlank(images[0])) {
										packageListViewAdapter
												.getAsynLoader()
												.releaseBitmapByUrl(images[0]);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int arg3) {
				// Stored on every scroll callback so the idle handler knows the current window.
				listViewFirstVisibleItem = firstVisibleItem;
				listViewVisibleItemCount = visibleItemCount;
			}
		});
	}

	/**
	 * Uses the same cache-or-download lookup as the image viewer, but returns the icon scaled to
	 * 80 px wide with its aspect ratio kept. A 200×100 image becomes 80×40.
	 */
	private static Bitmap getImageBitmap(String imageStr) {
		Bitmap bmp = null;
		if (imageStr != null) {
			final String localPath = "/mnt/sdcard/microalbum/temp/"
					+ ImageUtils.getImageName(imageStr);
			if (new File(localPath).exists()
					&& new File(localPath).length() != 0) {
				bmp = ImageUtils.getBitmapWhole(localPath);
				if (bmp != null) {
					float imageScaledWidth = 80;
					float resizeHeight = bmp.getHeight() * imageScaledWidth
							/ bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, imageScaledWidth,
							resizeHeight);
				}
			} else {
				bmp = HttpUtils.getHttpImageWhole("http://pic.photoalbum.example/staticmedia/images/#"
						.replace("#", imageStr));
				// fbmp keeps the full-size download, so the cache file holds the original while
				// the caller gets the scaled copy.
				final Bitmap fbmp = bmp;
				if (bmp != null) {
					float imageScaledWidth = 80;
					float resizeHeight = bmp.getHeight() * imageScaledWidth
							/ bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, imageScaledWidth,
							resizeHeight);
				}
				if (fbmp != null) {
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
	 * Needs a network and mounted external storage. The download and the install then run on a new
	 * thread while a progress dialog shows.
	 */
	private void downLoadApp() {
		if (checkNetworkInfo()) {
			if (sdCardIsExsit()) // 判断手机内有没有SD卡存在
			{
				pBar = new ProgressDialog(this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候···");
				pBar.setProgressStyle(0);
				pBar.show();
				new Thread() {
					public void run() {
						// The file name is the URL from its last '/' onward plus ".apk", so a URL
						// ending in "/shop" gives "/shop.apk", slash included.
						String app_name = appUrl.substring(
								appUrl.lastIndexOf("/"), appUrl.length())+".apk";// app名字
						HttpUtils.downLoadApp(appUrl, app_name);
						pBar.cancel();
						// 下载完成后调用安装
						install(app_name);
					}
				}.start();
			} else {
				showToast("您没有安装SD卡！");
			}
		}
	}

	// 安装应用
	private void install(String name) {
		// Looks for the named file in the temp folder and opens it with the package-archive MIME
		// type, so the system installer handles it.
		Intent notify_Intent = new Intent(Intent.ACTION_VIEW);
		notify_Intent.setDataAndType(Uri.fromFile(new File(
				"/mnt/sdcard/microalbum/temp/" + name)),
				"application/vnd.android.package-archive");
		startActivity(notify_Intent);
	}

	private void BitmapRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private boolean sdCardIsExsit() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private boolean checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Shows its own toast on failure, so callers only need the boolean.
		if (ni == null || !ni.isAvailable()) {
			showToast("您的网络好像有问题哦！");
			return false;
		} else {
			return true;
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
		// The adapter, and with it the loader cache, exists only after the first initListView.
		if (packageListViewAdapter != null)
			packageListViewAdapter.getAsynLoader().releaseBitmapCache();
		BitmapRecycle(appIconBmp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume while the list is empty, so an earlier failure is retried when
		// the user comes back. A list that has loaded is never fetched again.
		if (packageList.size() == 0 && checkNetworkInfo()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}).start();
		}
	}
}
