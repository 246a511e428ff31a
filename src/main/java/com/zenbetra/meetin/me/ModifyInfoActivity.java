/*
 * Edits one profile field, chosen by the index extra (nick, work or signature), starting from the
 * content extra. For nick, a Save button trims the input, writes the nickname into the app's user
 * info, persists it through MeetInSharedPreferences and returns it. For signature and work, the
 * back arrow returns the new text only if it differs from the original. Results go back to the
 * caller as ARG_INDEX and ARG_CONTENT extras.
 */
package com.zenbetra.meetin.me;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_info)
public class ModifyInfoActivity extends MeetInBaseActivity {

	public static final String ARG_INDEX = "index";
	public static final String ARG_CONTENT = "content";
	
	public static final int INDEX_NICK = 0;
	public static final int INDEX_WORK = 1;
	public static final int INDEX_SIGNATURE = 2;
	
	public static final int REQUEST_CODE = 100;
	
	@Extra
	String content;
	/**
	 * The default of -1 means no field was chosen, in which case init leaves the screen
	 * unconfigured.
	 */
	@Extra
	int index = -1;
	
	@ViewById
	EditText editView;
	
	@ViewById
	ImageView delete;
	
	/**
	 * init checks this flag so it only touches views once injection has set them.
	 */
	private boolean afterView = false;
	
	@AfterViews
	void afterViews() {
		afterView = true;
		init();
	}
	
	private void init() {
		if (afterView && index != -1) {
			editView.setText(content);
			if (index == INDEX_NICK) {
				initForNick();
			} else {
				if (INDEX_SIGNATURE == index) {
					setCustomTitleText(getResources().getString(R.string.edit_tip2));
				} else if (INDEX_WORK == index) {
					setCustomTitleText(getResources().getString(R.string.edit_tip1));
				}
				initOther();
			}
			
			// The delete icon only clears the text box; nothing is saved until the title buttons
			// are pressed.
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editView.setText("");
				}
			});
		}
	}
	
	/**
	 * On Save, input that is empty or only whitespace finishes without calling setResult, so the
	 * caller sees the default cancelled result.
	 */
	private void initForNick() {
		setCustomTitleText(getResources().getString(R.string.edit_tip0));
		setCustomTitleRightText(getResources().getString(R.string.save), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newContent = editView.getText().toString().trim();
				if (newContent != null && newContent.length() > 0) {
					MeetInApplication.getMyInfo().getmUser().setNickName(newContent);
					// After the nickname is changed in memory, the whole MyInfo object is written
					// back to preferences.
					MeetInSharedPreferences.setMyInfo(MeetInApplication.getContext(),
							MeetInApplication.getMyInfo());
					Intent intent = new Intent();
					intent.putExtra(ARG_INDEX, INDEX_NICK);
					intent.putExtra(ARG_CONTENT, newContent);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		setCustomTitleLeftText(getResources().getString(R.string.cancle), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * Unlike the nick path, the back arrow compares the untrimmed text with the original content,
	 * so "abc " against "abc" counts as a change. Changes go only to the in-memory user or detail
	 * object here. A null content never equals the text, so it is always treated as changed.
	 */
	private void initOther() {
		if (INDEX_SIGNATURE == index) {
			editView.setHint(getResources().getString(R.string.modify_sign_hint));
		} else if (INDEX_WORK == index) {
			editView.setHint(getResources().getString(R.string.modify_schwork_hint));
		}
		setCustomTitleLeftButton(R.drawable.leftarrow,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String newContent = editView.getText().toString();
						if (!newContent.equals(content)) {
							if (INDEX_SIGNATURE == index) {
								MeetInApplication.getMyInfo().getmUser().setSignature(newContent);
								Intent intent = new Intent();
								intent.putExtra(ARG_INDEX, INDEX_SIGNATURE);
								intent.putExtra(ARG_CONTENT, newContent);
								setResult(RESULT_OK, intent);
							} else if (INDEX_WORK == index) {
								MeetInApplication.getMyInfo().getmDetil().setSchwork(newContent);
								Intent intent = new Intent();
								intent.putExtra(ARG_INDEX, INDEX_WORK);
								intent.putExtra(ARG_CONTENT, newContent);
								setResult(RESULT_OK, intent);
							}
						} else {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
	}
}
