/*
 * Shows a list of images full screen one at a time and, in play mode, runs them as a timed
 * slideshow with background music and shake-selected transitions, plus a share panel. A worker
 * thread splits the '|'-separated names from the intent, fetches the first bitmap and posts
 * message 1, and the handler then shows it and may start a Timer. On each tick the timer thread
 * posts message 3, the main thread swaps the two stacked ImageViews and advances currentposition,
 * and the timer thread then prefetches the next bitmap into the hidden view. currentposition,
 * topBmp and bottomBmp are shared by both threads, and the swapped semaphore orders their use.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralleno.adapter.ShareGridAdapter;
import com.ralleno.ctrl.AudioService;
import com.ralleno.ctrl.AudioService.AudioBinder;
import com.ralleno.ctrl.MyGridView;
import com.ralleno.ctrl.Rotate3dAnimation;
import com.ralleno.ctrl.ShakeDetector;
import com.ralleno.ctrl.ShakeDetector.OnShakeListener;
import com.ralleno.lib.share.ShareLibs;
import com.ralleno.models.Constants;
import com.ralleno.models.ShareGridItemData;
import com.ralleno.utils.FileUtils;
import com.ralleno.utils.HttpUtils;
import com.ralleno.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;

/**
 * 摇动改变照片
 * 
 */
public class ImagesShowActivity extends Activity implements WeiboActionListener {
	/**
	 * Container rotated as a whole by applyRotation and SwapViews.
	 */
	private FrameLayout mContainer;
	/**
	 * Started in onResume, stopped in onPause and onDestroy, and stopped for one second after each
	 * counted shake.
	 */
	private ShakeDetector mShakeDetector;
	private Vibrator vibrator;

	/**
	 * Two stacked views; the slideshow alternates which of them is VISIBLE, hiding one as it shows
	 * the other.
	 */
	private ImageView imageViewTop;
	private ImageView imageViewBottom;
	private Button shareB, playB;
	/**
	 * Panel holding the play and share buttons; hidden while a slideshow runs and shown again by
	 * tapping the image.
	 */
	private LinearLayout opLL;
	private LinearLayout shareLL;
	private Button shareCloseB;
	private MyGridView gridView;

	/**
	 * Intent for AudioService, used to start, bind and finally stop the music service.
	 */
	private Intent audioIntent;
	/**
	 * Created in onCreate on the main thread, so every message and posted Runnable runs there;
	 * codes 1 to 3 drive loading, shake re-arming and swaps, and 400, 500 and 600 report share
	 * results.
	 */
	private Handler handler;
	/**
	 * Set by conn when the service connects and cleared when it disconnects, so it is null until
	 * binding completes.
	 */
	private AudioService audioService;

	/**
	 * Replaced as a whole by loadData; until then it is empty, which makes getNextImagesUrl return
	 * an empty string.
	 */
	private List<String> image_list = new ArrayList<String>();
	/**
	 * Share grid entries, in the order addItem appends them.
	 */
	private List<ShareGridItemData> dataSrc = new ArrayList<ShareGridItemData>();

	private ShareGridAdapter gridadapter;

	/**
	 * Text sent by every share channel.
	 */
	private String shareContent;
	/**
	 * Path of the QR image written by createImage; stays null if createImage returns early, and
	 * onDestroy deletes the file.
	 */
	private String sharePicPath;

	/**
	 * Count of shakes; index % 7 picks the transition for the next swap, so each shake moves to
	 * the next pair, e.g. index 9 gives case 2.
	 */
	private int index = 0;
	/**
	 * Shakes are counted only while true; it starts true and is cleared when an image is tapped.
	 */
	private boolean animationIsRun = true;
	/**
	 * Only the length, seven, is read: it matches the number of transition cases in message 3.
	 */
	private int[] animations = { 0, 1, 2, 3, 4, 5, 6 };
	private Animation animation_in, animation_out;
	/**
	 * isTopShow and isBottomShow record which view to bring back on the first tick. isPlayed,
	 * set when a slideshow starts, lets the next image click step the position back once.
	 */
	private boolean isTopShow = false, isBottomShow = false, isPlayed = false;
	/** Set once bindService has been called, so onDestroy unbinds. */
	private boolean isBound = false;
	/**
	 * Index into image_list, taken modulo its size; each swap adds one, so while playing it points
	 * one past the image on screen.
	 */
	private int currentposition;
	/** Released by each swap (message 3), so the timer thread reads the views only after it. */
	private final Semaphore swapped = new Semaphore(0);
	/**
	 * A cancelled Timer cannot schedule again, so each start creates a new Timer and task and
	 * image taps cancel both.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * The timer thread writes the hidden view's URL and bitmap; the swap in message 3 reads the
	 * bitmap it brings on screen.
	 */
	private String topUrl, bottomUrl;
	private Bitmap topBmp,bottomBmp;

	/**
	 * Raw extras: urls is the '|'-separated image list, and type "play" starts the slideshow as
	 * soon as the first image loads.
	 */
	private String urls, type;

	/**
	 * Wires views, share channels, shake and click handlers and the handler, then loads images on
	 * a worker thread; handler is assigned before that thread starts because loadData posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_images_show);
		
		// Both Weibo clients report share results back through this activity's onCancel,
		// onComplete and onError.
		mSinaWeibo = AbstractWeibo.getWeibo(this, "SinaWeibo");
		mTecentWeibo = AbstractWeibo.getWeibo(this, "TencentWeibo");
		mSinaWeibo.setWeiboActionListener(this);
		mTecentWeibo.setWeiboActionListener(this);
		
		mContainer = (FrameLayout) findViewById(R.id.container);
		imageViewTop = (ImageView) findViewById(R.id.pictureTop);
		imageViewBottom = (ImageView) findViewById(R.id.pictureBottom);
		opLL = (LinearLayout) findViewById(R.id.opLL);
		playB = (Button) findViewById(R.id.playB);
		shareB = (Button) findViewById(R.id.shareB);
		shareLL = (LinearLayout) findViewById(R.id.shareLL);
		shareCloseB = (Button) findViewById(R.id.closeButton);
		gridView = (MyGridView) findViewById(R.id.shareGrid);

		shareContent = Constants.SHARE_CONTETN + Constants.SHARE_URL;
		// Builds the QR image for the share URL up front, so sharePicPath is set before any share
		// entry reads it.
		createImage(Constants.SHARE_URL);

		// 接收值
		Intent intent = getIntent();
		// Starting position in the list; 0 when the extra is absent.
		currentposition = intent.getIntExtra("currentposition", 0);
		urls = intent.getStringExtra("urls");
		type = intent.getStringExtra("type");

		// 振动与音乐服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		audioIntent = new Intent();
		audioIntent.setClass(this, AudioService.class);

		/** 摇一摇 */
		mShakeDetector = new ShakeDetector(this);

		// A counted shake advances index, vibrates for 500 ms and mutes the detector; message 2
		// re-arms it one second later, so shakes inside that second are ignored.
		mShakeDetector.registerOnShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				if (animationIsRun) {
					// 每摇一次，换一个特效
					index++;
					vibrator.vibrate(500);
					mShakeDetector.stop();
					// 摇了之后1s才能再摇
					handler.sendEmptyMessageDelayed(2, 1000);
				}
			}
		});
		/** 摇一摇 */

		/*----------------------------------初始化事件--------------------------------------*/
		// 上层图片点击事件
		imageViewTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the position back by one, never below 0, once for each time a slideshow
				// has been played.
				if (isPlayed && currentposition != 0)
					currentposition = currentposition - 1;
				isPlayed = false;
				// 暂停音乐
				if (audioService != null) {
					audioService.onPause();
				}
				// Stops shake counting and the timer; opLL is shown so play or share can be chosen
				// again.
				animationIsRun = false;
				// 取消动画
				if (timer != null) {
					timer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
				opLL.setVisibility(View.VISIBLE);
			}
		});

		// 下层图片点击事件
		imageViewBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the top view's handler, so tapping whichever image is visible pauses the
				// slideshow.
				if (isPlayed && currentposition != 0)
					currentposition = currentposition - 1;
				isPlayed = false;
				// 暂停音乐
				if (audioService != null) {
					audioService.onPause();
				}
				animationIsRun = false;
				// 取消动画
				if (timer != null) {
					timer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
				opLL.setVisibility(View.VISIBLE);
			}
		});

		// 播放按钮事件
		playB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started as well as bound, so the service keeps running after unbinding until
				// onDestroy calls stopService.
				startService(audioIntent);
				ImagesShowActivity.this.bindService(audioIntent, conn, Context.BIND_AUTO_CREATE);
				isBound = true;
				animationIsRun = true;
				isPlayed = true;
				// Records which view was on screen and hides it, so the first message 3, seeing
				// both views GONE, brings that view back with the entry animation.
				if (imageViewTop.getVisibility() == View.VISIBLE) {
					isTopShow = true;
					isBottomShow = false;
					imageViewTop.setVisibility(View.GONE);
				}
				if (imageViewBottom.getVisibility() == View.VISIBLE) {
					isTopShow = false;
					isBottomShow = true;
					imageViewBottom.setVisibility(View.GONE);
				}
				opLL.setVisibility(View.GONE);

				timer = new Timer();
				// 创建自定义的一个TimerTask
				task = new TimerTask() {

					@Override
					public void run() {
						// The swap is queued first and waited for. The fetch below then fills the
						// view that the swap left hidden, so its bitmap is ready for the next swap.
						handler.sendEmptyMessage(3);
						swapped.acquireUninterruptibly();
						// Read after the swap: top showing means the bottom is hidden and gets the
						// next image; any other state, including both views GONE, refills the top.
						if (imageViewTop.getVisibility() == View.VISIBLE && imageViewBottom.getVisibility() == View.GONE) {
							// currentposition was already advanced by the swap, so this fetches
							// the image after the one on screen, e.g. with image 2 showing,
							// currentposition is 3 and image 3 % size is fetched.
							bottomUrl = getNextImagesUrl(currentposition, image_list);
							if (!StringUtils.isBlank(bottomUrl)) {
								// The fetch stays on the timer thread; only setImageBitmap is
								// posted to the main thread.
								bottomBmp = getImageBitmap(bottomUrl);
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageViewBottom.setImageBitmap(bottomBmp);
									}
								});
							}
						} else {
							topUrl = getNextImagesUrl(currentposition, image_list);
							if (!StringUtils.isBlank(topUrl)) {
								topBmp = getImageBitmap(topUrl);
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageViewTop.setImageBitmap(topBmp);
									}
								});
							}
						}
					}
				};
				// 1秒后执行任务，以后每5秒执行一次,第二个参数是任务开始，后面参数是任务重复间隔
				timer.schedule(task, 1000, 5000);
			}
		});

		// 分享按钮事件
		shareB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_down_in);
				shareLL.setAnimation(animation);
				shareLL.setVisibility(View.VISIBLE);
			}
		});

		// 分享关闭按钮事件
		shareCloseB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_down_out);
				shareLL.setAnimation(animation);
				shareLL.setVisibility(View.GONE);
			}
		});

		// 分享GridView
		dataSrc.clear();

		OnClickListener listener_sina = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decodes the QR file again for the dialog preview and passes its path as the
				// picture to post with shareContent.
				ShareLibs.showShareDialog("分享到新浪微博", ImageUtils.getBitmapWhole(sharePicPath), true, ImagesShowActivity.this, shareContent, sharePicPath, mSinaWeibo);
			}
		};
		addItem(R.drawable.share_sina, "新浪微博", listener_sina);

		OnClickListener listener_qq = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareLibs.showShareDialog("分享到腾讯微博", ImageUtils.getBitmapWhole(sharePicPath), true, ImagesShowActivity.this, shareContent, sharePicPath, mTecentWeibo);
			}
		};
		addItem(R.drawable.share_qq, "腾讯微博", listener_qq);

		OnClickListener listener_message = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto: URI has no number, so recipients are picked in the messaging app; the
				// text goes in the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", shareContent);
				startActivity(intent);
			}
		};
		addItem(R.drawable.share_message, "短信", listener_message);

		OnClickListener listener_mail = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI offers only mail apps; the subject is the
				// alias_name string.
				Uri uri = Uri.parse("mailto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra(Intent.EXTRA_EMAIL, "");
				it.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.alias_name));
				it.putExtra(Intent.EXTRA_TEXT, shareContent);
				startActivity(it);
			}
		};
		addItem(R.drawable.share_mail, "邮件", listener_mail);

		OnClickListener listener_qr = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the QR image path to ShareQrActivity.
				Intent iDesc = new Intent(ImagesShowActivity.this, ShareQrActivity.class);
				iDesc.putExtra("imageUri", sharePicPath);
				startActivity(iDesc);
			}
		};
		addItem(R.drawable.share_qr, "二维码", listener_qr);

		OnClickListener listener_other = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text ACTION_SEND through a chooser reaches any app that accepts text.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.common_name));
				intent.putExtra(Intent.EXTRA_TEXT, shareContent);
				startActivity(Intent.createChooser(intent, "请选择"));
			}
		};
		addItem(R.drawable.share_other, "其它", listener_other);

		// The adapter receives the six entries added above, in that order.
		gridadapter = new ShareGridAdapter(getApplicationContext(), dataSrc);
		gridView.setAdapter(gridadapter);

		// Handler设置
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 is sent once, by loadData, after image_list and the first bitmap are
				// ready.
				if (msg.what == 1) {
					initCtrl();
					// Same start sequence as the play button, run here when the activity was
					// opened with type "play".
					if (type != null && type.equals("play")) {
						startService(audioIntent);
						ImagesShowActivity.this.bindService(audioIntent, conn, Context.BIND_AUTO_CREATE);
						isBound = true;
						animationIsRun = true;
						isPlayed = true;
						if (imageViewTop.getVisibility() == View.VISIBLE) {
							isTopShow = true;
							isBottomShow = false;
							imageViewTop.setVisibility(View.GONE);
						}
						if (imageViewBottom.getVisibility() == View.VISIBLE) {
							isTopShow = false;
							isBottomShow = true;
							imageViewBottom.setVisibility(View.GONE);
						}
						opLL.setVisibility(View.GONE);

						timer = new Timer();
						// 创建自定义的一个TimerTask
						task = new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(3);
								swapped.acquireUninterruptibly();
								if (imageViewTop.getVisibility() == View.VISIBLE && imageViewBottom.getVisibility() == View.GONE) {
									bottomUrl = getNextImagesUrl(currentposition, image_list);
									if (!StringUtils.isBlank(bottomUrl)) {
										bottomBmp = getImageBitmap(bottomUrl);
										handler.post(new Runnable() {
											@Override
											public void run() {
												imageViewBottom.setImageBitmap(bottomBmp);
											}
										});
									}
								} else {
									topUrl = getNextImagesUrl(currentposition, image_list);
									if (!StringUtils.isBlank(topUrl)) {
										topBmp = getImageBitmap(topUrl);
										handler.post(new Runnable() {
											@Override
											public void run() {
												imageViewTop.setImageBitmap(topBmp);
											}
										});
									}
								}
							}
						};
						// 1秒后执行任务，以后每5秒执行一次,第二个参数是任务开始，后面参数是任务重复间隔
						timer.schedule(task, 1000, 5000);
					}
				} else if (msg.what == 2) {
					// Re-arms shake detection one second after a counted shake.
					mShakeDetector.start();
				} else if (msg.what == 3) {
					// index % 7 selects the entry and exit animation pair; the default, reached
					// only by a negative remainder after index overflows, clears both.
					switch (index % animations.length) {
					case 0:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_right_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_left_out);
						break;
					case 1:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.scale_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.scale_out);
						break;
					case 2:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_down_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_up_out);
						break;
					case 3:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.scale_translate_rotate_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.scale_translate_rotate_out);
						break;
					case 4:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_left_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_right_out);
						break;
					case 5:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.zoom_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.zoom_out);
						break;
					case 6:
						animation_in = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_up_in);
						animation_out = AnimationUtils.loadAnimation(ImagesShowActivity.this, R.anim.push_down_out);
						break;
					default:
						animation_in = null;
						animation_out = null;
						break;
					}
					// First tick after a start: both views are hidden, so the one recorded by
					// isTopShow or isBottomShow returns with only the entry animation.
					if (imageViewTop.getVisibility() == View.GONE && imageViewBottom.getVisibility() == View.GONE) {
						if (isTopShow) {
							imageViewTop.setAnimation(animation_in);
							imageViewTop.setVisibility(View.VISIBLE);
						}
						if (isBottomShow) {
							imageViewBottom.setAnimation(animation_in);
							imageViewBottom.setVisibility(View.VISIBLE);
						}
					} else if (imageViewTop.getVisibility() == View.VISIBLE && imageViewBottom.getVisibility() == View.GONE) {
						// Top to bottom: top leaves with the exit animation and bottom enters
						// showing bottomBmp, the bitmap prefetched after the previous swap.
						imageViewTop.setAnimation(animation_out);
						imageViewTop.setVisibility(View.GONE);
						imageViewBottom.setImageBitmap(bottomBmp);
						imageViewBottom.setAnimation(animation_in);
						imageViewBottom.setVisibility(View.VISIBLE);
					} else if (imageViewTop.getVisibility() == View.GONE && imageViewBottom.getVisibility() == View.VISIBLE) {
						// Mirror case, bottom to top, showing topBmp.
						imageViewBottom.setAnimation(animation_out);
						imageViewBottom.setVisibility(View.GONE);
						imageViewTop.setImageBitmap(topBmp);
						imageViewTop.setAnimation(animation_in);
						imageViewTop.setVisibility(View.VISIBLE);
					}
					// Advanced after every swap, including the first re-show; the release comes
					// last so the waiting timer thread sees the new visibility and position.
					currentposition = currentposition + 1;
					swapped.release();
				} else if (msg.what == 400) {
					// Share callbacks only post these codes, so the toast is shown on the
					// handler's thread.
					showToast("分享取消");
				} else if (msg.what == 500) {
					showToast("分享成功");
				} else if (msg.what == 600) {
					showToast("分享出错");
				}
			}
		};
		// With no network nothing is loaded and message 1 never arrives, so a "play" request does
		// not start.
		if (checkNetworkInfo()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}).start();
		}

	}

	/**
	 * Runs on a worker thread; builds the list locally and publishes it only after the first
	 * bitmap fetch.
	 */
	private void loadData() {
		List<String> image_list = new ArrayList<String>();
		if (!StringUtils.isBlank(urls)) {
			// The pipe is escaped because split takes a regex, e.g. "a.jpg|b.jpg" gives two
			// entries; a blank urls gives an empty list.
			String[] images = urls.split("\\|");
			for (int i = 0; i < images.length; i++) {
				image_list.add(images[i]);
			}
		}
		// Only the first image is fetched here; later ones are fetched one tick ahead by the timer
		// task.
		topUrl = getNextImagesUrl(currentposition, image_list);
		if (!StringUtils.isBlank(topUrl)) {
			topBmp = getImageBitmap(topUrl);
		}
		// Assigned before message 1, so image_list is set before any slideshow can start.
		this.image_list = image_list;
		handler.sendEmptyMessage(1);
	}

	/**
	 * 初始化控件
	 */
	private void initCtrl() {
		// A failed or empty load leaves topBmp null and the view as the layout set it.
		if (topBmp != null) {
			imageViewTop.setImageBitmap(topBmp);
			imageViewTop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取下一个Url
	 * 
	 * @param index
	 *            当前显示位置
	 * @param imageList
	 *            图片列表
	 * @return 图片Url，取不到时为空字符串
	 */
	private String getNextImagesUrl(int index, List<String> imageList) {
		// The empty string is the fallback that callers test with isBlank.
		String imageUrl = "";
		try {
			// Wraps around the list, e.g. index 7 with 3 images gives 1; an empty list throws
			// ArithmeticException here, which the catch turns into the empty string.
			int currentPostion = index % imageList.size();
			imageUrl = imageList.get(currentPostion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrl;
	}

	/** 添加GridView项目 */
	private void addItem(int imageId, String name, OnClickListener listener) {
		// Appends one share entry with its icon, label and click handler to dataSrc.
		ShareGridItemData data = new ShareGridItemData();
		data.setItemId(imageId);
		data.setItemName(name);
		data.setListener(listener);
		dataSrc.add(data);
	}

	/** 生成二维码 */
	private void createImage(String text) {
		// Encodes text as a square QR image, clears its centre, and saves it together with the app
		// icon to sharePicPath.
		try {
			// Null or empty text produces no image and leaves sharePicPath null.
			if (text == null || "".equals(text) || text.length() < 1) {
				return;
			}
			// Side length is the screen width minus what ImageUtils.dip2px gives for 20 at the
			// screen density.
			int QR_WIDTH = Constants.screenWidth - ImageUtils.dip2px(Constants.screenDensity, 20);
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Highest error-correction level, so the code can still be read with its centre
			// cleared for the icon.
			hints.put(EncodeHintType.ERROR_CORRECTION, "H");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH, hints);
			// Pixels start at 0, fully transparent, so only dark modules are painted black.
			int[] pixels = new int[QR_WIDTH * QR_WIDTH];
			Bitmap[] mybit = new Bitmap[2];
			mybit[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
			if (mybit[1] != null) {
				// Scales the icon to 80 px wide keeping its aspect, e.g. 160x120 becomes 80x60.
				float height = mybit[1].getHeight() * 80f / mybit[1].getWidth();
				mybit[1] = ImageUtils.resizeImagertBit(mybit[1], 80f, height);
			}
			int imageW = mybit[1].getWidth();
			int imageH = mybit[1].getHeight();
			// Top-left of the centred icon area, e.g. QR_WIDTH 700 and an 80-wide icon give startW
			// 310.
			int startW = QR_WIDTH / 2 - imageW / 2;
			int starH = QR_WIDTH / 2 - imageH / 2;

			// The strict bounds leave the area's edge pixels drawn, e.g. with startW 310 and
			// imageW 80 only x 311 to 389 are skipped.
			for (int y = 0; y < QR_WIDTH; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					// 中间留给图标
					if (x > startW && x < startW + imageW && y > starH && y < starH + imageH) {
						continue;
					}
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_WIDTH, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_WIDTH);
			mybit[0] = bitmap;
			// File name comes from ImageUtils.setPhotoFileName in the same temp directory as the
			// cached images.
			sharePicPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.setPhotoFileName();
			// Passes the QR bitmap, the icon and the offset of the cleared area to
			// ImageUtils.combineBitmaps and saves the result at sharePicPath.
			FileUtils.saveQrBitmap(sharePicPath, ImageUtils.combineBitmaps(mybit, startW, starH));
		} catch (Exception e) {
			// Failures are only logged; if the save itself failed, sharePicPath is set but the
			// file may be absent.
			e.printStackTrace();
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param imageStr
	 * @return 按屏幕宽度缩放后的图片，取不到时为null
	 */
	private static Bitmap getImageBitmap(String imageStr) {
		// Loads one image, preferring a cached copy in the temp directory and otherwise
		// downloading it; either way the result is scaled to the screen width.
		Bitmap bmp = null;
		if (imageStr != null) {
			// 本地路径
			final String localPath = "/mnt/sdcard/microalbum/temp/" + ImageUtils.getImageName(imageStr);
			// 判断图片是否已经存在，如果已经存在直接读取，否则保存图片。
			if (new File(localPath).exists() && new File(localPath).length() != 0) {
				// 读取图片
				bmp = ImageUtils.getBitmapWhole(localPath);
				// Scaled to screen width with aspect kept, e.g. 800x600 on a 480-wide screen
				// becomes 480x360.
				if (bmp != null) {
					float height = bmp.getHeight() * (float) Constants.screenWidth / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, Constants.screenWidth, height);
				}
			} else {
				// 获取互联网图片
				String picUrl = "http://images.example/staticmedia/images/#".replace("#", imageStr);
				// imageStr replaces '#' in the URL template; a null download returns null and
				// nothing is cached.
				bmp = HttpUtils.getHttpImageWhole(picUrl);
				// The unscaled download is what gets cached, so later reads from disk are scaled
				// again.
				final Bitmap fbmp = bmp;
				if (bmp != null) {
					float height = bmp.getHeight() * (float) Constants.screenWidth / bmp.getWidth();
					bmp = ImageUtils.resizeImagertBit(bmp, Constants.screenWidth, height);
				}
				// 保存到sd卡
				if (fbmp != null) {
					// The write runs on its own thread so the caller gets the bitmap without
					// waiting for it.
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

	private void showToast(String message) {
		// 提示
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Starts the first half of a 3D rotation of the container.
	 * 
	 * @param position
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		// First half runs 1000 ms and accelerates; fillAfter holds the container at the end angle
		// until SwapViews starts the second half.
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this half ends, DisplayNextView posts SwapViews with the same position.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Links the two halves of the rotation: start and repeat do nothing, and on end it queues
	 * SwapViews on the container.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	// This class is responsible for swapping the views and start the second
	// half of the animation.
	// SwapViews根据原来的position决定接下来的旋转类型！！！！
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		/**
		 * Second half, decelerating from 90 degrees: positions 0, 2 and 3 go on to 180 and
		 * position 1 returns to 0, with 2 and 3 adding a depth of 180; only positions 0 to 3 pick
		 * a rotation, and the pivot is the screen centre rather than the container's.
		 */
		public void run() {
			final float centerX = Constants.screenWidth / 2.0f;
			final float centerY = Constants.screenHeight / 2.0f;
			Rotate3dAnimation rotation = null;

			switch (mPosition) {
			case 0:
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 0.0f, false);
				break;
			case 1:
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f, false);
				break;
			case 2:
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 180.0f, false);
				break;
			case 3:
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 180.0f, false);
				break;
			}

			rotation.setDuration(1000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * 检查网络
	 * 
	 * @return 网络可用时为true
	 */
	private boolean checkNetworkInfo() {
		// No active network, or one that is not available, shows a toast and returns false.
		boolean flag = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getActiveNetworkInfo();
		// 没有连接网络
		if (mWifi == null || !mWifi.isAvailable()) {
			showToast("您的网络好像有问题哦！");
			flag = false;
		}
		return flag;
	}

	/**
	 * Skips null and already-recycled bitmaps, so it can be called on either field whatever its
	 * state.
	 */
	private void BitmapRecycle(Bitmap bitmap) {
		if (bitmap!= null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onPause() {
		// Shake detection runs only while the activity is in the foreground, so a restart still
		// pending from a shake (message 2) is dropped too.
		mShakeDetector.stop();
		handler.removeMessages(2);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mShakeDetector.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Tears down in order: shake detection, binding, service, timer, the QR temp file, then
		// both bitmaps.
		super.onDestroy();
		mShakeDetector.stop();
		// 取消绑定
		if (isBound) {
			// Unbinds once bindService has been called, whether or not onServiceConnected has run.
			this.unbindService(conn);
		}
		// Stops the started service; unbinding alone would leave it running.
		if (audioIntent != null) {
			// 停止服务
			this.stopService(audioIntent);
		}
		// 取消动画
		if (timer != null) {
			timer.cancel();
		}
		try {
			// new File(null) throws NullPointerException, which this catch also absorbs when
			// createImage never set sharePicPath.
			File f = new File(sharePicPath);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recycled after the timer is cancelled.
		BitmapRecycle(topBmp);
		BitmapRecycle(bottomBmp);
	}
	
    /**
     * Assigned in onCreate.
     */
    private AbstractWeibo mSinaWeibo = null;
    private AbstractWeibo mTecentWeibo = null;

	/** 服务连接 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Unwraps the local binder to reach the service instance, which the image taps use to
			// pause the music.
			audioService = ((AudioBinder) service).getService();
		}
	};
	
    @Override
    public void onCancel(AbstractWeibo weibo, int action) {
        // Each share callback only posts a code; the handler shows the matching toast.
        this.handler.sendEmptyMessage(400);
    }

    @Override
    public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
        this.handler.sendEmptyMessage(500);
    }

    @Override
    public void onError(AbstractWeibo weibo, int action, Throwable throwable) {
        this.handler.sendEmptyMessage(600);
    }
}
