// Stand-in for the Weibo share SDK's authorization page adapter (see AbstractWeibo).
package cn.sharesdk.framework;

import android.view.View;

/**
 * Lets an app adjust the authorization page: the SDK hands it the page's title bar, then calls
 * onCreate and, when the page closes, onDestroy.
 */
public class AuthorizeAdapter {
	private View titleLayout;

	void setTitleLayout(View titleLayout) {
		this.titleLayout = titleLayout;
	}

	public View getTitleLayout() {
		return titleLayout;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}
}
