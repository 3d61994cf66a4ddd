/*
 * Static entry points for sharing: initShareLibs registers the WeChat API and starts ShareSDK, and
 * share2WX sends a webpage message to a WeChat chat or to the timeline. showShareDialog lets the
 * user edit text before posting to Sina or Tencent Weibo through share2Weibo. mWXApi is shared
 * static state, so initShareLibs must run before checkVersion or share2WX, which would otherwise
 * dereference null.
 */
package com.ralleno.lib.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareLibs {

	/**
	 * Set only by initShareLibs, and null until then.
	 */
	private static IWXAPI mWXApi = null;

	public static void initShareLibs(final Context context) {
		mWXApi = WXAPIFactory.createWXAPI(context, Configure.WX_APPID, true);
		mWXApi.registerApp(Configure.WX_APPID);
		// 初始化ShareSDK
		AbstractWeibo.initSDK(context);
	}

	public static void destroyShareLibs(final Context context) {
		// finish ShareSDK
		AbstractWeibo.stopSDK(context);
	}

	/**
	 * True when the installed WeChat reports an API level at or above the timeline threshold;
	 * callers can test this before choosing TIMELINE_PLATFORM.
	 */
	public static boolean checkVersion() {
		final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		int wxSdkVersion = mWXApi.getWXAppSupportAPI();
		return (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) ? true : false;
	}

	public static void share2WX(final String title, final String text, final String pageUrl, final Bitmap bitmap,
			final int platform) {
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = pageUrl;

		WXMediaMessage msg = new WXMediaMessage(webObj);
		msg.description = text;
		msg.title = title;
		// A null bitmap sends the message with no thumbnail; otherwise the caller's bitmap is
		// kept, not recycled.
		if (bitmap != null) {
			msg.thumbData = Configure.bmpToByteArray(bitmap, false);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Configure.buildTransaction("webpage");
		req.message = msg;
		// Any other platform value leaves scene unassigned by this code.
		if (platform == Configure.WECHAT_PLATFORM) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (platform == Configure.TIMELINE_PLATFORM) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		mWXApi.sendReq(req);
	}
	
	/**
	 * 
	 * 功能描述:分享到新浪微博和腾讯微博
	 * 
	 * @param shareMessage
	 *            分享的文本内容
	 * @param imagePath
	 *            分享的图片路径——本地
	 */
	private static void share2Weibo(AbstractWeibo aw, String shareMessage,
			String imagePath) {
		String platfromName = aw.getName();
		AbstractWeibo.ShareParams sp=null;
		// An empty path counts as no image. A platform name other than these two leaves sp null,
		// so nothing is shared.
		if (imagePath != null && !imagePath.equals("")) {// 有图片上传
			if ("SinaWeibo".equals(platfromName)) {// 分享--新浪微博
				SinaWeibo.ShareParams sinaSp = new SinaWeibo.ShareParams();
				sp = sinaSp;
				sinaSp.text = shareMessage;
				sinaSp.imagePath = imagePath;
			} else if ("TencentWeibo".equals(platfromName)) {//分享--腾讯微博
				TencentWeibo.ShareParams tencentSp = new TencentWeibo.ShareParams();
				sp = tencentSp;
				tencentSp.text = shareMessage;
				tencentSp.imagePath = imagePath;
			}
		} else {// 无图片上传
			if ("SinaWeibo".equals(platfromName)) {// 分享--新浪微博
				SinaWeibo.ShareParams sinaSp = new SinaWeibo.ShareParams();
				sp = sinaSp;
				sinaSp.text = shareMessage;
			} else if ("TencentWeibo".equals(platfromName)) {//分享--腾讯微博
				TencentWeibo.ShareParams tencentSp = new TencentWeibo.ShareParams();
				sp = tencentSp;
				tencentSp.text = shareMessage;
			}
		}
		if(sp != null) {
			// 执行分享
			aw.share(sp);
		}
	}
	
	public static void showShareDialog(final String title, final Bitmap bitmap, final boolean isShowImage, final Activity activity,
			final String defaultText, final String imagePath, final AbstractWeibo weibo) {
		final ShareDialog dialog = new ShareDialog(activity, activity.getWindowManager());
		dialog.setTitle(title);
		dialog.setImageBmp(bitmap);
		dialog.setEditText(defaultText);
		
		if (!isShowImage) {
			dialog.hideImageLayout();
		}
		
		dialog.setShareBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is closed before sharing, and the SDK is initialized again on every
				// click. The checkbox decides whether imagePath is attached, and the edited text,
				// not defaultText, is what gets sent.
				dialog.dismiss();
				// 初始化ShareSDK
				AbstractWeibo.initSDK(activity);
				// 微博分享
				if (dialog.isImageShare()) {
					// 分享--图文微博
					share2Weibo(weibo, dialog.getEditText(), imagePath);
				} else {
					// 分享--纯文本微博
					share2Weibo(weibo, dialog.getEditText(), null);
				}
			}
		});
	}
}
