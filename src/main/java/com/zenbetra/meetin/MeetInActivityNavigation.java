/*
 * Starts each screen of the app with an Intent whose extras carry the data that screen reads,
 * under keys that must match what the target activity looks up. Some methods build the Intent by
 * hand; others use the generated builder of a class ending in an underscore, which adds the extras
 * and calls start or startForResult. Variants that add FLAG_ACTIVITY_NEW_TASK can be called from a
 * non-activity context such as the Application, which is how MeetInApplication sends the user back
 * to phone input. Methods taking a request code return a result to the caller's onActivityResult.
 */
package com.zenbetra.meetin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zenbetra.meetin.chat.ConfirmFriendActivity_;
import com.zenbetra.meetin.chat.SingleChatActivity_;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.eventslayout.detail.EventDetailActivity_;
import com.zenbetra.meetin.eventslayout.detail.EventMapActivity_;
import com.zenbetra.meetin.eventslayout.detail.FlyEventActivity_;
import com.zenbetra.meetin.friends.FriendsActivity_;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.login.CheckCodeActivity;
import com.zenbetra.meetin.login.InputInfoActivity_;
import com.zenbetra.meetin.login.InputPhoneActivity_;
import com.zenbetra.meetin.login.LoginSelectActivity_;
import com.zenbetra.meetin.login.WelcomeActivity;
import com.zenbetra.meetin.me.BigPicActivity;
import com.zenbetra.meetin.me.ConfigActivity_;
import com.zenbetra.meetin.me.MyInfoEditActivity_;
import com.zenbetra.meetin.me.MyPhotoEntity;
import com.zenbetra.meetin.me.MySchoolActivity;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.profile.OtherProfileActivity_;
import com.zenbetra.meetin.suggest.MatchSuccessActivity;
import com.zenbetra.meetin.suggest.MatchTipsActivity;
import com.zenbetra.meetin.ui.AlertActivity;
import com.zenbetra.meetin.ui.SingleBigPictureActivity;

import java.util.ArrayList;

public class MeetInActivityNavigation {

	public static void startHomeActivity(Context ctx) {
		HomeActivity_.intent(ctx).start();
	}

	/**
	 * NEW_TASK is needed because the context may be the Application or a service, and Android
	 * refuses to start an activity from a non-activity context without it.
	 */
	public static void startHomeActivityInNewTask(Context ctx) {
		Intent intent = new Intent(ctx, HomeActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void startInputInfoActivity(Context ctx) {
		InputInfoActivity_.intent(ctx).start();
	}

	public static void startInputInfoActivity(Context ctx, MUser user) {
		Intent intent = new Intent(ctx, InputInfoActivity_.class);
		intent.putExtra("user", user);
		ctx.startActivity(intent);
	}

	public static void startInputPhoneActivity(Context ctx) {
		InputPhoneActivity_.intent(ctx).start();
	}

	public static void startInputPhoneActivityInNewTask(Context ctx) {
		Intent intent = new Intent(ctx, InputPhoneActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * The interval goes under the key "key_internal", and the result comes back with
	 * InputPhoneActivity_.REQUEST_CODE, so the calling activity must check for that code in
	 * onActivityResult.
	 */
	public static void startCheckPhoneActivity(Context ctx, String phone,
			int interval) {
		Intent intent = new Intent(ctx, CheckCodeActivity.class);
		intent.putExtra("key_phone", phone);
		intent.putExtra("key_internal", interval);
		// Only an Activity can receive a result. From any other context the screen still opens,
		// in a new task, but no result comes back.
		if (ctx instanceof Activity) {
			((Activity) ctx).startActivityForResult(intent,
					InputPhoneActivity_.REQUEST_CODE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	public static void startWelcomeActivity(Context ctx) {
		Intent intent = new Intent(ctx, WelcomeActivity.class);
		ctx.startActivity(intent);
	}

	public static void startMapActivity(Context ctx, String url) {
		Intent intent = new Intent(ctx, EventMapActivity_.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}

	public static void startFlyEventActivity(Context ctx,
			MeetinActivesModel eventModel) {
		// The model goes through putExtra, so MeetinActivesModel must be Serializable or
		// Parcelable; the same holds for every model passed by hand in this class.
		Intent intent = new Intent(ctx, FlyEventActivity_.class);
		intent.putExtra("model", eventModel);
		ctx.startActivity(intent);
	}

	/**
	 * This overload puts no "time" extra and always shows the fly button.
	 */
	public static void startEventDetailActivity(Context ctx,
			MeetinActivesModel eventModel) {
		Intent intent = new Intent(ctx, EventDetailActivity_.class);
		intent.putExtra("model", eventModel);
		intent.putExtra("showFlyButton", true);
		ctx.startActivity(intent);
	}

	public static void startEventDetailActivity(Context ctx,
			MeetinActivesModel eventModel, long sessionTime, boolean showFlyButton) {
		Intent intent = new Intent(ctx, EventDetailActivity_.class);
		intent.putExtra("model", eventModel);
		// The session's creation time is shown as a tip; 0 shows none.
		intent.putExtra("time", sessionTime);
		intent.putExtra("showFlyButton", showFlyButton);
		ctx.startActivity(intent);
	}

	public static void startSingleChatActivity(Context ctx,
			SessionModel sessionModel, boolean isFirstTime) {
		Intent intent = new Intent(ctx, SingleChatActivity_.class);
		intent.putExtra("session", sessionModel);
		intent.putExtra("first_time", isFirstTime);
		ctx.startActivity(intent);
	}

	/**
	 * Both overloads put the session under "key_sessionmodel"; this one returns the result to the
	 * calling activity, while the Fragment overload below returns it to the fragment.
	 */
	public static void startConfrimLikeActivity(Context context,
			SessionModel sessionModel, int requestCode) {
		ConfirmFriendActivity_.intent(context)
				.extra("key_sessionmodel", sessionModel)
				.startForResult(requestCode);
	}

	public static void startConfrimLikeActivity(Fragment fragment,
			SessionModel sessionModel, int requestCode) {
		ConfirmFriendActivity_.intent(fragment)
				.extra("key_sessionmodel", sessionModel)
				.startForResult(requestCode);
	}

	/**
	 * Opens BigPicActivity at index position within listPhoto; the keys come from BigPicActivity's
	 * own constants, so sender and receiver stay in step.
	 */
	public static void startBigPictureActivity(Context ctx,
			ArrayList<MyPhotoEntity> listPhoto, int position, boolean isMySelf) {
		Intent intent = new Intent(ctx, BigPicActivity.class);
		intent.putParcelableArrayListExtra(BigPicActivity.KEY_LIST_PHOTO,
				listPhoto);
		intent.putExtra(BigPicActivity.KEY_POSITION, position);
		intent.putExtra(BigPicActivity.KEY_ISMYSELF, isMySelf);
		ctx.startActivity(intent);
	}

	/**
	 * The generated builder starts the edit screen for a result, which arrives in the caller's
	 * onActivityResult with requestCode.
	 */
	public static void startMyInfoEditActivity(Context ctx, int requestCode) {
		MyInfoEditActivity_.intent(ctx).startForResult(requestCode);
	}

	/**
	 * fly is passed through unchanged as a string extra; the four-argument overload also adds the
	 * FriendsModel under "friendsModel".
	 */
	public static void startOtherProfileActivity(Context ctx, MUser user,
			String fly) {
		OtherProfileActivity_.intent(ctx).extra("mUser", user)
				.extra("fly", fly).start();
	}

	public static void startOtherProfileActivity(Context ctx, MUser user,
			String fly, FriendsModel friendsModel) {
		OtherProfileActivity_.intent(ctx).extra("friendsModel", friendsModel)
				.extra("mUser", user).extra("fly", fly).start();
	}

	/**
	 * Unlike the list overload, this opens SingleBigPictureActivity for one image given by two
	 * URLs; the keys must match the target exactly, including the spelling "key_thumbailnail_url".
	 */
	public static void startBigPictureActivity(Context ctx,
			String originalUrl, String thumbnailUrl) {
		Intent intent = new Intent(ctx, SingleBigPictureActivity.class);
		intent.putExtra("key_original_url", originalUrl);
		intent.putExtra("key_thumbailnail_url",
				thumbnailUrl);
		ctx.startActivity(intent);
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it; if none does, startActivity throws
	 * ActivityNotFoundException, which reaches the caller. NEW_TASK lets this run from any
	 * context.
	 */
	public static void startUrl(Context ctx, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Always opens in a new task, so it can be raised from the Application or a background
	 * component.
	 */
	public static void startAlertActivity(Context ctx, String url,
			String content) {
		Intent intent = new Intent(ctx, AlertActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("content", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void startFriendsListActivity(Context ctx) {
		FriendsActivity_.intent(ctx).start();
	}

	public static void startLoginSelectActivity(Context ctx) {
		Intent intent = new Intent(ctx, LoginSelectActivity_.class);
		ctx.startActivity(intent);
	}

	public static void startLoginSelectActivityInNewTask(Context ctx) {
		Intent intent = new Intent(ctx, LoginSelectActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Takes an Activity rather than a Context, because only an Activity can receive the result in
	 * onActivityResult with requestCode.
	 */
	public static void startSchoolActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MySchoolActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startConfigActivity(Context ctx){
		Intent intent = new Intent(ctx, ConfigActivity_.class);
		ctx.startActivity(intent);
	}
	
	public static void startMatchTipsActivity(Context ctx){
		Intent intent = new Intent(ctx, MatchTipsActivity.class);
		ctx.startActivity(intent);
	}
	public static void startMatchSuccessActivity(Context ctx, SessionModel sessionModel){
		Intent intent = new Intent(ctx, MatchSuccessActivity.class);
		intent.putExtra(MatchSuccessActivity.KEY_SESSION_DATA, sessionModel);
		ctx.startActivity(intent);
	}

}
