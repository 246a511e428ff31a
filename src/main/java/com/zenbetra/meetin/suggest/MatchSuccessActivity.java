/*
 * Shows the result screen for a match, using a SessionModel read from the launching intent. It
 * fills the other side's name, both avatars at a 160x160 variant, a tip line and the active title.
 * The tip text comes from the default config, and the string resource is used when the config is
 * empty. Tapping the begin-chat view opens the single chat for the same session. The back key does
 * nothing here.
 */
package com.zenbetra.meetin.suggest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MatchSuccessActivity extends MeetInBaseActivityNoTitle {
	
	/**
	 * The launching intent must put a Parcelable SessionModel under this key. The field is public
	 * static but not final.
	 */
	public static String KEY_SESSION_DATA = "key_session_data";
	
	private SessionModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_match_success);
		TextView tvName=(TextView)findViewById(R.id.tvName);
		ImageView ivMyHeader=(ImageView)findViewById(R.id.myHeader);
		ImageView ivTaHeader=(ImageView)findViewById(R.id.taHeader);
		TextView tvTogether=(TextView)findViewById(R.id.tvTogether);
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		View beginChat=findViewById(R.id.llBeginChat);
		
		// Precondition: this extra must be present, because model is dereferenced on the next line
		// and again in the click handler.
		model = getIntent().getParcelableExtra(KEY_SESSION_DATA);
		String strNickname = model.getTitle();
		tvName.setText(strNickname);
		
		String headImgURL = MeetInApplication.getMyInfo().getmUser().getHeadImgURL();
		if (!TextUtils.isEmpty(headImgURL)) {
			// String.replace rewrites every occurrence of "head". For example, ".../head/7.jpg"
			// becomes ".../head_160x160/7.jpg".
			headImgURL = headImgURL.replace("head", "head_160x160");
			ImageLoader.getInstance().displayImage(headImgURL, ivMyHeader);
		}
		
		String taHeadImagURL = model.getHeadImgURL();
		if (!TextUtils.isEmpty(taHeadImagURL)) {
			taHeadImagURL = taHeadImagURL.replace("head", "head_160x160");
			ImageLoader.getInstance().displayImage(taHeadImagURL, ivTaHeader);
		}
		// A non-empty config value overrides the built-in text. A missing or empty value falls
		// back to R.string.match_success_together.
		String valueForTogether = MeetInSharedPreferences
				.getValueForDefaultConfig(this, "LIKE2_SUCC_TIPS");
		if (!TextUtils.isEmpty(valueForTogether))
			tvTogether.setText(valueForTogether);
		else
			tvTogether.setText(R.string.match_success_together); 
			
		tvTitle.setText(model.getStrActiveTitle());
		beginChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the SessionModel from the intent, so the chat opens for the session this
				// screen was shown for.
				MeetInActivityNavigation.startSingleChatActivity(MatchSuccessActivity.this, model, true);
			}
		});

	}
	
	/**
	 * Returning without calling super turns the back key into a no-op. The begin-chat button is
	 * the exit this screen offers.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

}
