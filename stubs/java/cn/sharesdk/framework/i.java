// Stand-in for the Weibo share SDK's logger (see AbstractWeibo).
package cn.sharesdk.framework;

import android.util.Log;

public class i {
	public static void a(Throwable t) {
		Log.w("ShareSDK", t);
	}
}
