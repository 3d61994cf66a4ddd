/*
 * Read-only shop app record of icon, name, slogan and URL, with no setters.
 */
package com.ralleno.models;

/**
 * 商城应用数据
 */
public class ShopAppData {
	private String appIcon;
	private String appName;
	private String appSlogan;
	private String appUrl;

	public String getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppSlogan() {
		return appSlogan;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
