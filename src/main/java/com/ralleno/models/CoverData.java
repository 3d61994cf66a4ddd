/*
 * Read-only holder for the cover page's site name, slogan and start image.
 */
package com.ralleno.models;

/**
 * 封面数据 (album/start)
 */
public class CoverData {
	private String siteName;
	private String slogan;
	private String startImg;

	public String getSiteName() {
		return siteName;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getStartImg() {
		return startImg;
	}
}
