/*
 * Read-only merchant record; price and phone are kept as strings, so they stay in whatever form
 * the server sends.
 */
package com.ralleno.models;

/**
 * 商家信息列表项 (album/siteinfo records): image holds the names joined by "|".
 */
public class ShopInfoListItemData {
	private int id;
	private String name;
	private String description;
	private String image;
	private String phone;
	private String price;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getPhone() {
		return phone;
	}

	public String getPrice() {
		return price;
	}
}
