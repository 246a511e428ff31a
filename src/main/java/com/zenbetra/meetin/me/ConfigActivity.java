/*
 * Runs the settings screen: once the views are injected it sets the title and back arrow, labels
 * the two option rows and shows the app's version name. Tapping the weixin row opens a bottom
 * popup whose two send buttons both go through sendMessageToWX and differ only in the scene flag.
 * Tapping the tongqu row opens a similar popup that offers a feedback mail or a phone call. The
 * version name read in afterView is kept in a field so that sendMail can put it into the mail body
 * later.
 */
package com.zenbetra.meetin.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivity;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_config)
public class ConfigActivity extends MeetInBaseActivity {

	@ViewById
	TextView version;

	@ViewById
	View weixin;

	@ViewById
	View tongqu;

	/**
	 * Set in afterView and read by sendMail; it stays null if the package lookup throws, so the
	 * mail body would then read "null" after the version label.
	 */
	private String versionName;

	/**
	 * Runs after view injection, so version, weixin and tongqu are bound by the time they are used
	 * here.
	 */
	@AfterViews
	void afterView() {
		setCustomTitleLeftButton(R.drawable.leftarrow,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		setCustomTitleText(getResources().getString(R.string.config));
		
		((TextView) weixin.findViewById(R.id.tip)).setText(R.string.send_to_friend);
		((TextView) tongqu.findViewById(R.id.tip)).setText(R.string.feedback);

		// Any exception from the package lookup is printed and swallowed, so the version label
		// keeps whatever text the layout gives it.
		try {
			String pkName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			version.setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates a fresh layout and PopupWindow on every click, so no popup state carries over
	 * between clicks.
	 */
	@Click(R.id.weixin)
	void onWeiXinClick() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.weixin_send_layout, null);
		// Declared final so the anonymous button listeners can dismiss it; each send button acts
		// first and then dismisses.
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button sendToFriend = (Button) view.findViewById(R.id.sendToWX);
		Button shareToFriend = (Button) view.findViewById(R.id.shareToWX);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		sendToFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessageToWX(false);
				mPopupWindow.dismiss();
			}
		});
		shareToFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessageToWX(true);
				mPopupWindow.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// The popup is made touchable, focusable and outside-touchable and is given this drawable
		// as its background before it is shown anchored to the bottom.
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#99000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Does nothing when MeetInApplication.getWXAPI() returns null; otherwise it builds a webpage
	 * message with a resource description and the launcher icon as thumbnail, and sends it.
	 */
	private void sendMessageToWX(boolean timeline) {
		int timelineScene = 1;
		if (MeetInApplication.getWXAPI() != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://homepage.example";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "";
			msg.description = getResources().getString(R.string.weixin_share_tip);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			msg.thumbData = DisplayUtils.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Appending the current time in milliseconds gives each request its own transaction
			// id, e.g. "webpage" followed by 123456 gives "webpage123456".
			req.transaction = "webpage"
					+ System.currentTimeMillis();
			req.message = msg;
			// true selects timelineScene (1), false selects SendMessageToWX.Req.WXSceneSession.
			req.scene = timeline ? timelineScene : SendMessageToWX.Req.WXSceneSession;
			MeetInApplication.getWXAPI().sendReq(req);
		}
	}

	/**
	 * Builds the same popup setup as onWeiXinClick, but with mail and call buttons.
	 */
	@Click(R.id.tongqu)
	void onTongQuClick() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tongqu_contract_layout, null);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button sendMail = (Button) view.findViewById(R.id.sendMail);
		Button callTontqu = (Button) view.findViewById(R.id.call);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		sendMail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMail();
				mPopupWindow.dismiss();
			}
		});
		callTontqu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call to the number from the tongquCall string resource
				// directly, with no dialer confirmation step in between, unlike ACTION_DIAL.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ getResources().getString(R.string.tongquCall)));
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#99000000"));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds an ACTION_SEND intent with a one-address recipient array, a subject from resources
	 * and a two-line body (version label plus versionName, CRLF, nick label plus nickname). It
	 * then wraps the intent in a chooser so the user picks the app; it relies on
	 * getMyInfo().getmUser() being non-null.
	 */
	private void sendMail() {
		String[] reciver = new String[] { "feedback@mailhost.example" };
		String versionLabel = getResources().getString(R.string.mail_version);
		String nickLabel = getResources().getString(R.string.mail_nick);
		String nickName = MeetInApplication.getMyInfo().getmUser().getNickName();
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
		myIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
		myIntent.putExtra(Intent.EXTRA_TEXT, versionLabel + versionName + "\r\n"
				+ nickLabel + nickName);
		startActivity(Intent.createChooser(myIntent, getResources().getString(R.string.mail_subject)));
	}
}
