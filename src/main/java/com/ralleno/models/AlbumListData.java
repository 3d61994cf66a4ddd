/*
 * Read-only album record holding its id and the raw image string, with no setters.
 */
package com.ralleno.models;

/**
 * 相册数据 (album/image): image holds the names joined by "|".
 */
public class AlbumListData {
	private int id;
	private String image;

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
