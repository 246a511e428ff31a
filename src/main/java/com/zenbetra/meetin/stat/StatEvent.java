/*
 * Static helpers that report user actions to Umeng analytics by calling MobclickAgent.onEvent with
 * the caller's Context and a fixed event key. No state is kept. Each method sends exactly one of
 * the KEY constants, with no extra attributes, so a call site only needs to pick the method that
 * matches the action.
 */
package com.zenbetra.meetin.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatEvent {
	/**
	 * Each value is passed unchanged as the event id to MobclickAgent.onEvent. Changing a string
	 * changes the id that is reported for that action.
	 */
	public static final String KEY_CONTACT_CREATE_SINGLE_CHAT = "contact_create_single_chat";
	public static final String KEY_CONTACT_CREATE_GROUP_CHAT = "contact_create_group_chat";
	public static final String KEY_RESEND_MESSAGE = "resend_message";
	public static final String KEY_RESEND_PICTURE = "resend_picture";
	public static final String KEY_CLICK_CURRENT_HEAD_ICON = "click_current_head_icon";
	public static final String KEY_CLICK_USE_REAL_HEAD = "click_use_real_head";
	public static final String KEY_GROUP_CLICK_CHANGE_ROLE = "group_click_change_role";
	
	/**
	 * The keys in this second group are sent by clickBlingEntrance, clickBlingColor,
	 * clickBlingBeginChat and scanGroupQrcodeSuccess below.
	 */
	public static final String KEY_BLING_CLICK_ENTRANCE = "bling_click_entrance";
	public static final String KEY_BLING_CLICK_COLOR = "bling_click_color";
	public static final String KEY_BLING_CLICK_BEGIN_CHAT = "bling_click_begin_chat";
	public static final String KEY_SCAN_GROUP_QRCODE_SUCCESS = "scan_group_qrcode_success";
	
	/**
	 * Every method below has this same shape: the Context is handed straight to the SDK together
	 * with one key.
	 */
	public static void createSingleChatFromContact(Context context) {
		MobclickAgent.onEvent(context, KEY_CONTACT_CREATE_SINGLE_CHAT);
	}
	
	public static void createGroupChatFromContact(Context context) {
		MobclickAgent.onEvent(context, KEY_CONTACT_CREATE_GROUP_CHAT);
	}
	
	public static void resendMessage(Context context) {
		MobclickAgent.onEvent(context, KEY_RESEND_MESSAGE);
	}
	
	public static void resendPicture(Context context) {
		MobclickAgent.onEvent(context, KEY_RESEND_PICTURE);
	}
	
	public static void clickCurrentHeadIcon(Context context) {
		MobclickAgent.onEvent(context, KEY_CLICK_CURRENT_HEAD_ICON);
	}
	
	public static void clickUseRealHead(Context context) {
		MobclickAgent.onEvent(context, KEY_CLICK_USE_REAL_HEAD);
	}
	
	public static void clickChangeRoleInGroup(Context context) {
		MobclickAgent.onEvent(context, KEY_GROUP_CLICK_CHANGE_ROLE);
	}
	
	public static void clickBlingEntrance(Context context) {
		MobclickAgent.onEvent(context, KEY_BLING_CLICK_ENTRANCE); 
	}
	
	public static void clickBlingColor(Context context) {
		MobclickAgent.onEvent(context, KEY_BLING_CLICK_COLOR); 
	}
	
	public static void clickBlingBeginChat(Context context) {
		MobclickAgent.onEvent(context, KEY_BLING_CLICK_BEGIN_CHAT); 
	}
	
	public static void scanGroupQrcodeSuccess(Context context) {
		MobclickAgent.onEvent(context, KEY_SCAN_GROUP_QRCODE_SUCCESS); 
	}
}
