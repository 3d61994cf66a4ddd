// Stand-in for the Weibo share SDK's Tencent Weibo platform (see AbstractWeibo).
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;

public class TencentWeibo extends AbstractWeibo {
	public static class ShareParams extends AbstractWeibo.ShareParams {
	}

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "TencentWeibo";
	}
}
