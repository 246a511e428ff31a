/*
 * Shows another user's profile inside a ProfileFragment and offers report, block and start-chat
 * actions. init runs once the layout is in place and adds the fragment for the injected mUser.
 * Unless mUser is null or is the FLYING_BOY_ID user, it also adds a title button that opens a
 * bottom popup. Report and block each post a Volley request and share the loadingDialog field. On
 * a zero response code they run reportAndblockSuccess on a background thread to delete the local
 * session and friend, then close the screen. onStartChat reuses or builds a stored session off the
 * main thread, and gotoChat returns to the UI thread to open the chat.
 */
package com.zenbetra.meetin.profile;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.me.ProfileFragment;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.UIBlockPeopleNotify;
import com.zenbetra.meetin.model.UISessionNotify;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_myprofile)
public class OtherProfileActivity extends MeetInBaseActivity {
	private String TAG = OtherProfileActivity.class.getSimpleName();

	/**
	 * Intent extras are injected by AndroidAnnotations before init runs. friendsModel gates
	 * onStartChat and supplies the session fields, while mUser drives the title, the fragment and
	 * the request bodies.
	 */
	@Extra
	FriendsModel friendsModel = null;

	@Extra
	MUser mUser;

	/**
	 * Kept so onStartChat and getSessionModel can read the profile the fragment loaded.
	 */
	private ProfileFragment profileFragment;

	/**
	 * Shared by report, block and the chat start, and each of these replaces it. A callback closes
	 * whatever dialog the field holds at the moment the callback runs.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Held in a field so the loading dialog's cancel listener can cancel the request that is in
	 * flight.
	 */
	private MIGsonRequest<HDData<String>> reportRequest = null;
	private MIGsonRequest<HDData<String>> blockRequest = null;
	/**
	 * Sent unchanged as flyID in both the report and the block request bodies.
	 */
	@Extra
	String fly;
	
	public FriendsModel getFriendsModel() {
		return friendsModel;
	}

	@AfterViews
	void init() {
		resetCustomTitle();
		setCustomTitleLeftButton(R.drawable.leftarrow, new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The options button, and with it report and block, exists only when mUser is non-null and
		// is not the FLYING_BOY_ID user. report and block rely on this when they read
		// mUser.getId().
		if(mUser != null && mUser.getId() != FriendsModel.FLYING_BOY_ID){
			setCustomTitleRightButton(R.drawable.moreinfoicon, new OnClickListener() {
				@Override
				public void onClick(View view) {
					showOption();
				}
			});
		}
		

		if (mUser != null) {
			setCustomTitleText(mUser.getNickName());
		}

		// The fragment receives the user before it is committed, and replace swaps out anything
		// already held in llContainer.
		profileFragment = new ProfileFragment();
		profileFragment.setmUser(mUser);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft =  fm.beginTransaction();
		ft.replace(R.id.llContainer, profileFragment);
		ft.commit();
	}

	private void showOption() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.common_pop_view_with_three, null);
		final PopupWindow mPopupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btnFirst = (Button) dialogView.findViewById(R.id.btnFirst);
		btnFirst.setText(R.string.report);
		Button btnSecond = (Button) dialogView.findViewById(R.id.btnSecond);
		btnSecond.setText(R.string.block);
		Button btnThird = (Button) dialogView.findViewById(R.id.btnThird);
		btnThird.setText(R.string.cancle);

		btnFirst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				report();
			}
		});

		btnSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				block();
			}
		});

		btnThird.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// Touch, focus and outside touch are enabled over a fully transparent background, so only
		// the inflated buttons show and a touch elsewhere can close the popup.
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);

		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		// Shown at the bottom edge with zero offsets, using the popupWindowAnim style.
		mPopupWindow.showAtLocation(dialogView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Posts a report of mUser with a fixed reason text. A response code of 0 shows a toast, clears
	 * local data through reportAndblockSuccess and closes the screen. Any other code only closes
	 * the dialog and leaves the screen open. A network error closes the dialog and shows the
	 * net_error toast, and cancelling the dialog cancels the request.
	 */
	private void report() {
		loadingDialog = new LoadingDialog(this, getString(R.string.loading));
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (reportRequest != null) {
					reportRequest.cancel();
				}
			}
		});
		loadingDialog.showLoading();
		String url = UrlManager.getReportUrl();
		// The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the reply
		// as HDData<String>.
		Type classType = new TypeToken<HDData<String>>() {
		}.getType();
		reportRequest = new MIGsonRequest<HDData<String>>(Method.POST, url, classType, new Listener<HDData<String>>() {
			@Override
			public void onResponse(HDData<String> response) {
				loadingDialog.closeLoading();
				if (response.getCode() == 0) {
					CommonMethod.showToast(getString(R.string.reportSuccess));
					reportAndblockSuccess();
					finish();
				}
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				loadingDialog.closeLoading();
				CommonMethod.showToast(getString(R.string.net_error));
			}
		});

		// The body is filled before the request is queued, and the numeric id becomes text by
		// concatenation with an empty string.
		reportRequest.addBody("uid", "" + mUser.getId());
		reportRequest.addBody("flyID", fly );
		reportRequest.addBody("reason", "举报" );
		MeetInApplication.getRequestQueue().add(reportRequest);
	}

	/**
	 * Same flow as report, but against the block URL, and the body carries only uid and flyID.
	 */
	private void block() {
		loadingDialog = new LoadingDialog(this, getString(R.string.loading));
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (blockRequest != null) {
					blockRequest.cancel();
				}
			}
		});
		loadingDialog.showLoading();
		String url = UrlManager.getBlockUrl();
		Type classType = new TypeToken<HDData<String>>() {
		}.getType();
		blockRequest = new MIGsonRequest<HDData<String>>(Method.POST, url, classType, new Listener<HDData<String>>() {
			@Override
			public void onResponse(HDData<String> response) {
				loadingDialog.closeLoading();
				if (response.getCode() == 0) {
					CommonMethod.showToast(getString(R.string.blockSuccess));
					reportAndblockSuccess();
					finish();
				}
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				loadingDialog.closeLoading();
				CommonMethod.showToast(getString(R.string.net_error));
			}
		});

		blockRequest.addBody("uid", "" + mUser.getId());
		blockRequest.addBody("flyID", fly );
	
		MeetInApplication.getRequestQueue().add(blockRequest);
	}

	
	/**
	 * Runs on a background thread, so the finish() that follows it in the callbacks does not wait
	 * for it. Both deletions are always attempted. The block event is posted only if at least one
	 * of them removed something, so a user with no session row and no friend row produces no
	 * event.
	 */
	@Background
	void reportAndblockSuccess() {
		//删除会话和好友
		boolean hasDeleteSession = false;
		boolean hasDeleteFriend = false;
		String sessionId = CommonMethod.getSessionId(mUser.getId());
		hasDeleteSession = DataBaseManager.deleteSession(sessionId);
		hasDeleteFriend = DataBaseManager.deleteFriend(mUser.getId());
		if (hasDeleteSession || hasDeleteFriend) {
			UIBlockPeopleNotify uiBlockPeopleNotify = new UIBlockPeopleNotify();
			uiBlockPeopleNotify.setmUser(mUser);
			MeetInApplication.getEventBus().post(uiBlockPeopleNotify);
		}
	}

	/**
	 * 点击开始聊天
	 */
	public void onStartChat() {
		// Needs both the friend record and the profile the fragment loaded. Otherwise the tap does
		// nothing and no dialog appears.
		if (friendsModel != null && profileFragment.getProfile()!=null) {
			loadingDialog = new LoadingDialog(this, getString(R.string.starting_chat));
			loadingDialog.showLoading();
			getSessionModel();
		}
	}

	/**
	 * Runs off the main thread because it reads and writes the database. An existing session for
	 * the friend's id is reused as it is. Otherwise a CHAT session is built from the friend record
	 * and the loaded profile, stored, announced with UISessionNotify and opened.
	 */
	@Background
	void getSessionModel() {
		String sessionId = CommonMethod.getSessionId(friendsModel.getId());
		SessionModel existingSession = DataBaseManager.getSession(sessionId);
		if (existingSession != null) {// 有会话
			gotoChat(existingSession);
		} else {// 没有会话
			// getProfile() was checked to be non-null in onStartChat before this thread started.
			MUser user = profileFragment.getProfile().getUser();
			SessionModel sessionModel = new SessionModel();
			sessionModel.setSessionId(CommonMethod.getSessionId(friendsModel.getId()));
			sessionModel.setActiveId(friendsModel.getMeetId());
			sessionModel.setHeadImgURL(user.getHeadImgURL());
			sessionModel.setTime(System.currentTimeMillis());
			sessionModel.setTitle(user.getNickName());
			sessionModel.setType(SessionModel.SessionType.CHAT);
			sessionModel.setPicIndex(friendsModel.getPicIdx());
			sessionModel.setFly(friendsModel.getFly());
			MeetinActivesModel event = DataBaseManager.getMeetinActivesById(friendsModel.getMeetId());
			// aVersion is set only when the linked activity is stored locally; otherwise it keeps
			// the model's default.
			if (event != null) {// 存在活动
				sessionModel.setaVersion(event.getVersion());
			}
			sessionModel.setCreateTime(friendsModel.getCreateTime());
			DataBaseManager.createOrUpdateSession(sessionModel);
			MeetInApplication.getEventBus().post(new UISessionNotify(sessionModel));
			gotoChat(sessionModel);
		}
	}

	/**
	 * AndroidAnnotations posts this back to the UI thread. If the screen is already finishing when
	 * the background lookup ends, no chat is opened.
	 */
	@UiThread
	void gotoChat(SessionModel model) {
		if (!isFinishing()) {
			if (loadingDialog != null) {
				loadingDialog.closeLoading();
			}
			MeetInActivityNavigation.startSingleChatActivity(this, model, false);
			finish();
		}
	}

}
