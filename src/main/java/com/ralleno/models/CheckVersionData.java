/*
 * Request body whose fields are set once by the constructor and are never read back here.
 */
package com.ralleno.models;

/**
 * 版本检查与apk下载请求, sent as JSON.
 */
public class CheckVersionData {
	private String token;
	private int applyId;
	private String apkName;

	public CheckVersionData(String token, int applyId, String apkName) {
		this.token = token;
		this.applyId = applyId;
		this.apkName = apkName;
	}
}
