/*
 * Builds and immediately shows an AlertDialog whose window is sized to 95% of the display width
 * and filled with the share_dialog layout. It then exposes small accessors over the dialog's
 * title, editable text, image preview, image checkbox and share button. The constructor must
 * finish before any setter is used, because every view field is looked up from the shown window.
 * Callers wire the share button through setShareBtnListener and close the dialog with dismiss.
 */
package com.ralleno.lib.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareDialog {
	Context mContext;
	
	TextView mTitle;
	EditText mContent;
	ImageView mImage;
	CheckBox mImageCheck;
	LinearLayout mImageShowLayout;
	Button mShare;
	
	AlertDialog mAlertDialog; 
	
	/**
	 * context must be an Activity because of the cast on the second inflation. The dialog is shown
	 * here, so there is no separate show call.
	 */
	public ShareDialog(final Context context, final WindowManager _WM) {
		mContext = context;
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View customView = mInflater.inflate(R.layout.share_dialog, null);
		mAlertDialog = new AlertDialog.Builder(context).create();
		mAlertDialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.share_dialog, null));
		mAlertDialog.show();
		Display _Display = _WM.getDefaultDisplay();
		Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams _Params = window.getAttributes();
		// The width is set after show(), once the window exists; for example, a 720-pixel-wide
		// display gives 684.
		_Params.width = (int)(_Display.getWidth() * .95);
		window.setAttributes(_Params);
		window.setContentView(customView);
		
		mTitle = (TextView) window.findViewById(R.id.share_dialog_title);
		mContent = (EditText) window.findViewById(R.id.share_content);
		mImage = (ImageView) window.findViewById(R.id.share_image);
		mImageCheck = (CheckBox) window.findViewById(R.id.share_with_image);
		mImageShowLayout = (LinearLayout) window.findViewById(R.id.share_image_show_layout);
		mShare = (Button) window.findViewById(R.id.share_btn);
	}
	
	public void setTitle(final String title) {
		mTitle.setText(title);
	}
	
	public String getEditText () {
		return mContent.getText().toString();
	}
	
	public void setEditText(final String _Str ){
		mContent.setText(_Str);
	}
	
	public boolean isImageShare() {
		return mImageCheck.isChecked();
	}
	
	public void setImageBmp(final Bitmap bmp) {
		mImage.setImageBitmap(bmp);
	}
	
	public void hideImageLayout() {
		mImageShowLayout.setVisibility(View.GONE);
	}
	
	public void setShareBtnListener(final View.OnClickListener l) {
		mShare.setOnClickListener(l);
	}
	
	public void dismiss() {
		mAlertDialog.dismiss();
	}
}
