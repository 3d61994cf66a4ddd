/*
 * Process-wide settings. The final fields fix the server endpoints, each built by appending a path
 * to BASE_URL or BASE_SZCW_URL, along with fixed ids and texts. The non-final statics hold values
 * that are filled in or changed at runtime. UpdateActivity reads IMEI, APP_ID and the version
 * URLs, and writes apkName.
 */
package com.ralleno.models;

public class Constants {
	public static final String BASE_URL = "http://203.0.113.10:8080/clientServer/mobile/";

	public static final String COVER_DATA_URL = BASE_URL + "album/start";

	public static final String MENU_LIST_URL = BASE_URL + "album/siteinfo";

	public static final String CHECKVERSION_URL = BASE_URL + "newVersions";

	public static final String GETAPK_URL = BASE_URL + "newVersions/get";

	public static final String ABOUT_URL = BASE_URL + "album/aboutlist";

	public static final String ALBUM_LIST_URL = BASE_URL
			+ "album/image";
	
	public static final String SHARE_URL = BASE_URL + "application/1/1";
	
	public static final String IMAGE_URL = "http://pic.photos.example/staticmedia/images/#";
	
	public static final String BASE_SZCW_URL = "http://api.cars.example/mobile/?action=";
	
	public static final String BRAND_SMALL_LIST_URL = BASE_SZCW_URL + "load_brand_list";
	
	public static final String CARTYPE_IAMGES_URL = BASE_SZCW_URL + "load_auto_img&seriesID=";
	
	public static final String SHOP_APP_URL = "http://203.0.113.10:8080/clientServer/mobile/";

	public static final int APP_ID = 1;

	public static final int SITE_ID = 1;

	public static final int CUSTOM_ID = 1;
	
	/**
	 * Name of the APK file on the server. It stays null until UpdateActivity.loadData sets it, and
	 * is read later for the download and the install.
	 */
	public static String apkName;
	
	public static String TEL;
	
	public static String IMEI;
	
	public static final String SHARE_CONTETN ="我正在使用微相册，你也赶紧加入吧！下载地址：";

	public static final String SHARED_PREFERENCE_NAME = "Info";

	public static final String appName = "MicroAlbum";

	/**
	 * These defaults stay in effect until some code assigns the real screen metrics.
	 */
	public static int screenWidth = 480;

	public static int screenHeight = 800;

	public static float screenDensity = (float) 1.5;

}
