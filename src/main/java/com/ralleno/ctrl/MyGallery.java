/*
 * Gallery subclass that adds only the constructor XML inflation needs, so layouts can name it.
 */
package com.ralleno.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 详情页的图片画廊
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
