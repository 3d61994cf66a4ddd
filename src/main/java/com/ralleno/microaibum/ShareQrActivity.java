/*
 * Full-screen viewer for an image named by the intent's "imageUri" extra: onCreate decodes it
 * through ImageUtils.getBitmapWhole and shows it, the back button finishes the activity, and
 * onDestroy recycles the bitmap.
 */
package com.ralleno.microaibum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralleno.utils.ImageUtils;

public class ShareQrActivity extends Activity {
	
	private Button backB;
	
	private ImageView imageView;
	
	private Bitmap bitmap;
	
	private String imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_qr);
		
		backB = (Button) findViewById(R.id.backButton);
		imageView = (ImageView) findViewById(R.id.imageView);
		
		backB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShareQrActivity.this.finish();
			}		
		});
		
		imageUri = getIntent().getStringExtra("imageUri");
		
		if (imageUri != null) {
			// A missing extra leaves bitmap null, so the ImageView keeps whatever the layout gave
			// it and onDestroy has nothing to recycle.
			bitmap = ImageUtils.getBitmapWhole(imageUri);
		}
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		
	}
	
    public void releaseBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory once the activity is gone; releaseBitmap skips the null
        // case when no image was loaded.
        releaseBitmap(bitmap);
    }
}
