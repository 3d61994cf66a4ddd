// Stand-in for the WeChat SDK (no registry serves it): a device without WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** The API level of the installed WeChat, 0 when there is none. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
