/*
 * Shows suggested people as a stack of swipeable cards and sends the user's verdict on each card
 * to the server. initView connects the card container to an adapter that outlives the view, and it
 * asks for suggestions over TCP when needed. The answer arrives later as a TDResSuggestFriAndLike
 * event, which fills the adapter and refreshes the background picture and the empty view. Swiping
 * a card, or tapping a button, removes the top card and posts like/dislike or like2/dislike2 over
 * Volley, chosen by the card's type. A successful like2 stores a chat session and opens the match
 * screen. The isFling flag and two stored preference flags decide when the one-time tips appear.
 */
package com.zenbetra.meetin.suggest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDLike2;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MSuggestFriAndLike;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.TCPConnectionOp;
import com.zenbetra.meetin.tcp.model.TDResSuggestFriAndLike;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.ui.LoadingDialog;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_suggest_friends)
public class SuggestFragment extends Fragment implements View.OnClickListener{
	private String TAG = SuggestFragment.class.getSimpleName();
	@ViewById(R.id.fvMain)
	SwipeFlingAdapterView flingContainer;
	@ViewById(R.id.tvNoGo)
	TextView tvNoGo;
	@ViewById(R.id.tvGo)
	TextView tvGo;
	@ViewById(R.id.viewDefault)
	View emptyView;
	@ViewById(R.id.llAction)
	View llAction;
	@ViewById(R.id.ivBackground)
	ImageView ivBackground;

	/**
	 * Set true in onFling, which onScroll calls while the top card moves, and cleared by a button
	 * tap before the tap triggers an exit; the tip dialogs only appear while it is true.
	 */
	private boolean isFling;
	/**
	 * Built only when null, so while the fragment lives the same adapter and its remaining cards
	 * are reused each time the view is rebuilt.
	 */
	private SuggestAdapter adapter = null;
	/**
	 * Last suggestion reply; it is null until the first reply arrives, which forces a fetch in
	 * initView, and its isMore flag decides whether an emptied stack asks for more.
	 */
	private TDResSuggestFriAndLike data;

	@AfterViews
	void initView() {
		MeetInBaseActivity activity = (MeetInBaseActivity) getActivity();
		if (activity != null) {
			activity.resetCustomTitle();
			activity.setCustomTitleText(getResources().getString(
					R.string.home_fragment1_title));
		}
		tvGo.setOnClickListener(this);
		tvNoGo.setOnClickListener(this);
		flingContainer.setFlingListener(onFlingListener);
		if (adapter == null) {
			adapter = new SuggestAdapter(getActivity());
		}
		adapter.setFlingContainer(flingContainer);
		dealwithBackGroundPic();
		flingContainer.setAdapter(adapter);

		// MATCH_EXPIRES is read as whole minutes; without it the interval is 5 min (300000 ms),
		// and "10" gives 600000 ms.
		String strTimeInternal = MeetInSharedPreferences
				.getValueForDefaultConfig(getActivity(), "MATCH_EXPIRES");
		long timeInternal = strTimeInternal == null ? 5 * 60 * 1000 : Integer
				.parseInt(strTimeInternal) * 60 * 1000;

		// && binds tighter than ||, so a fetch happens when no reply was ever received, or when
		// the stack is empty and at least the interval has passed since the last reply was stamped
		// in the reply handler. Once data exists, a non-empty stack never refetches here.
		if (data == null
				|| (adapter.getList() == null || adapter.getList().size() == 0)
				&& System.currentTimeMillis()
						- MeetInSharedPreferences
								.getLastVisit888(getActivity()) >= timeInternal) {
			Log.d(TAG, "TCPConnectionOp.sendSuggestFriendAndLikeQuery()");
			getData();
		}
		// Runs whether or not a fetch was sent, so a reused non-empty adapter shows the action
		// buttons at once.
		test2ShowEmptyView();
		showMatchTips();
	}

	/**
	 * The answer is not returned; it comes back asynchronously as the TDResSuggestFriAndLike event
	 * handled below.
	 */
	private void getData() {
		if (MeetInApplication.getTcpConnectionManager().isConnected()) {
			TCPConnectionOp.sendSuggestFriendAndLikeQuery();
		} else {
			emptyView.postDelayed(new Runnable() {
				@Override
				public void run() {
					TCPConnectionOp.sendSuggestFriendAndLikeQuery();
				}
			}, 500);
		}
	}

	/**
	 * Opens the match tips screen once, guarded by a stored flag, and only when there is at least
	 * one card to show.
	 */
	private final void showMatchTips() {
		if (!MeetInSharedPreferences.isShowMatchTips(getActivity())
				&& adapter.getList() != null && adapter.getList().size() > 0) {
			// The flag is set before navigating, so a later initView or reply cannot open the
			// screen a second time.
			MeetInSharedPreferences.setShowMatchTipsTrue(getActivity());
			MeetInActivityNavigation.startMatchTipsActivity(getActivity());
		}
	}

	/**
	 * The empty view and the action buttons are shown one at a time, and showing the empty view
	 * also resets the background to the default image.
	 */
	private final void test2ShowEmptyView() {
		if (adapter.getList() == null || adapter.getList().size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
	}

	private final void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		this.ivBackground.setImageResource(R.drawable.match_default_bg);
		llAction.setVisibility(View.GONE);
	}

	private final void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
		llAction.setVisibility(View.VISIBLE);
	}

	/**
	 * The cast requires that this fragment is hosted by a HomeActivity.
	 */
	@Click(R.id.viewDefault)
	void clickEmpty() {
		((HomeActivity) getActivity()).gotoMeetin();
	}

	/**
	 * Shows the swipe explanation once, and only while isFling is true; the stored flag is set
	 * first so the next swipe does not repeat it.
	 */
	private final void test2ShowFirstTimeWarmDialog(boolean leftFling,
			SessionModel sessionModel) {
		if (isFling && getActivity() != null
				&& !MeetInSharedPreferences
						.isShowMatchTipsDialog(getActivity())) {
			MeetInSharedPreferences.setShowMatchTipsDialogTrue(getActivity());
			showFirstTimeWarmDialog(leftFling, sessionModel);
		}
	}

	/**
	 * With a model, the dialog stands in front of the match screen: both the button and a cancel
	 * open it. With null, the button just closes the dialog.
	 */
	private void showFirstTimeWarmDialog(boolean leftFling,
			final SessionModel model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (leftFling) {
			builder.setMessage(R.string.match_leftFling);
		} else {
			builder.setMessage(R.string.match_rightFling);
		}

		if (model == null) {
			builder.setPositiveButton(R.string.match_tips_know2, null);
		} else {
			builder.setPositiveButton(R.string.match_tips_know2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MeetInActivityNavigation.startMatchSuccessActivity(
									getActivity(), model);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					MeetInActivityNavigation.startMatchSuccessActivity(
							getActivity(), model);
				}
			});
		}
		builder.show();
	}

	SwipeFlingAdapterView.onFlingListener onFlingListener = new SwipeFlingAdapterView.onFlingListener() {

		// The container calls this after a card leaves, so index 0 is the card that just went. The
		// background then moves to the new head's event picture, or to the empty view if no cards
		// remain.
		@Override
		public void removeFirstObjectInAdapter() {
			if (adapter.getList().size() > 0) {
				adapter.getList().remove(0);
			}
			dealwithBackGroundPic();
			adapter.notifyDataSetChanged();
		}

		// Left is the "go" direction, because tvGo triggers selectLeft. Type 0 cards use like;
		// every other type uses like2, whose reply can be a match.
		@Override
		public void onLeftCardExit(Object dataObject) {
			final MSuggestFriAndLike model = (MSuggestFriAndLike) dataObject;
			if (NetworkUtils.isNet(getActivity())) {
				if (model.getType() == 0) {
					SuggestFragment.this.test2ShowFirstTimeWarmDialog(true,
							null);
					like(model);
				} else {
					like2(model);
				}
			} else {
				// The card is already gone from the stack; postBackToList re-adds it after a
				// second so it can be judged again.
				CommonMethod.showToast(getString(R.string.net_error));
				postBackToList(model);
			}
		}

		// Right is "no go"; it mirrors the left case with dislike or dislike2.
		@Override
		public void onRightCardExit(Object dataObject) {
			final MSuggestFriAndLike model = (MSuggestFriAndLike) dataObject;
			if (NetworkUtils.isNet(getActivity())) {
				if (model.getType() == 0) {
					SuggestFragment.this.test2ShowFirstTimeWarmDialog(false,
							null);
					dislike(model);
				} else {
					dislike2(model);
				}
			} else {
				CommonMethod.showToast(getString(R.string.net_error));
				postBackToList(model);
			}
		}

		@Override
		public void onAdapterAboutToEmpty(int itemsInAdapter) {
			// Only a fully empty stack after at least one reply counts; with isMore the next batch
			// is requested, and its reply refills the adapter through the event handler.
			if (itemsInAdapter == 0 && data != null) {
				showEmptyView();
				if (data.isMore()) {
					getData();
				}
			}
		}

		@Override
		public void onScroll(float scrollProgressPercent) {
			// The library reports the top card's drag from -1 (left) to 1 (right).
			onFling(flingContainer.getSelectedView(), scrollProgressPercent < 0, Math.abs(scrollProgressPercent));
		}

		// Fades in the label for the drag direction, found inside the top card view v: a drag 40%
		// to the left sets that card's tvGo alpha to 0.4.
		public void onFling(View v, boolean leftFling, float flingX) {
			isFling = true;
			if (leftFling) {
				v.findViewById(R.id.tvGo).setAlpha(flingX);
			} else {
				v.findViewById(R.id.tvNoGo).setAlpha(flingX);
			}
		}
	};

	/**
	 * Runs 1 s later on emptyView's handler; add appends, so the card returns at the end of the
	 * stack, not on top, and the stack is non-empty again, hence hideEmptyView.
	 */
	private void postBackToList(final MSuggestFriAndLike model) {
		emptyView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.getList() != null) {
					adapter.getList().add(model);
					adapter.notifyDataSetChanged();
					hideEmptyView();
				}
			}
		}, 1000);
	}

	/**
	 * Posts the card's uid and fly as form fields to the like URL; errors are only printed.
	 */
	private void like(MSuggestFriAndLike model) {
		String url = UrlManager.getLikeUrl();
		Type clazz = new TypeToken<HDData<String>>() {
		}.getType();

		MIGsonRequest<HDData<String>> likeRequest = new MIGsonRequest<HDData<String>>(
				Request.Method.POST, url, clazz,
				new Response.Listener<HDData<String>>() {
					@Override
					public void onResponse(HDData<String> response) {
						if (response.getCode() == 0) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		likeRequest.addBody("uid", "" + model.getUserID());
		likeRequest.addBody("fly", model.getFly());
		MeetInApplication.getRequestQueue().add(likeRequest);
	}

	/**
	 * Same request shape as like, sent to the unlike URL.
	 */
	private void dislike(MSuggestFriAndLike model) {
		String url = UrlManager.getUnLikeUrl();
		Type clazz = new TypeToken<HDData<String>>() {
		}.getType();

		MIGsonRequest<HDData<String>> unLikeRequest = new MIGsonRequest<HDData<String>>(
				Request.Method.POST, url, clazz,
				new Response.Listener<HDData<String>>() {
					@Override
					public void onResponse(HDData<String> response) {
						if (response.getCode() == 0) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		unLikeRequest.addBody("uid", "" + model.getUserID());
		unLikeRequest.addBody("fly", model.getFly());
		MeetInApplication.getRequestQueue().add(unLikeRequest);
	}

	/**
	 * Each like2 call replaces this field with its new request.
	 */
	private MIGsonRequest<HDData<HDLike2>> like2Request;

	private void like2(final MSuggestFriAndLike model) {
		String url = UrlManager.getLike2Url();
		Type clazz = new TypeToken<HDData<HDLike2>>() {
		}.getType();

		like2Request = new MIGsonRequest<HDData<HDLike2>>(Request.Method.POST,
				url, clazz, new Response.Listener<HDData<HDLike2>>() {
					@Override
					public void onResponse(HDData<HDLike2> response) {
						// Code 0 means a match: the server's friend date becomes createTime, and
						// the session is built and queued for storage before the activity check,
						// so it is kept even after the user has left.
						if (response.getCode() == 0) {
							long createTime = response.getData().getFriDate();
							SessionModel sessionModel = createSession(model,
									createTime);
							// Left before the reply: the session is stored, and there is no
							// screen to show the match on.
							if (getActivity() == null) {
								return;
							}
							// On the first drag-based match, the tip dialog opens the match screen
							// from its buttons; otherwise the match screen opens directly.
							if (isFling
									&& !MeetInSharedPreferences
											.isShowMatchTipsDialog(getActivity())) {
								MeetInSharedPreferences
										.setShowMatchTipsDialogTrue(getActivity());
								showFirstTimeWarmDialog(true, sessionModel);
							} else {
								MeetInActivityNavigation
										.startMatchSuccessActivity(
												getActivity(), sessionModel);
							}
						} else {
							// Any other code: show the server's desc text when it has one.
							if (!TextUtils.isEmpty(response.getDesc())) {
								CommonMethod.showToast(response.getDesc());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The application context lets the toast show without needing the fragment
						// to be attached.
						CommonMethod.showToast(MeetInApplication.getContext().getString(R.string.net_error));
						error.printStackTrace();
					}
				});
		like2Request.addBody("uid", "" + model.getUserID());
		like2Request.addBody("fly", model.getFly());
		MeetInApplication.getRequestQueue().add(like2Request);
	}

	private MIGsonRequest<HDData<String>> unLike2Request;

	private void dislike2(MSuggestFriAndLike model) {
		String url = UrlManager.getUnLike2Url();
		Type clazz = new TypeToken<HDData<String>>() {
		}.getType();

		unLike2Request = new MIGsonRequest<HDData<String>>(
				Request.Method.POST, url, clazz,
				new Response.Listener<HDData<String>>() {
					@Override
					public void onResponse(HDData<String> response) {
						// The desc is shown whatever the code, and the right-swipe tip may follow.
						if (!TextUtils.isEmpty(response.getDesc())) {
							CommonMethod.showToast(response.getDesc());
						}
						SuggestFragment.this.test2ShowFirstTimeWarmDialog(false,
								null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonMethod.showToast(MeetInApplication.getContext().getString(R.string.net_error));
						error.printStackTrace();
					}
				});
		unLike2Request.addBody("uid", "" + model.getUserID());
		unLike2Request.addBody("fly", model.getFly());
		MeetInApplication.getRequestQueue().add(unLike2Request);
	}

	/**
	 * Builds a CHAT session for the liked user from the adapter's cached event and user for this
	 * card. time is the local clock, and createTime is the server's date. The adapter must still
	 * know both the event and the user, because they are dereferenced directly.
	 */
	private SessionModel createSession(MSuggestFriAndLike model, long createTime) {
		String sessionId = CommonMethod.getSessionId(model.getUserID());

		MEvent event = adapter.getEvent(model.getMeetin());
		MUser mUser = adapter.getMUser(model.getUserID());
		SessionModel sessionModel = new SessionModel();
		sessionModel.setSessionId(sessionId);
		sessionModel.setActiveId(model.getMeetin());
		sessionModel.setHeadImgURL(mUser.getHeadImgURL());
		sessionModel.setTime(System.currentTimeMillis());
		sessionModel.setTitle(mUser.getNickName());
		sessionModel.setType(SessionModel.SessionType.CHAT);
		sessionModel.setPicIndex(model.getPicIdx());
		sessionModel.setFly(model.getFly());
		sessionModel.setaVersion(event.getVersion());
		sessionModel.setCreateTime(createTime);
		sessionModel.setStrActiveTitle(event.getTitle());

		updateDataToDB(sessionModel);
		return sessionModel;
	}

	@Background
	void updateDataToDB(SessionModel sessionModel) {
		DataBaseManager.createOrUpdateSession(sessionModel);
	}

	/**
	 * Loads the large picture of the top card's event at the card's picture index; an empty stack
	 * shows the empty view instead.
	 */
	private void dealwithBackGroundPic() {
		if (adapter.getList() != null && adapter.getList().size() > 0) {
			MSuggestFriAndLike model = adapter.getList()
					.get(0);
			MEvent event = adapter.getEvent(model.getMeetin());
			String picUrl = UrlManager.getEventLargePic(event.getId(),
					event.getVersion(), model.getPicIdx());
			Log.d(TAG, "picUrl:" + picUrl);
			ImageLoader.getInstance().displayImage(picUrl, ivBackground);
		} else {
			showEmptyView();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		// Registration spans onAttach to onDetach, so replies that arrive while the view is torn
		// down still update data and the adapter.
		MeetInApplication.getEventBus().register(this);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		// Only the container's link to the adapter is cleared; the adapter field stays for the
		// next initView.
		flingContainer.setAdapter(null);
		flingContainer.setAdapter(null);
	}

	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
		MeetInApplication.getEventBus().unregister(this);
	}

	public void onEventMainThread(UINotifyCommand notifyCommand) {
		// New suggestions or likes exist: mark that more can be fetched so an emptied stack will
		// ask, and fetch now if the stack is already empty.
		if (notifyCommand.getType() == UINotifyCommand.Type.SuggestFriends
				|| notifyCommand.getType() == UINotifyCommand.Type.SuggestLiked) {
			if (data != null) {
				data.setMore(true);
			}
			if (adapter.getList() == null || adapter.getList().size() == 0) {
				getData();
			}
		}
	}

	public void onEventMainThread(TDResSuggestFriAndLike tdResFriAndLike) {
		// This stamp feeds the expiry check in initView. The adapter always takes the new list,
		// but the views refresh only when visible; otherwise the checks in the next initView show
		// the result.
		MeetInSharedPreferences.setLastVisit888(getActivity(),
				System.currentTimeMillis());
		Log.d(TAG, "isInLayout():" + isInLayout() + " isResumed():"
				+ isResumed() + " isVisible():" + isVisible());
		data = tdResFriAndLike;
		adapter.setData(data.getDatas());
		if (isVisible()) {
			test2ShowEmptyView();
			dealwithBackGroundPic();
			adapter.notifyDataSetChanged();
			showMatchTips();
		}
	}

	private LoadingDialog loadingDialog;

	/**
	 * Buttons clear isFling, then trigger the same left or right exit as a swipe.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGo:
			isFling = false;
			flingContainer.getTopCardListener().selectLeft();
			break;
		case R.id.tvNoGo:
			isFling = false;
			flingContainer.getTopCardListener().selectRight();
			break;
		default:
			break;
		}
	}

}
