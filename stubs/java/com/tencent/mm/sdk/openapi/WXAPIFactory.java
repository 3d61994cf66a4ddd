// Stand-in for the WeChat SDK: no WeChat on this device, so requests are logged and refused.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	/**
	 * Ignores appId and checkSignature; the WeChat SDK binds its API to appId.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Log.i("WXAPI", "sendReq " + req.transaction + " scene=" + req.scene + " title=" + msg.title
						+ " description=" + msg.description + " url=" + msg.mediaObject.webpageUrl
						+ " thumb=" + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes: no WeChat");
				return false;
			}
		};
	}
}
