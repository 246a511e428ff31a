/*
 * Shows an alert screen with the text from the content extra and one OK button; the back key is
 * swallowed, so OK is the way out. On OK, a url extra, if given, is opened through
 * MeetInActivityNavigation.startUrl before the screen finishes.
 */
package com.zenbetra.meetin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;

public class AlertActivity extends Activity {
	public static final String ARG_URL = "url";
	public static final String ARG_CONTENT ="content";
	private String url;
	private String content;
	private Button okButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alert);
		
		url = getIntent().getStringExtra(ARG_URL);
		content = getIntent().getStringExtra(ARG_CONTENT);
		TextView textView = (TextView)this.findViewById(R.id.content);
		// Without a content extra the layout's own text stays.
		if(content!= null)
			textView.setText(content);
		okButton = (Button)this.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertActivity.this.onClickOk();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Disable back button
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Returning true consumes the key, so the activity does not close.
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void onClickOk()
	{
		if(url!= null)
		{
			MeetInActivityNavigation.startUrl(this, url);
		}
		// Finishes in both cases, after any navigation has been started.
		this.finish();
	}
}
