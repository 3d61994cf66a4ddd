// Stand-in for the Weibo share SDK's device facts, read from the Context.
package cn.sharesdk.framework.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class f {
	private final Context context;

	private f(Context context) {
		this.context = context;
	}

	public static f a(Context context) {
		return new f(context);
	}

	/** The network type: "wifi", "mobile" for any other, or null when offline. */
	public String f() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The app's package name. */
	public String g() {
		return context.getPackageName();
	}

	/** The device id. */
	public String h() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The device model. */
	public String i() {
		return Build.MODEL;
	}

	/** The OS version. */
	public String j() {
		return Build.VERSION.RELEASE;
	}
}
