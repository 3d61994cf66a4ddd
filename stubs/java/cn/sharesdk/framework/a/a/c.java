// Stand-in for the Weibo share SDK's event store (see AbstractWeibo).
package cn.sharesdk.framework.a.a;

import android.content.Context;

import java.util.ArrayList;

/** Keeps the events handed to it. */
public class c {
	private static c instance;
	private final ArrayList<cn.sharesdk.framework.a.c> events = new ArrayList<cn.sharesdk.framework.a.c>();

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	public synchronized void a(cn.sharesdk.framework.a.c event) {
		events.add(event);
	}

	/** The events kept so far, oldest first. */
	public synchronized ArrayList<cn.sharesdk.framework.a.c> a() {
		return new ArrayList<cn.sharesdk.framework.a.c>(events);
	}

	/** Gives back the text as it was handed in. */
	public String a(String text, String appKey, boolean flag) {
		return text;
	}
}
