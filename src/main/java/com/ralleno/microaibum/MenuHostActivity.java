/*
 * Hosts three tab screens (photo, package, activity) under a radio-button bar, plus a query button
 * that offers to dial a number. The number arrives through a "CALL" broadcast; the receiver is
 * registered in onCreate and unregistered in onDestroy. Checking a tab button records its index in
 * RBchecked and switches tabs. The query button has no tab, so after its dialog or toast,
 * setRBchecked re-checks the button of the last real tab, which keeps the bar in step with the
 * visible tab.
 */
package com.ralleno.microaibum;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

public class MenuHostActivity extends TabActivity {
	private TabHost tabHost;
	public static final String TAB_PHOTO = "photo";
	public static final String TAB_PACKAGE = "package";
	public static final String TAB_ACTIVITY = "activity";
	private RadioButton photoRB;
	private RadioButton packageRB;
	private RadioButton activityRB;
	private RadioButton queryRB;
	private Button backB;//返回按钮
	private String call;// 拨号号码
	/**
	 * Index of the last tab chosen: 0 photo, 1 package, 2 activity. It starts at 0 to match the
	 * photo tab shown first.
	 */
	private int RBchecked = 0;
	private RadioGroup group;
	private BroadcastReceiver receiver;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		photoRB = (RadioButton) findViewById(R.id.photoRadioButton);
		packageRB = (RadioButton) findViewById(R.id.packageRadioButton);
		activityRB = (RadioButton) findViewById(R.id.activityRadioButton);
		queryRB = (RadioButton) findViewById(R.id.queryRadioButton);
		backB = (Button) findViewById(R.id.backButton);
		group = (RadioGroup) findViewById(R.id.main_radio);
		tabHost = getTabHost();
		Intent i_photo = new Intent(this, PhotoActivity.class);
		Intent i_package = new Intent(this, PackageActivity.class);
		Intent i_activity = new Intent(this, ActivityActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_PHOTO).setIndicator(TAB_PHOTO)
				.setContent(i_photo));
		tabHost.addTab(tabHost.newTabSpec(TAB_PACKAGE)
				.setIndicator(TAB_PACKAGE).setContent(i_package));
		tabHost.addTab(tabHost.newTabSpec(TAB_ACTIVITY)
				.setIndicator(TAB_ACTIVITY).setContent(i_activity));
		tabHost.setCurrentTabByTag(TAB_PHOTO);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id, such as the query button's, leaves both RBchecked and the current
				// tab unchanged.
				switch (checkedId) {
				case R.id.photoRadioButton:
					RBchecked = 0;
					tabHost.setCurrentTabByTag(TAB_PHOTO);
					break;
				case R.id.packageRadioButton:
					RBchecked = 1;
					tabHost.setCurrentTabByTag(TAB_PACKAGE);
					break;
				case R.id.activityRadioButton:
					RBchecked = 2;
					tabHost.setCurrentTabByTag(TAB_ACTIVITY);
					break;
				}
			}
		});
		queryRB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// call stays null until a broadcast carrying it arrives, so a press before then
				// takes the toast path.
				if (!StringUtils.isBlank(call)) {
					showCallAlertDialog(call);
				} else {
					showToast("对不起，没有获取到商家号码！");
					// Tapping query checked the query button in the group, so the check mark goes
					// back to the tab that is actually showing.
					setRBchecked();
				}
			}
		});
		backB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuHostActivity.this.finish();
			}
		});
		receiver = new BroadcastReceiver() {// 广播接收器，用于接收拨号号码
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a "call" extra keeps the number received before.
				if (intent.getStringExtra("call") != null) {
					call = intent.getStringExtra("call");
				}
			}
		};
		// The receiver stays registered for the activity's whole life, from here until onDestroy.
		this.registerReceiver(receiver, new IntentFilter("CALL"));
	}

	private void showCallAlertDialog(final String callNum) {
		new AlertDialog.Builder(this)
				.setTitle("联系我们")
				.setMessage("电话：" + callNum)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number is turned into a tel: URI and started with ACTION_CALL.
						Uri uri = Uri.parse("tel:" + callNum);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
						// Both dialog buttons end by restoring the radio button of the previous
						// tab.
						setRBchecked();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setRBchecked();
					}
				}).create().show();
	}

	private void setRBchecked() {
		// Values outside 0 to 2 change nothing.
		switch (RBchecked) {
		case 0:
			photoRB.setChecked(true);
			break;
		case 1:
			packageRB.setChecked(true);
			break;
		case 2:
			activityRB.setChecked(true);
			break;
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
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
