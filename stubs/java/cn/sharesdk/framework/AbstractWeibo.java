// Stand-in for the Weibo share SDK (no registry serves it; no sign-in service is rebuilt).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.sharesdk.framework.a.j;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * A share platform. initSDK starts the SDK's event thread and stopSDK stops it. A platform's
 * first share passes its authorization step, which runs the AuthorizeAdapter that the app's
 * manifest names (application meta-data "AuthorizeAdapter"); share then reports to the
 * listener: onComplete with what it was given, or onError when its image can't be read.
 */
public abstract class AbstractWeibo {

	public static final int ACTION_SHARE = 9;

	private static final HashMap<String, AuthorizeAdapter> authorized = new HashMap<String, AuthorizeAdapter>();

	private final Context context;
	private WeiboActionListener listener;

	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	protected AbstractWeibo(Context context) {
		this.context = context;
	}

	public static void initSDK(Context context) {
		j.a(context).start();
	}

	public static void stopSDK(Context context) {
		j.a(context).a();
	}

	public static AbstractWeibo getWeibo(Context context, String name) {
		if ("SinaWeibo".equals(name)) {
			return new SinaWeibo(context);
		} else if ("TencentWeibo".equals(name)) {
			return new TencentWeibo(context);
		}
		return null;
	}

	/** The adapter that ran the named platform's authorization, null before its first share. */
	public static synchronized AuthorizeAdapter getAuthorizeAdapter(String name) {
		return authorized.get(name);
	}

	public abstract String getName();

	public void setWeiboActionListener(WeiboActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		try {
			authorize();
			if (params.imagePath != null && !new File(params.imagePath).canRead()) {
				throw new FileNotFoundException(params.imagePath);
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, t);
			}
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", params.text);
		res.put("imagePath", params.imagePath);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	private void authorize() throws Exception {
		synchronized (AbstractWeibo.class) {
			if (authorized.containsKey(getName())) {
				return;
			}
		}
		Bundle meta = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		String adapterName = meta == null ? null : meta.getString("AuthorizeAdapter");
		AuthorizeAdapter adapter = adapterName == null ? new AuthorizeAdapter()
				: (AuthorizeAdapter) Class.forName(adapterName).newInstance();
		adapter.setTitleLayout(new LinearLayout(context));
		adapter.onCreate();
		adapter.onDestroy();
		synchronized (AbstractWeibo.class) {
			authorized.put(getName(), adapter);
		}
	}
}
