/*
 * Abstract chat screen that wires the input bar, the face panel and the pull-to-refresh history
 * list, and leaves loading history, sending text and sending images to subclasses. Typing toggles
 * between the send button and the image button, and the face button and keyboard button swap the
 * soft keyboard for a two-tab face panel. Face choices and face deletions arrive as FaceItem and
 * FaceDelete events in the onEventMainThread methods, which edit the input or send at once. Picked
 * or captured photos come back through onActivityResult, are compressed and uploaded, and the
 * result goes to sendImage.
 */
package com.zenbetra.meetin.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.chat.face.FaceCommon;
import com.zenbetra.meetin.chat.face.FaceDelete;
import com.zenbetra.meetin.chat.face.FaceItem;
import com.zenbetra.meetin.chat.face.FaceWedgitFragment;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.SystemOperation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

/**
 * Subclasses supply the adapter, history loading and both send paths; pulling the list down calls
 * loadHistoryMessage through onRefresh.
 */
public abstract class ChatActivityBase extends MeetInBaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "ChatActivityBase";
	/**
	 * intent extra key
	 */
	public static final String SESSION = "session";

	/**
	 * session model
	 */
	private SessionModel sessionModel;

	/**
	 * the widget to show list of chat history
	 */
	private PullToRefreshListView chatListView;

	/**
	 * the input edit text
	 */
	private EditText inputEditText;

	/**
	 * send message button
	 */
	private TextView sendMessage;
	/**
	 * load image button
	 */
	private ImageButton loadImage;
	/**
	 * face keyboard button
	 */
	private ImageButton faceButton;
	/**
	 * input button
	 */
	private ImageButton keyboardButton;

	/**
	 * Holds the two face tabs; it is hidden whenever the keyboard or the input field takes over,
	 * and shown only from the face button.
	 */
	private FragmentTabHost faceFragmentTabHost;

	/**
	 * Root View use to monitor change of soft keyboard
	 */
	private View rootView;

	/**
	 * photo camera path
	 */
	private String cameraOutPutFilePath = null;

	/**
	 * The click and text listeners set up here read sendMessage, loadImage, faceButton,
	 * keyboardButton and faceFragmentTabHost, some of which are assigned further down, so they
	 * rely on those views being found before any user input.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		sessionModel = getIntent().getParcelableExtra(SESSION);
		// A camera shot in progress when the activity was recreated still finds its file.
		if (savedInstanceState != null) {
			cameraOutPutFilePath = savedInstanceState.getString("cameraOutPutFilePath");
		}

		chatListView = (PullToRefreshListView) findViewById(R.id.chatListView);
		chatListView.setOnRefreshListener(this);

		// Must be set before initFacePanel, which attaches the keyboard-height listener to this
		// view.
		rootView = findViewById(android.R.id.content);

		inputEditText = (EditText) findViewById(R.id.inputEditText);
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field shows the image button, and any text (including a face span)
				// shows the send button instead.
				if (inputEditText.getText().length() > 0) {
					sendMessage.setVisibility(View.VISIBLE);
					loadImage.setVisibility(View.GONE);
				} else {
					sendMessage.setVisibility(View.GONE);
					loadImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceFragmentTabHost.setVisibility(View.GONE);
				faceButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				resetListView();
			}
		});

		sendMessage = (TextView) findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes null text and type 0; getInputText is the method here that returns the
				// typed content with face spans escaped.
				sendMessage(null, 0);
			}
		});
		loadImage = (ImageButton) findViewById(R.id.loadImage);
		loadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemOperation.hideSoftInput(ChatActivityBase.this,
						inputEditText.getWindowToken());
				// The returned path is where a camera shot will be written; it is kept (and saved
				// in onSaveInstanceState) so onActivityResult can upload that file.
				cameraOutPutFilePath = PicManager
						.showImageUploadPopwindow(ChatActivityBase.this);
			}
		});

		faceButton = (ImageButton) findViewById(R.id.faceButton);
		faceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemOperation.hideSoftInput(getApplicationContext(),
						v.getWindowToken());
				keyboardButton.setVisibility(View.VISIBLE);
				faceButton.setVisibility(View.GONE);
				// Showing the panel is posted to run after this click handler returns, once the
				// soft input has been asked to hide.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						faceFragmentTabHost.setVisibility(View.VISIBLE);
						resetListView();
					}
				});
			}
		});

		keyboardButton = (ImageButton) findViewById(R.id.keyboardButton);
		keyboardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceFragmentTabHost.setVisibility(View.GONE);
				faceButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.GONE);
				// Toggles rather than shows the soft input, relying on it being hidden while the
				// face panel was open.
				SystemOperation.toggleSoftInput(getApplicationContext());
				resetListView();
			}
		});

		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SystemOperation.hideSoftInput(getApplicationContext(),
						view.getWindowToken());
				faceFragmentTabHost.setVisibility(View.GONE);
			}
		});

		// init face panel
		initFacePanel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the camera output path outlives recreation of the
		// activity.
		outState.putString("cameraOutPutFilePath", cameraOutPutFilePath);
	}

	/**
	 * init face panel
	 */
	private void initFacePanel() {
		// FragmentTabHost requires setup with the fragment manager and content container before
		// any tab is added.
		faceFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		faceFragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		// default face
		View defaultIndicator = getLayoutInflater().inflate(
				R.layout.face_tab_indicator, null, false);
		((ImageView) defaultIndicator.findViewById(R.id.icon))
				.setBackgroundResource(R.drawable.inputbox_tabemoji);
		Bundle defaultArgs = new Bundle();
		// Type "a" is the same code onEventMainThread treats as an inline face, while the "b"
		// tab's items take the send-at-once path.
		defaultArgs.putString("type", "a");
		faceFragmentTabHost.addTab(
				faceFragmentTabHost.newTabSpec("default").setIndicator(
						defaultIndicator), FaceWedgitFragment.class,
				defaultArgs);

		// ali big face
		View aliIndicator = getLayoutInflater().inflate(
				R.layout.face_tab_indicator, null, false);
		((ImageView) aliIndicator.findViewById(R.id.icon))
				.setBackgroundResource(R.drawable.inputbox_tabali);
		Bundle aliArgs = new Bundle();
		aliArgs.putString("type", "b");
		faceFragmentTabHost.addTab(faceFragmentTabHost.newTabSpec("ali")
				.setIndicator(aliIndicator), FaceWedgitFragment.class, aliArgs);

		// monitor change of soft keyboard
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Remembers the last height difference so repeated layouts with an unchanged
					// keyboard state do not scroll again.
					private int preHeight = 0;

					public void onGlobalLayout() {
						// The gap between the window's root height and the content height grows
						// when the soft keyboard shrinks the content; for example 1920 minus 1180
						// gives 740, which is over 100 and scrolls the list, while a repeated 740
						// is ignored.
						int heightDiff = rootView.getRootView().getHeight()
								- rootView.getHeight();
						Log.i(TAG, "soft keybord " + heightDiff);
						if (preHeight != heightDiff) {
							preHeight = heightDiff;
							if (heightDiff > 100) {
								resetListView();
								Log.i(TAG, "soft keybord show");
							}
						}
					}
				});
	}

	/**
	 * load history chat message
	 */
	protected abstract void loadHistoryMessage();

	/**
	 * send message
	 * 
	 * @param message
	 */
	protected abstract void sendMessage(String message,
			int messageType);

	/**
	 * Receives the decoded bitmap and the id returned by the upload call, not a path.
	 */
	protected abstract void sendImage(Bitmap bmp, String file);

	/**
	 * ChatActivity Adapter
	 * 
	 * @return
	 */
	protected abstract ChatAdapterBase getAdapter();

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadHistoryMessage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "data:" + data);
		// Cancelled or failed picks are dropped without a message.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Camera results carry no data; the path chosen when the picker was shown is used instead.
		if (requestCode == PicManager.REQUEST_CODE_CAMERA) {
			uploadPic(cameraOutPutFilePath);
		} else if (requestCode == PicManager.REQUEST_CODE_ALBUM) {
			Uri uri = data.getData();
			String path = null;
			// File URIs use their path directly. Others are looked up by the "_data" column, and
			// only the first row is read.
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(uri, new String[] { "_data" },
							null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int idx = cursor
								.getColumnIndex("_data");
						path = cursor.getString(idx);
					}
				} catch (Exception e) {
					// A failed query is logged and leaves path null, which is reported instead of
					// uploaded.
					e.printStackTrace();

				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				
			}
			// A null path covers both a failed lookup and a query that returned no cursor.
			if (path != null) {
				uploadPic(path);
			} else {
				CommonMethod.showToast(getString(R.string.upload_fail));
			}
		} 
	}

	private final void uploadPic(String pathfile) {
		Log.d(TAG, "uploadPic:" + pathfile);
		try {
			// The image is compressed at quality 80 first. The returned path replaces the
			// argument, so both the decode and the upload use the compressed file. An IOException
			// here means nothing is sent, which the user is told.
			pathfile = CommonMethod.compressImage(pathfile, 80);
			// Decoding happens after compression, so the bitmap handed to sendImage matches the
			// uploaded file.
			Bitmap bmp = BitmapFactory.decodeFile(pathfile);

			String fileId = PicManager.startUploadImageWithoutCompress(
					MeetInApplication.getContext(), pathfile,
					PicManager.Type.CHATIMAGE);
			sendImage(bmp, fileId);
		} catch (IOException e) {
			e.printStackTrace();
			CommonMethod.showToast(getString(R.string.upload_fail));
		}
	}

	/**
	 * reset the position of listView
	 */
	protected void resetListView() {
		// The 300 ms delay lets the scroll run after pending layout changes from the keyboard or
		// face panel; the target is the adapter count, one past the last item index, so it heads
		// to the end of the list.
		getPullToRefreshListView().getRefreshableView().postDelayed(
				new Runnable() {
					public void run() {
						getPullToRefreshListView().getRefreshableView()
								.smoothScrollToPosition(getAdapter().getCount());
					}
				}, 300);
	}

	/**
	 * retrieve session model
	 * 
	 * @return
	 */
	public SessionModel getSessionModel() {
		return sessionModel;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return chatListView;
	}

	public String getInputText() {
		String message = null;
		// Face spans only exist in a SpannableStringBuilder, so only then is the text passed
		// through FaceCommon to turn spans into escape text.
		if (inputEditText.getText() instanceof SpannableStringBuilder) {
			message = FaceCommon
					.getEscapeStringFromCharSequence((SpannableStringBuilder) inputEditText
							.getText());
		} else {
			message = inputEditText.getText().toString();
		}
		return message;
	}

	public TextView getInputTextView() {
		return inputEditText;
	}

	/**
	 * A type "a" face becomes a one-character ImageSpan at the cursor, replacing any selection:
	 * with text selected from 3 to 5, those two characters become one face; if no span can be made
	 * nothing changes. Any other type is sent immediately as message type 4.
	 */
	public void onEventMainThread(FaceItem face) {
		if ("a".equals(face.getType())) {
			int start = inputEditText.getSelectionStart();
			int end = inputEditText.getSelectionEnd();
			ImageSpan imageSpan = FaceCommon.getFaceImageSpan(
					String.valueOf(face.getIndex()),
					MeetInApplication.getContext());
			if (imageSpan != null) {
				SpannableStringBuilder spannableString = new SpannableStringBuilder(" ");
				spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				if (end > start) {
					inputEditText.getEditableText().replace(start, end,
							spannableString);
				} else {
					inputEditText.getEditableText()
							.insert(start, spannableString);
				}
			}
		} else {
			sendMessage(face.getString(), 4);
		}
	}

	/**
	 * Deletes the selection, or with a bare cursor the one character before it; since an inline
	 * face is a single spanned character, one press removes one face. At position 0 with no
	 * selection the range is empty and nothing is removed.
	 */
	public void onEventMainThread(FaceDelete delete) {
		int start = inputEditText.getSelectionStart();
		int end = inputEditText.getSelectionEnd();
		if (end == start && start > 0) {
			start -= 1;
		}
		inputEditText.getEditableText().delete(start, end);
	}
}
