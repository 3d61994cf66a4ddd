/*
 * Checks the server for a newer build of this app and installs it. onCreate shows the wait tab
 * and, when a network is up, runs loadData on a worker thread. loadData posts the installed
 * version to CHECKVERSION_URL, stores the returned file name in Constants.apkName and the parsed
 * version in latestVersion, then sends message 1 so the UI thread fills in both versions and
 * switches to the update tab. The update button compares the two strings and, if they differ, asks
 * for confirmation, downloads the APK on another thread and calls install. install opens the
 * system installer only for a bare file name whose archive carries this app's package name and
 * signatures; otherwise it stores a reason and sends message 2 for a toast.
 */
package com.ralleno.microaibum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralleno.models.CheckVersionData;
import com.ralleno.models.Constants;
import com.ralleno.utils.HttpUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends TabActivity {
	
	/**
	 * The tags also serve as the tab indicator labels.
	 */
	public static final String TAB_WAIT = "wait";
	public static final String TAB_UPDATE = "update";
	
	private Button backB;
	private Button submitB;
	private TextView currentVersionTV;
	private TextView latestVersionTV;
	/**
	 * currentVersion and latestVersion are written on the loader thread and read on the UI thread
	 * after message 1 arrives.
	 */
	private String currentVersion;
	private String latestVersion;
	
	private TabHost tabHost;
	
	/**
	 * Set on the download thread just before message 2, so the handler can show it as a toast.
	 */
	private String reason;
	
	private Handler handler;
	
	private ProgressDialog pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		
		tabHost = this.getTabHost();

		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT).setIndicator(TAB_WAIT).setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_UPDATE).setIndicator(TAB_UPDATE).setContent(R.id.scrollview));

		// The wait tab stays up until loadData reports back; without a network it is never
		// replaced.
		tabHost.setCurrentTabByTag(TAB_WAIT);
		
		currentVersionTV = (TextView) findViewById(R.id.currentVersionTV);
		latestVersionTV = (TextView) findViewById(R.id.latestVersionTV);
		submitB = (Button) findViewById(R.id.updateB);
		backB = (Button) findViewById(R.id.backButton);
		
		backB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				UpdateActivity.this.finish();		
			}
			
		});

		submitB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// initView replaces a missing latest version with the current one, so a check that
				// found nothing lands here as already up to date.
				if (currentVersion.equals(latestVersion)) {
					showToast("当前已经是最新版本");
				} else {
					doNewVersionUpdate();		
				}
			}
			
		});
		// Created on the UI thread, so handleMessage runs there even for messages sent from worker
		// threads: 1 means the version check finished, 2 means install rejected the file.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					initView();
					tabHost.setCurrentTabByTag(TAB_UPDATE);
				} else if (msg.what==2) {
					showToast(reason);
				}

			}
		};
		
		if (checkNetworkInfo()) {
			new Thread(new Runnable(){
				public void run() {
					loadData();
				}
			}).start();
			
		}
	}
	
	private void loadData(){
		currentVersion = getOldVersionName();

		try {
			// Names the installed APK as appName + version + ".apk", e.g. "MicroAlbum1.2.apk".
			CheckVersionData listentity = new CheckVersionData(Constants.IMEI,
					Constants.APP_ID, Constants.appName + currentVersion + ".apk");
			Gson gson = new Gson();
			String params = gson.toJson(listentity);
			String res = HttpUtils.getHttpString(Constants.CHECKVERSION_URL,
					params);
			Log.i("TAG", res);
			JSONObject resObj = new JSONObject(res);
			// The server answers with string fields; on success, reason carries the new APK file
			// name.
			if (resObj.getString("success").equals("true")) {
				String newVersionFullName = resObj.getString("reason");
				// Only a bare name is stored, because install later appends it to a fixed
				// directory path.
				if (isPlainFileName(newVersionFullName)) {
					Constants.apkName = newVersionFullName;
					// Keeps everything from one character before the first dot up to the last dot:
					// "MicroAlbum1.3.apk" gives "1.3".
					latestVersion = newVersionFullName.substring(
							(newVersionFullName.indexOf(".") - 1),
							newVersionFullName.lastIndexOf("."));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a JSON error, so the UI leaves the wait tab and falls back to showing
		// the current version as the latest.
		handler.sendEmptyMessage(1);
	}
	
	private void initView() {
		if (latestVersion==null||latestVersion.equals("")) {
			latestVersion=currentVersion;
		}
		currentVersionTV.setText("当前版本：" + currentVersion);
		latestVersionTV.setText("最新版本：" + latestVersion);
		
	}
	
	private void doNewVersionUpdate() {
        new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The download needs mounted external storage; otherwise only a
                                // toast is shown.
                                if (sdCardIsExsit()) {
                                    pBar = new ProgressDialog(
                                            UpdateActivity.this);
                                    pBar.setTitle("正在下载");
                                    pBar.setMessage("请稍候···");
                                    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    pBar.show();
                                    new Thread() {
                                        public void run() {
                                        	CheckVersionData listentity = new CheckVersionData(Constants.IMEI,
                                        			Constants.APP_ID, Constants.apkName);
                                        	Gson gson = new Gson();
                            				String params = gson.toJson(listentity);
                                           	// Runs synchronously on this thread, so the spinner is
                                           	// cancelled and install starts only after it returns.
                                           	HttpUtils.downLoadFile(
                                                    Constants.GETAPK_URL,
                                                    params, Constants.apkName);
                                            pBar.cancel();
                                            install(Constants.apkName);
                                        }
                                    }.start();
                                } else {
                                	showToast("您没有安装SD卡！");
                                }
                            }
                        }).setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create().show();

    }
	
	private void install(String name) {
        // install looks for the downloaded file by name in this fixed directory.
        File apkFile = new File("/mnt/sdcard/microalbum/temp/" + name);
        // Rejects path-like names and archives not signed like this app, reporting the failure
        // through reason and message 2.
        if (!isPlainFileName(name) || !hasOwnSignature(apkFile)) {
            reason = "更新文件校验失败";
            handler.sendEmptyMessage(2);
            return;
        }
        Intent notify_Intent = new Intent();
        notify_Intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        notify_Intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(notify_Intent);
    }

	/**
	 * True for a bare name such as "a.apk". False for null, empty, "." or "..", and for anything
	 * with a directory part, e.g. "../a.apk", whose getName is "a.apk".
	 */
	private boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * Requires the archive to parse, declare this app's package name and carry a signature array
	 * that equals the installed one element by element and in order.
	 */
	private boolean hasOwnSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	private String getOldVersionName() {
		String versionName = "";
		PackageManager nPackageManager = this.getPackageManager();

		try {
			PackageInfo nPackageInfo = nPackageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			versionName = nPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionName;
	}
	
    private boolean sdCardIsExsit() {
        String sDCardStatus = Environment.getExternalStorageState();
        if (sDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    
    /**
     * Shows a toast and returns false when there is no active network or it is not available.
     */
    private boolean checkNetworkInfo() {
    	boolean flag = false;
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni==null || !ni.isAvailable()){
        	showToast("您的网络好像有问题哦！");
        } else {
        	flag = true;
        }
        return flag;
    }
    
    private void showToast(String message) {
    	Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
    }
	
}
