/*
 * Shows an album as a scrolling image list inside a two-tab host. It starts on a waiting tab while
 * a background thread posts device and app identifiers, parses the JSON reply and splits its
 * pipe-separated image string into paths. Every cross-thread and menu event funnels through one
 * Handler keyed on message codes. Code 100 builds or refreshes the list and switches tabs, 200
 * toasts a failure, 0 to 3 line up with the four radial-menu icons, and 400 to 600 report share
 * results. At startup a QR code with a centred icon is written to a temp file, which the share
 * grid uses and onDestroy deletes.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralleno.adapter.AlbumListViewAdapter;
import com.ralleno.adapter.ShareGridAdapter;
import com.ralleno.ctrl.MyGridView;
import com.ralleno.lib.share.ShareLibs;
import com.ralleno.models.AlbumListData;
import com.ralleno.models.Constants;
import com.ralleno.models.ShareGridItemData;
import com.ralleno.pathbutton.PathButtonUtil;
import com.ralleno.pathbutton.composerLayout;
import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 相册页面
 */
@SuppressWarnings("deprecation")
public class AlbumActivity extends TabActivity implements WeiboActionListener {

	public static final String TAB_WAIT = "wait";
	public static final String TAB_ALBUM = "album";

	/**
	 * Replaced wholesale by loadData rather than mutated in place, so initView must hand the new
	 * list to the adapter.
	 */
	private List<String> albumList = new ArrayList<String>();// 图片列表路径
	private AlbumListViewAdapter albumListViewAdapter;// 图片listview适配器
	private ListView albumListView;// 图片listview
	private View listTopView, listBottomView;// 图片listview头和尾
	private LinearLayout shareLL;// 分享布局
	private Button shareCloseB;// 分享层关闭按钮
	private MyGridView gridView;// 网格
	private List<ShareGridItemData> dataSrc = new ArrayList<ShareGridItemData>();// 分享GRID数据列表
	private ShareGridAdapter gridadapter;// 分享GRID的适配器
	/**
	 * Set to the full screen width in initView and passed to the adapter for image sizing.
	 */
	private float imageWidth;// 图片默认宽度
	/**
	 * Both window values are written by onScroll and read by the idle-scroll cache trim; the first
	 * is also read by the play action, which subtracts one for the header row.
	 */
	private int listViewFirstVisibleItem;// 图片listview可见第一条
	private int listViewVisibleItemCount;// 图片listview可见条数
	private Handler handler;// 网络数据请求回调方法,主要执行机构
	/**
	 * Written just before message 200 is sent, which reads it; holds the server's reason or a
	 * fixed text after an exception.
	 */
	private String reason;// 网络回调失败原因提示
	private int id;// 相册id
	/**
	 * The raw pipe-separated string from the server, forwarded whole as the urls extra to the
	 * image viewer.
	 */
	private String imageUrl;// 图片地址
	private String shareContent;// 分享内容
	/**
	 * Stays null if createImage returns early or throws before naming the file.
	 */
	private String sharePicPath;// 分享图片二维码
	private TabHost tabHost;// tabActivity

	// 多级菜单
	private int[] mImgResId = { R.drawable.album_play_icon,
			R.drawable.album_share_icon, R.drawable.album_menu_icon,
			R.drawable.album_about_icon };// 菜单图标数组

	private RelativeLayout mParentLayout = null;
	private composerLayout mMultiLayout = null;// 多级菜单

	/**
	 * Both instances get this activity as listener, so share outcomes arrive in onCancel,
	 * onComplete and onError.
	 */
	private AbstractWeibo mSinaWeibo = null;// 新浪微博
	private AbstractWeibo mTecentWeibo = null;// 腾讯微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);

		mSinaWeibo = AbstractWeibo.getWeibo(this, "SinaWeibo");
		mTecentWeibo = AbstractWeibo.getWeibo(this, "TencentWeibo");
		mSinaWeibo.setWeiboActionListener(this);
		mTecentWeibo.setWeiboActionListener(this);

		// The wait tab shows R.id.wait until message 100 selects the album tab, which holds the
		// list and the radial menu.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT)
				.setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_ALBUM).setIndicator(TAB_ALBUM)
				.setContent(R.id.contentRL));

		mParentLayout = (RelativeLayout) this.findViewById(R.id.contentRL);

		albumListView = (ListView) findViewById(R.id.listview);
		// Header and footer are inflated here but attached only in initView, and only when the
		// list is non-empty.
		listTopView = getLayoutInflater().inflate(
				R.layout.album_listview_top, null);
		listBottomView = getLayoutInflater().inflate(
				R.layout.album_listview_bottom, null);

		shareLL = (LinearLayout) findViewById(R.id.shareLL);
		shareCloseB = (Button) findViewById(R.id.closeButton);
		gridView = (MyGridView) findViewById(R.id.shareGrid);

		shareCloseB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation animation = AnimationUtils.loadAnimation(
						AlbumActivity.this, R.anim.push_down_out);
				shareLL.setAnimation(animation);
				shareLL.setVisibility(View.GONE);
			}
		});

		// 拦截分享层的点击
		shareLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Share text and QR content carry the same download link; createImage must run now because
		// the first, second and QR items read sharePicPath.
		shareContent = "我正在使用微相册，你也赶紧加入吧！下载地址：http://203.0.113.1:8080/clientServer/mobile/application/1/1";
		createImage("http://203.0.113.1:8080/clientServer/mobile/application/1/1");

		// Grid order follows the addItem calls: two weibo entries, SMS, mail, QR, then the system
		// chooser.
		dataSrc.clear();
		// GRID第一个数据
		OnClickListener listener_sina = new OnClickListener() {
			public void onClick(View v) {

				// Loads the saved QR file as a preview bitmap and passes both text and file path
				// to the dialog for the bound weibo instance.
				ShareLibs.showShareDialog("分享到新浪微博",
						ImageUtils.getBitmapWhole(sharePicPath), true,
						AlbumActivity.this, shareContent, sharePicPath,
						mSinaWeibo);
			}
		};
		addItem(R.drawable.share_sina, "新浪微博", listener_sina);

		// GRID第二个数据
		OnClickListener listener_qq = new OnClickListener() {
			public void onClick(View v) {
				ShareLibs.showShareDialog("分享到腾讯微博",
						ImageUtils.getBitmapWhole(sharePicPath), true,
						AlbumActivity.this, shareContent, sharePicPath,
						mTecentWeibo);
			}
		};
		addItem(R.drawable.share_qq, "腾讯微博", listener_qq);// 添加item

		// GRID第三个数据
		OnClickListener listener_message = new OnClickListener() {
			public void onClick(View v) {
				// An smsto: URI with no recipient opens the SMS app with only the body filled in.
				Uri smsToUri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
				it.putExtra("sms_body", shareContent);
				startActivity(it);
			}
		};
		addItem(R.drawable.share_message, "短信", listener_message);// 添加item

		// GRID第四个数据
		OnClickListener listener_mail = new OnClickListener() {
			public void onClick(View v) {
				// An empty mailto: leaves the recipient for the user; the subject comes from
				// alias_name and the body is the share text.
				Uri emailUri = Uri.parse("mailto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, emailUri);
				it.putExtra(Intent.EXTRA_EMAIL, "");
				it.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
						R.string.alias_name));
				it.putExtra(Intent.EXTRA_TEXT, shareContent);
				startActivity(it);
			}
		};
		addItem(R.drawable.share_mail, "邮件", listener_mail);// 添加item

		// GRID第五个数据
		OnClickListener listener_qr = new OnClickListener() {
			public void onClick(View v) {

				Intent iDesc = new Intent(AlbumActivity.this,
						ShareQrActivity.class);
				// Only the file path is passed; the target activity loads the image itself.
				iDesc.putExtra("imageUri", sharePicPath);
				startActivity(iDesc);
			}
		};
		addItem(R.drawable.share_qr, "二维码", listener_qr);// 添加item

		// GRID其它个数据
		OnClickListener listener_other = new OnClickListener() {
			public void onClick(View v) {
				// 创建分享Intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Plain text only, so the chooser path shares the link without the QR image.
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.common_name));
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				// 设置分享列表的标题，并且每次都显示分享列表
				startActivity(Intent.createChooser(intent, "请选择"));
			}
		};
		addItem(R.drawable.share_other, "其它", listener_other);// 添加item

		// Created after all six items are added so the adapter sees the full list.
		gridadapter = new ShareGridAdapter(this.getApplicationContext(),
				dataSrc);
		gridView.setAdapter(gridadapter);

		// Built on the UI thread, so handleMessage runs there even when loadData sends from its
		// worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:// 加载相册界面
					initView();
					tabHost.setCurrentTabByTag(TAB_ALBUM);
					// With no images, a toast is shown and the radial menu hidden, leaving only
					// the empty list.
					if (albumList.size() == 0) {
						showToast("没有相关数据");
						mMultiLayout.setVisibility(View.GONE);
					}
					break;
				case 200:// 网络请求失败提示
					showToast(reason);
					break;
				case 0:
					// 图片轮播
					Intent intent = new Intent(AlbumActivity.this,
							ImagesShowActivity.class);
					// Subtracts one to skip the header row and clamps at 0: first visible 0 (the
					// header) opens image 0, first visible 3 opens image 2.
					intent.putExtra("currentposition",
							Math.max(listViewFirstVisibleItem - 1, 0));
					intent.putExtra("urls", imageUrl);
					intent.putExtra("type", "play");
					startActivity(intent);
					break;
				case 1:
					// 分享
					Animation animation = AnimationUtils.loadAnimation(
							AlbumActivity.this, R.anim.push_down_in);
					shareLL.setAnimation(animation);
					shareLL.setVisibility(View.VISIBLE);
					break;
				case 2:
					// 设置
					Intent iMenu = new Intent(AlbumActivity.this,
							MenuHostActivity.class);
					startActivity(iMenu);
					break;
				case 3:
					// 关于
					Intent iAbout = new Intent(AlbumActivity.this,
							AboutActivity.class);
					startActivity(iAbout);
					break;
				case 400:
					// 分享取消
					showToast("分享取消");
					break;

				case 500:
					// 分享成功
					showToast("分享成功");
					break;
				case 600:
					// 分享出错
					showToast("分享出错");
					break;
				}
			}
		};

		// Half the screen width, e.g. 240 on a 480-pixel-wide screen.
		int radius = Constants.screenWidth / 2;// 半径
		mMultiLayout = new composerLayout(this);
		// Added to contentRL, so the menu appears only on the album tab.
		mParentLayout.addView(mMultiLayout);
		mMultiLayout.init(mImgResId, R.drawable.main_button_bg,
				R.drawable.main_button, PathButtonUtil.RIGHTBOTTOM, radius, 500,
				Constants.screenHeight, Constants.screenWidth, handler);

		tabHost.setCurrentTabByTag(TAB_WAIT);

		// 判断网络是否正常

		// 根据IMEI查询相册数据
		if (checkNetworkInfo() == true) {
			// The HTTP call blocks, so it runs on a plain thread; loadData posts 100 itself when
			// finished.
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}).start();

		} else {
			// Message 100 still leaves the wait screen and shows the empty-list toast;
			// checkNetworkInfo has already shown its own network toast.
			handler.sendEmptyMessage(100);// 没有网也切换出等待界面
		}

	}

	/**
	 * 加载相册界面数据
	 */
	private void loadData() {

		// Results collect in a local list that replaces the field in one assignment at the end; on
		// any failure it stays empty.
		List<String> albumList = new ArrayList<String>();
		try {

			// Request body is a JSON object of site, app and custom ids plus the device IMEI as
			// token.
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("customId", Constants.CUSTOM_ID);
			params.put("token", Constants.IMEI);

			String result = HttpUtils.getHttpString(
					"http://203.0.113.1:8080/clientServer/mobile/album/image",
					params.toString());
			Log.i("PARAMS_TAG", params.toString());
			Log.i("RESULT_TAG", result);

			Gson gson = new Gson();
			JSONObject object = new JSONObject(result);
			// A missing success key throws JSONException, which lands in the catch block like a
			// network failure.
			boolean success = object.getBoolean("success");

			if (success) {

				// The object key holds a nested JSON string that Gson maps onto AlbumListData.
				String detail = object.getString("object");
				AlbumListData albumData = gson.fromJson(detail,
						AlbumListData.class);
				if (albumData != null) {
					id = albumData.getId();
					imageUrl = albumData.getImage();

					if (!StringUtils.isBlank(imageUrl)) {
						// Splits on a literal pipe: "a.jpg|b.jpg" gives two entries and "a||b"
						// keeps an empty middle entry, which the cache trim skips via isBlank.
						String[] images = imageUrl.split("\\|");

						for (int i = 0; i < images.length; i++) {
							albumList.add(images[i]);
						}
					}
				}
			} else {
				// After 200 is sent, execution still reaches the end and sends 100, so the reason
				// toast is followed by the empty album view.
				reason = object.getString("reason");
				handler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reason = "数据请求异常，请稍后再试！";
			handler.sendEmptyMessage(200);
		}
		this.albumList = albumList;
		handler.sendEmptyMessage(100);

	}

	/**
	 * 加载相册界面
	 */
	private void initView() {

		// The first call creates the adapter; later calls only swap data and notify.
		if (albumListViewAdapter == null) {
			if (albumList.size() != 0) {
				// The false argument makes header and footer unselectable; they are added before
				// setAdapter, as older ListView versions require.
				albumListView.addHeaderView(listTopView, null, false);
				albumListView.addFooterView(listBottomView, null, false);
			}

			imageWidth = Constants.screenWidth;
			albumListViewAdapter = new AlbumListViewAdapter(getBaseContext(),
					albumList, R.layout.photo_listview_item,
					new int[] { R.id.item_image }, handler, imageWidth);
			albumListView.setAdapter(albumListViewAdapter);
		} else {
			albumListViewAdapter.setData(albumList);
			albumListViewAdapter.notifyDataSetChanged();
		}

		albumListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入图片轮播浏览页面
				Intent intent = new Intent(AlbumActivity.this,
						ImagesShowActivity.class);
				// The position counts the header row, so subtracting one yields the index into
				// albumList.
				intent.putExtra("currentposition", position - 1);
				intent.putExtra("urls", imageUrl);
				startActivity(intent);

			}
		});

		albumListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动停止释放缓存
				if (scrollState == SCROLL_STATE_IDLE) {
					if (albumList.size() == 0) {
						return;
					}
					for (int i = 0; i < albumList.size(); i++) {
						if (i < listViewFirstVisibleItem - 3
								|| i > listViewFirstVisibleItem
										+ listViewVisibleItemCount + 3) {// 控制缓存条数
							if (!StringUtils.isBlank(albumList.get(i))) {
								albumListViewAdapter.getAsynLoader()
										.releaseBitmapByUrl(
												albumList.get(i));
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records the window; the release work waits for the idle state.
				listViewFirstVisibleItem = firstVisibleItem;
				listViewVisibleItemCount = visibleItemCount;
			}
		});

	}

	/**
	 * 生成二维码方法
	 * 
	 * @param imageUrl
	 *            二维码内容
	 */
	private void createImage(String imageUrl) {

		try {

			// Null or empty content returns at once, leaving sharePicPath null and writing no
			// file.
			if (imageUrl == null || "".equals(imageUrl)
					|| imageUrl.length() < 1) {
				return;
			}

			// 计算实际尺寸
			int QR_WIDTH = Constants.screenWidth - ImageUtils
					.dip2px(Constants.screenDensity, 20.0f);
			// The code is square: both sides are the screen width less 20dp converted to pixels.
			int QR_HEIGHT = Constants.screenWidth - ImageUtils
					.dip2px(Constants.screenDensity, 20.0f);

			// 二维码配置
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// High error correction lets the code stay readable after its middle is blanked for
			// the icon.
			hints.put(EncodeHintType.ERROR_CORRECTION, "H");

			// 生成二维码矩阵信息
			BitMatrix matrix = new QRCodeWriter().encode(imageUrl,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// 获取缩略图位图对象
			Bitmap[] mBitmap = new Bitmap[2];
			// Slot 1 holds the icon and slot 0 later the QR bitmap; combineBitmaps receives both
			// with the icon offset.
			mBitmap[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon);

			// 处理缩略图
			float zoom = 80;
			// Scales the icon to 80 pixels wide keeping its ratio: a 120x90 icon becomes 80x60.
			if (mBitmap[1] != null) {
				// 按比例计算高度
				float Height = (zoom * mBitmap[1].getHeight())
						/ mBitmap[1].getWidth();
				mBitmap[1] = ImageUtils.resizeImagertBit(mBitmap[1], zoom,
						Height);
			}

			// 获取缩略图的宽度和高度
			int mWidth = mBitmap[1].getWidth();
			int mHeight = mBitmap[1].getHeight();

			// 取得Logo的开始坐标,中心点
			int x = QR_WIDTH / 2 - mWidth / 2;
			int y = QR_HEIGHT / 2 - mHeight / 2;

			// 循环生成二维码的位图矩阵信息
			for (int row = 0; row < QR_HEIGHT; row++) {
				for (int column = 0; column < QR_WIDTH; column++) {
					// 保证二维码矩阵中间部分大小等于缩略图大小空白，防止中间图与二维码图重合
					if (column > x && column < x + mWidth && row > y
							&& row < y + mHeight) {
						// 直接跳过此点
					} else {
						// 获取二维码矩阵某点是黑色，则将此点加入到像素信息数据中
						if (matrix.get(column, row)) {
							// Row-major index: row times width plus column, matching the stride
							// given to setPixels.
							pixels[row * QR_WIDTH + column] = 0xff000000;
						}
					}
				}
			}

			Bitmap pin = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Config.ARGB_8888);

			// 给位图数字赋值
			pin.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			mBitmap[0] = pin;

			// The file name comes from ImageUtils under a fixed temp directory on external
			// storage; onDestroy removes the file.
			sharePicPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.setPhotoFileName();
			
			Bitmap qrcodeBitmap = ImageUtils.combineBitmaps(mBitmap, x, y);
			FileUtils.saveQrBitmap(sharePicPath, qrcodeBitmap);

		} catch (Exception e) {
			// Any failure leaves no QR file, and the share items that read sharePicPath get
			// whatever value it holds.
			e.printStackTrace();
		}

	}

	/**
	 * 添加分享GRID内容方法
	 * 
	 * @param imageId
	 *            图片ID
	 * @param name
	 *            文本名称
	 * @param listener
	 *            点击回调
	 */
	private void addItem(int imageId, String name, OnClickListener listener) {
		// Each call appends one item, so call order is the grid order.
		ShareGridItemData data = new ShareGridItemData();
		data.setItemId(imageId);
		data.setItemName(name);
		data.setListener(listener);
		dataSrc.add(data);
	}

	@Override
	public void onBackPressed() {
		// Only the positive button finishes the activity; the negative button just closes the
		// dialog.
		new AlertDialog.Builder(AlbumActivity.this)
				.setTitle("确认退出客户端吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlbumActivity.this.finish();
							}
						}).setNegativeButton("取消", null).create().show();
		Intent intent = new Intent();
		// Runs on every back press, before the user answers the dialog.
		setResult(Activity.RESULT_CANCELED, intent);// data为Intent对象
	}

	// 检测当前是否有可用网络
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo ni = conMan.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()) {
			return true;
		}

		showToast("您的网络好像有问题哦！");
		return false;

	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the temp QR file created at startup.
			File file = new File(sharePicPath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (albumListViewAdapter != null) {
			// Frees every cached bitmap, not just the off-screen ones trimmed during scrolling.
			albumListViewAdapter.getAsynLoader().releaseBitmapCache();
		}
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		// Share outcomes go through the handler so their toasts are shown from the UI thread: 400
		// cancel, 500 success, 600 error.
		handler.sendEmptyMessage(400);
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		handler.sendEmptyMessage(500);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		handler.sendEmptyMessage(600);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
