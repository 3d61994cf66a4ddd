/*
 * Shows the about screen as a TabHost with a waiting tab and a content tab. A background thread
 * fetches shop-app details and about text from the server, and a Handler brings the results back
 * to the UI thread. The worker writes plain fields (about, Introduce, faq, the app fields and
 * reason) and then posts messages; the main thread reads them only inside handleMessage, so the
 * message orders each write before its read. The rows open DescActivity, UpdateActivity or
 * DownloadShopApp, passing whatever the fetch stored, which is null if loading has not finished or
 * has failed.
 */
package com.ralleno.microaibum;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralleno.models.AboutData;
import com.ralleno.models.Constants;
import com.ralleno.models.ShopAppData;
import com.ralleno.utils.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 关于
 */
public class AboutActivity extends TabActivity {
	
	/**
	 * The tags double as tab indicators; the screen starts on TAB_WAIT and switches to TAB_ABOUT
	 * only after loading.
	 */
	public final static String TAB_WAIT = "wait";
	public final static String TAB_ABOUT = "about";
	
	private TabHost tabHost;
	
	private TextView contentTV;
	private RelativeLayout descRL;
	private RelativeLayout questionRL;
	private RelativeLayout updateRL;
	private Button backB;
	private Handler handler;
	private String about;
	private String Introduce;
	private String faq;
	
	private View downloadV;
	private RelativeLayout downloadRL;
	private TextView downloadTV;
	
	private String appIcon;
	private String appName;
	private String appSlogan;
	private String appUrl;
	
	/** 反馈信息 */
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT)
				.setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_ABOUT).setIndicator(TAB_ABOUT)
				.setContent(R.id.scrollview));
		tabHost.setCurrentTabByTag(TAB_WAIT);
		
		contentTV = (TextView) findViewById(R.id.contentTextView);
		descRL = (RelativeLayout) findViewById(R.id.descRL);
		questionRL = (RelativeLayout) findViewById(R.id.questionRL);
		updateRL = (RelativeLayout) findViewById(R.id.updateRL);
		backB = (Button) findViewById(R.id.backButton);
		downloadV = findViewById(R.id.downloadV);
		downloadRL = (RelativeLayout) findViewById(R.id.downloadRL);
		downloadTV = (TextView) findViewById(R.id.downloadTV);
		
		backB.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		descRL.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iDesc = new Intent(AboutActivity.this, DescActivity.class);
				iDesc.putExtra("type", "desc");
				iDesc.putExtra("Introduce", Introduce);
				startActivity(iDesc);
			}
		});
		questionRL.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iDesc = new Intent(AboutActivity.this, DescActivity.class);
				iDesc.putExtra("type", "question");
				iDesc.putExtra("faq", faq);
				startActivity(iDesc);
			}
		});
		updateRL.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iUpdate = new Intent(AboutActivity.this, UpdateActivity.class);
				startActivity(iUpdate);
			}
		});
		downloadRL.setOnClickListener(new RelativeLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iDownloadApp = new Intent(AboutActivity.this, DownloadShopApp.class);
				iDownloadApp.putExtra("appIcon", appIcon);
				iDownloadApp.putExtra("appName", appName);
				iDownloadApp.putExtra("appSlogan", appSlogan);
				iDownloadApp.putExtra("appUrl", appUrl);
				startActivity(iDownloadApp);
			}
		});
		
		// Must exist before the worker thread starts, since loadData posts to it. Message 1 shows
		// the loaded content, and message 2 toasts reason.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					initView();
					tabHost.setCurrentTabByTag(TAB_ABOUT);
				} else if (msg.what == 2) {
					showToast(reason);
				}
				
			}
		};
		
		// 如果当前有网络
		if (checkNetworkInfo()) {
			// Without a network no thread starts, so the screen stays on the wait tab after the
			// toast from checkNetworkInfo.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}).start();
		}
	}
	
	/**
	 * Runs on the worker thread and makes two sequential requests with the same site, app and
	 * token parameters, the first also adding customId. Message 1 is always sent at the end, even
	 * after message 2, so a failed about request shows a toast and then still switches to the
	 * about tab with whatever was stored.
	 */
	private void loadData() {
		/** 商城基本信息 */
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			params.put("customId", Constants.CUSTOM_ID);
			
			// Failures here are only logged; the app fields stay null, which makes initView hide
			// the download row.
			String result = HttpUtils.getHttpString("http://203.0.113.34:8080/clientServer/mobile/", params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			// A false success flag on this request is ignored; only the about request reports
			// reason.
			if (success) {
				String myObject = json.getString("object");
				ShopAppData shopAppData = gson.fromJson(myObject, ShopAppData.class);
				if (shopAppData != null) {
					appIcon = shopAppData.getAppIcon();
					appName = shopAppData.getAppName();
					appSlogan = shopAppData.getAppSlogan();
					appUrl = shopAppData.getAppUrl();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/** 关于界面 */
		try {
			JSONObject params = new JSONObject();
			params.put("siteId", Constants.SITE_ID);
			params.put("applyId", Constants.APP_ID);
			params.put("token", Constants.IMEI);
			
			String result = HttpUtils.getHttpString("http://203.0.113.34:8080/clientServer/mobile/album/aboutlist",
					params.toString());
			Log.i("RESULT_TAG", result);
			Gson gson = new Gson();
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				String myObject = json.getString("object");
				AboutData aboutData = gson.fromJson(myObject, AboutData.class);
				if (aboutData != null) {
					about = aboutData.getAbout();
					Introduce = aboutData.getIntroduce();
					faq = aboutData.getFaq();
				}
			} else {
				// reason is written before the message is sent, so handleMessage sees it.
				reason = json.getString("reason");
				handler.sendEmptyMessage(2);
			}
		} catch(Exception e) {
			e.printStackTrace();
			reason = "数据请求异常，请稍后再试！";
			handler.sendEmptyMessage(2);
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Blank about text keeps the layout's existing text. The download divider and row show only
	 * for a non-blank appUrl; for example, appName "Shop" gives the label "Shop下载".
	 */
	private void initView() {
		if (!StringUtils.isBlank(about)) {
			contentTV.setText(about);
		}
		if (!StringUtils.isBlank(appUrl)) {
			downloadV.setVisibility(View.VISIBLE);
			downloadRL.setVisibility(View.VISIBLE);
			downloadTV.setText(appName + "下载");
		} else {
			downloadV.setVisibility(View.GONE);
			downloadRL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 判断网络状态
	 * 
	 * @return false无网络，true有网络
	 */
	private boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nimobile = conMan.getActiveNetworkInfo();
		// A null active network and an unavailable one both count as offline, and each shows a
		// toast before returning false.
		if (nimobile != null && nimobile.isAvailable()) {
			return true;
		} else {
			showToast("您的网络好像有问题哦！");
			return false;
		}
	}
	
	private void showToast(String message) {
		// Called only on the main thread, from handleMessage or from checkNetworkInfo in onCreate.
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}

}
