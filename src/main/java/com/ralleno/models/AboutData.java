/*
 * Read-only holder for the about page's three texts: about, introduction and FAQ.
 */
package com.ralleno.models;

/**
 * 关于数据 (album/aboutlist)
 */
public class AboutData {
	private String about;
	private String introduce;
	private String faq;

	public String getAbout() {
		return about;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getFaq() {
		return faq;
	}
}
