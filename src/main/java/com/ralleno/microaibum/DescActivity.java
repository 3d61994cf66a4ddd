/*
 * Shows one text page chosen by the "type" extra: "desc" shows the "Introduce" extra under the
 * about title, and "question" shows the "faq" extra under the question title. The back button
 * simply finishes the activity.
 */
package com.ralleno.microaibum;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class DescActivity extends TabActivity{
	private TabHost tabHost;
	public static final String TAB_WAIT = "wait";
	public static final String TAB_DESC = "desc";
	
	private TextView titleTV, contentTV;
	private Button backB;
	private String title,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_desc);
		
		// The "wait" tab is added, but the "desc" tab is selected at once, so the scroll view with
		// the text is what appears.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_WAIT)
				.setIndicator(TAB_WAIT).setContent(R.id.wait));
		tabHost.addTab(tabHost.newTabSpec(TAB_DESC)
				.setIndicator(TAB_DESC).setContent(R.id.scrollview));
		tabHost.setCurrentTabByTag(TAB_DESC);
		
		titleTV = (TextView) findViewById(R.id.topTextView);
		contentTV = (TextView) findViewById(R.id.contentTextView);
		backB = (Button) findViewById(R.id.backButton);
		
		backB.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		title = intent.getStringExtra("type");
		// The "type" extra must be present, since equals is called on it directly; any other value
		// leaves content null and the title unchanged.
		if(title.equals("desc")){
			titleTV.setText(R.string.about_desc);
			content = intent.getStringExtra("Introduce");
		}else if(title.equals("question")){
			titleTV.setText(R.string.about_question);
			content = intent.getStringExtra("faq");
		}	
		contentTV.setText(content);
	}
}
