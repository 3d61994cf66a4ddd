/*
 * Shows one item's title, description, price and image gallery, all taken from intent extras, with
 * two buttons that offer to call the merchant. The "urls" extra is split into gallerList, which
 * backs DetailImagesGalleryAdapter and both gallery listeners. Selecting an image updates a page
 * counter and has the adapter's async loader free bitmaps far from the current one. Clicking an
 * image opens ImageScanActivity, and onDestroy clears the loader's cache on a worker thread.
 */
package com.ralleno.microaibum;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleno.adapter.DetailImagesGalleryAdapter;
import com.ralleno.ctrl.MyGallery;
import com.ralleno.models.Constants;
import com.ralleno.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DetailActivity extends TabActivity {
	private static final String TAB_WAIT = "wait";
	private static final String TAB_DETAIL = "detail";
	private TabHost tabHost;
	/**
	 * Created on the main thread and handed to the gallery adapter.
	 */
	private Handler handler = new Handler();
	
	private int id;
	private String title,content,price,urls,type;
	private List<String> gallerList = new ArrayList<String>();
	
	private RelativeLayout priceRL;
	private TextView topTV,titleTV, contentTV,priceTV, pagesTV;
	private DetailImagesGalleryAdapter galleryAdapter;
	private MyGallery gallery;
	private Button queryPriceB,callB,backB;
	private String phone;
	
	private float imageWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		
		priceRL = (RelativeLayout)findViewById(R.id.priceRL);
		topTV = (TextView) findViewById(R.id.topTextView);
		titleTV = (TextView) findViewById(R.id.titleTextView);
		contentTV = (TextView) findViewById(R.id.contentTextView);
		priceTV = (TextView) findViewById(R.id.priceTextView);
		gallery = (MyGallery) findViewById(R.id.gallery);
		pagesTV = (TextView)findViewById(R.id.pagesTextView);
		backB = (Button)findViewById(R.id.backButton);
		queryPriceB = (Button)findViewById(R.id.queryPriceButton);
		callB =  (Button)findViewById(R.id.queryButton);
		
		backB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both buttons behave the same: a blank phone gives a toast, and otherwise the call dialog
		// is shown.
		queryPriceB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(phone)){
					showToast("对不起，没有获取到商家号码！");
				}else {
					showCallAlertDialog(phone);
				}		
			}
		});
		
		callB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(phone)){
					showToast("对不起，没有获取到商家号码！");
				}else {
					showCallAlertDialog(phone);
				}		
			}
		});
		
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT)
				.setIndicator(TAB_WAIT).setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_DETAIL)
				.setIndicator(TAB_DETAIL).setContent(R.id.scrollview));
		tabHost.setCurrentTabByTag(TAB_DETAIL);
		
		Intent intent = getIntent();
		id = intent.getIntExtra("id", -1);
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		price = intent.getStringExtra("price");
		urls = intent.getStringExtra("urls");
		phone = intent.getStringExtra("phone");
		
		gallerList.clear();
		if(!StringUtils.isBlank(urls)){
		    // The pipe is escaped because split takes a regex. "a.jpg||b.jpg" gives three entries,
		    // with an empty one in the middle; trailing empty entries are dropped, and empty ones
		    // are skipped when bitmaps are released.
		    String[] images = urls.split("\\|");  	
	        for (int i = 0; i < images.length; i++){
	        	gallerList.add(images[i]);	 
	        }
		}

		type = intent.getStringExtra("type");
		// The "type" extra must be present; values other than photo, package or activity leave the
		// top text as the layout sets it.
		if(type.equals("photo")){
			topTV.setText(R.string.menu_photo_horizontal);
		}else if(type.equals("package")){
			topTV.setText(R.string.menu_package_horizontal);
		}else if(type.equals("activity")){
			topTV.setText(R.string.menu_activity_horizontal);
		}
		initCtrl();
	}

	private void initCtrl(){

		titleTV.setText(title);
		contentTV.setText(content);
		// A blank price or "-1" hides the price row; "25" is shown as "￥25".
		if(StringUtils.isBlank(price) || price.equals("-1")){
			priceRL.setVisibility(View.GONE);
		}else {
			priceTV.setText("￥"+price);
			priceRL.setVisibility(View.VISIBLE);
		}
			
		if(galleryAdapter==null){
			// The image width is the screen width from Constants minus 20 dp, leaving a margin
			// around each gallery item.
			imageWidth = Constants.screenWidth - ImageUtils.dip2px(Constants.screenDensity, 20);			
			galleryAdapter = new DetailImagesGalleryAdapter(this, gallerList, R.layout.images_item, new int[]{ R.id.item_image },handler,imageWidth);
			gallery.setAdapter(galleryAdapter);
		}else {
			galleryAdapter.setData(gallerList);
			galleryAdapter.notifyDataSetChanged();
		}
		
		// The page counter only appears when there is more than one image to page through.
		if(gallerList.size()>1){
			pagesTV.setVisibility(View.VISIBLE);
		}else {
			pagesTV.setVisibility(View.GONE);
		}
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With five images, the first one shows "1/5".
				pagesTV.setText((position + 1) + "/" + gallerList.size());
				if (gallerList.size() != 0) {
					// release bitmaps more than three items away from the current one
					for (int i = 0; i < gallerList.size(); i++) {
						// Only bitmaps within three places of the current image are kept. With ten
						// images at position 5, indexes 2 to 8 stay, and 0, 1 and 9 are released.
						if(i < (position - 3) || i > (position + 3)) {		
							if(!StringUtils.isBlank(gallerList.get(i))){
								galleryAdapter.getAsynLoader().releaseBitmapByUrl(gallerList.get(i));	
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}		
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ImageScanActivity receives only the clicked image's URL, under "imagesurl".
				Intent i = new Intent(DetailActivity.this, ImageScanActivity.class);
				i.putExtra("imagesurl", gallerList.get(position));
				startActivity(i);
			}		
		});
	}
	
	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(),
				message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer; the negative button just
	 * closes the dialog.
	 */
	private void showCallAlertDialog(final String callNum){		
		new AlertDialog.Builder(this)
		.setTitle("联系我们")
		.setMessage("电话："+callNum)
		.setPositiveButton("拨打", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("tel:"+callNum);  
		        Intent it = new Intent(Intent.ACTION_CALL, uri);  
		        startActivity(it);				
			}
		})	
		.setNegativeButton("取消", null)
		.create().show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The cache is released on a worker thread, so onDestroy returns without waiting.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				if(galleryAdapter!=null){
					galleryAdapter.getAsynLoader().releaseBitmapCache();
				}				
			}
		}).start();
	}	
}
