/*
 * Reacts to events from the TCP and HTTP layers and drives the client's sync protocol. On connect
 * or reconnect it sends an auth packet. A successful auth reply triggers a sync request carrying
 * the locally stored data versions, and each notify packet triggers its matching query. Replies
 * that carry data go to @Background methods, which write them through DataBaseManager off the main
 * thread and then post UI events (UINotifyCommand, UISendMessageResult, message lists) so screens
 * can refresh. The class registers itself on the bus when constructed, so it must exist before any
 * event it should handle is posted.
 */
package com.zenbetra.meetin;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.zenbetra.meetin.chat.UIMessageListRange;
import com.zenbetra.meetin.chat.UISendMessageResult;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.http.model.HDConfig;
import com.zenbetra.meetin.http.model.HDUpdate;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;
import com.zenbetra.meetin.model.UIDataWraper;
import com.zenbetra.meetin.tcp.ConnectionState;
import com.zenbetra.meetin.tcp.TCPConnectionOp;
import com.zenbetra.meetin.tcp.model.SendPacketFailed;
import com.zenbetra.meetin.tcp.model.TDReqAuth;
import com.zenbetra.meetin.tcp.model.TDReqFriendProfileQuery;
import com.zenbetra.meetin.tcp.model.TDReqFriendQuery;
import com.zenbetra.meetin.tcp.model.TDReqMessageQuery;
import com.zenbetra.meetin.tcp.model.TDReqSendMessage;
import com.zenbetra.meetin.tcp.model.TDReqSync;
import com.zenbetra.meetin.tcp.model.TDResAuth;
import com.zenbetra.meetin.tcp.model.TDResFriendChange;
import com.zenbetra.meetin.tcp.model.TDResFriendNotify;
import com.zenbetra.meetin.tcp.model.TDResLiked;
import com.zenbetra.meetin.tcp.model.TDResMessageList;
import com.zenbetra.meetin.tcp.model.TDResMessageListRange;
import com.zenbetra.meetin.tcp.model.TDResMessageNotify;
import com.zenbetra.meetin.tcp.model.TDResNewSuggestFriend;
import com.zenbetra.meetin.tcp.model.TDResSendMessage;
import com.zenbetra.meetin.tcp.model.TDResSuggestFriendNotify;
import com.zenbetra.meetin.tcp.model.TDResSuggestLikeNotify;
import com.zenbetra.meetin.tcp.model.TDResSync;
import com.zenbetra.meetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.meetin.tcp.model.TDResUserProfileNotify;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.thirdparty.push.MeetinNotification;
import com.zenbetra.meetin.thirdparty.push.PushManager;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.DataConverter;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * 消息逻辑处理单元
 */
@EBean
public class MeetInMessageCenter {

	/**
	 * Registration happens in the constructor, so each created instance receives every event type
	 * handled below; two instances would each handle every event, for example sending two auth
	 * packets per connect.
	 */
	public MeetInMessageCenter() {
		MeetInApplication.getEventBus().register(this);
	}

	/**
	 * 连接状态变更通知:发送认证包给server
	 *
	 * @param connectionState
	 */
	public void onEventMainThread(ConnectionState connectionState) {
		// Only CONNECTED and RECONN_SUCC trigger authentication; every other state type skips the
		// switch but is still forwarded below.
		switch (connectionState.getType()) {
		case CONNECTED:
		case RECONN_SUCC:
			sendAuth();
			break;
		}
		// Every state, including those that did not trigger auth, is wrapped in UIDataWraper and
		// reposted, so UI subscribers can react without handling the raw ConnectionState
		// themselves.
		UIDataWraper<ConnectionState> dataWrapper = new UIDataWraper<ConnectionState>(connectionState);
		MeetInApplication.getEventBus().post(dataWrapper);
	}

	/**
	 * 发送Auth包给server
	 */
	private void sendAuth() {
		// Builds the auth packet from stored credentials and the last known location; uid reads as
		// -1 and token as null when nothing has been stored yet (see MeetInSharedPreferences).
		TDReqAuth tdReqAuth = new TDReqAuth();
		tdReqAuth.setUid(MeetInSharedPreferences.getUid(MeetInApplication.getContext()));
		tdReqAuth.setToken(MeetInSharedPreferences.getToken(MeetInApplication.getContext()));
		tdReqAuth.setDeviceToken(PushManager.getRegistrationID(MeetInApplication.getContext()));
		// The language field is fixed to "CN" and does not follow the device locale.
		tdReqAuth.setLang("CN");
		Location location = MeetInLocationManager.getLastLocation(MeetInApplication.getContext());
		// Province and city are read by casting to AMapLocation, so getLastLocation must return a
		// non-null AMapLocation here, or building the packet throws before anything is sent.
		tdReqAuth.setPr( ((AMapLocation) location).getProvince());
		tdReqAuth.setCt( ((AMapLocation) location).getCity());
		// Coordinates are sent as decimal strings via String.valueOf, e.g. a latitude of 31.23
		// becomes "31.23".
		tdReqAuth.setLat( String.valueOf(location.getLatitude()));
		tdReqAuth.setLng( String.valueOf(location.getLongitude()));

		TCPConnectionOp.sendAuth(tdReqAuth);
	}
	
	/**
	 * auth后发送sync
	 */
	public void onEventMainThread(TDResAuth tdResAuth){
		// A failed auth sends nothing, so no sync happens until a later auth reply reports
		// success.
		if(tdResAuth.isAuth()){
			// The server time from the auth reply is stored before the sync goes out, so it is
			// already set when the sync reply is handled.
			MeetInApplication.setSystemTime(tdResAuth.getTime());
			TDReqSync tdReqSync = new TDReqSync();
			// Each version reads as 0 when it was never stored or was removed by
			// MeetInSharedPreferences.clearDataVersion; these key strings must match the ones that
			// method removes.
			tdReqSync.setFridProfileVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridProfileVersion"));
			tdReqSync.setFridsVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion"));
			tdReqSync.setMeetinVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "meetinVersion"));
			tdReqSync.setSuggestLikedVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "suggestLikedVersion"));
			tdReqSync.setSuggestVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "suggestVersion"));

			TCPConnectionOp.sendSync(tdReqSync);
		}
	}
	
	/**
	 * 收到同步返回
	 */
	public void onEventMainThread(TDResSync tdResSync){
		// Delegates to saveSync, which AndroidAnnotations runs on a background thread so the
		// database write does not block the main thread.
		saveSync(tdResSync);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void saveSync(TDResSync tdResSync){
		//同步到数据库
		DataBaseManager.saveData(tdResSync);
		//post一个同步得到的数据
		if(tdResSync.getFrids() != null && tdResSync.getFrids().getFrids() != null && !tdResSync.getFrids().getFrids().isEmpty()){
			// The data is always saved first, but a Friends refresh is posted only when the synced
			// friend list is non-empty; a null at either level, or an empty list, posts nothing.
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Friends));
		}
		if(tdResSync.getMeetin() != null){
			// Meetin data only needs to be non-null to trigger a refresh, unlike friends and
			// sessions, which must also be non-empty.
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Meetin));
		}
		if(tdResSync.getSession() != null && !tdResSync.getSession().isEmpty()){
			// A single Session refresh is posted for the whole sync, however many sessions it
			// carried.
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Session));
		}
	}
	/**
	 * 收到sendMessage确认包
	 */
	public void onEventMainThread(TDResSendMessage tdResSendMessage){
		// The ack is processed on a background thread because it updates the stored message before
		// the UI is told.
		onRecvMessageAck(tdResSendMessage);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onRecvMessageAck(TDResSendMessage tdResSendMessage){
		// Code 0 means success: the message is marked sent and the UI gets status 1. Code 1 with a
		// message body means failure and status 2. Any other code, or code 1 without a body,
		// updates nothing and posts nothing.
		if(tdResSendMessage.getCode() == 0){
			//更新数据库消息的发送状态为success
			DataBaseManager.updateMessageSuccess(tdResSendMessage.getId(),tdResSendMessage.getMsg());
			//TDMessage提转成MessageModel
			MessageModel message = new MessageModel(tdResSendMessage.getMsg());
			//发送成功
			UISendMessageResult uiSendMessageResult = new UISendMessageResult();
			// The UI matches this result to its pending message by the same id that was passed to
			// DataBaseManager above.
			uiSendMessageResult.setId(tdResSendMessage.getId());
			uiSendMessageResult.setMessage(message);
			uiSendMessageResult.setStatus(1);
			MeetInApplication.getEventBus().post(uiSendMessageResult);
		}else if(tdResSendMessage.getCode() == 1 && tdResSendMessage.getMsg() != null){
			DataBaseManager.updateMessageSendStatusFail(tdResSendMessage.getId());
			//TDMessage提转成MessageModel
			MessageModel message = new MessageModel(tdResSendMessage.getMsg());
			//发送失败
			UISendMessageResult uiSendMessageResult = new UISendMessageResult();
			uiSendMessageResult.setId(tdResSendMessage.getId());
			// A description is set only on the failure path; successful results leave it unset.
			uiSendMessageResult.setDesc(tdResSendMessage.getDesc());
			uiSendMessageResult.setMessage(message);
			uiSendMessageResult.setStatus(2);
			MeetInApplication.getEventBus().post(uiSendMessageResult);
		}
	}

	/**
	 * 发送失败包
	 */
	public void onEventMainThread(SendPacketFailed sendPacketFailed){
		// Called for every failed packet type; the background method filters for message sends.
		onRecvMessageFailed(sendPacketFailed);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onRecvMessageFailed(SendPacketFailed sendPacketFailed){
		// Only failed TDReqSendMessage packets are handled. getClass().equals needs the exact
		// class, so a subclass instance would be ignored, and getData must not be null.
		if(sendPacketFailed.getData().getClass().equals(TDReqSendMessage.class)){
			TDReqSendMessage tdReqSendMessage = (TDReqSendMessage) sendPacketFailed.getData();
			// The request id is converted to a long so it matches the id that the ack path passes
			// to DataBaseManager.
			DataBaseManager.updateMessageSendStatusFail(Long.valueOf(tdReqSendMessage.getId()));
			MessageModel messageModel = new MessageModel(tdReqSendMessage.getMsg());
			UISendMessageResult uiSendMessageResult = new UISendMessageResult();
			uiSendMessageResult.setId(Long.valueOf(tdReqSendMessage.getId()));
			// Status -1 marks a packet that failed to send at all, unlike status 2, which is a
			// failure reported by the server.
			uiSendMessageResult.setStatus(-1);
			uiSendMessageResult.setMessage(messageModel);
			MeetInApplication.getEventBus().post(uiSendMessageResult);
		}
	}
	/**
	 * 收到会话有新消息：发送消息查询包
	 */
	public void onEventMainThread(TDResMessageNotify tdResMessageNotify){
		onMessageNotify(tdResMessageNotify);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onMessageNotify(TDResMessageNotify tdResMessageNotify){
		// The query carries the session's stored version, or 0 when the session is not in the
		// database yet.
		SessionModel dbSession = DataBaseManager.getSession(tdResMessageNotify.getSessionid());
		TDReqMessageQuery tdReqMessageQuery = new TDReqMessageQuery();
		tdReqMessageQuery.setSessionid(tdResMessageNotify.getSessionid());
		tdReqMessageQuery.setVersion(dbSession !=null ?dbSession.getVersion():0);
		TCPConnectionOp.sendMessageQuery(tdReqMessageQuery);
	}
	/**
	 * 消息查询包返回
	 */
	public  void onEventMainThread(TDResMessageList tdResMessageList){
		// The background save is only started here; the foreground check below runs at once on the
		// main thread and does not wait for it.
		onMessageList(tdResMessageList);
		//会话有新消息时通知
		if(!CommonMethod.isApplicationOnTop(MeetInApplication.getContext())){
			MeetinNotification.notifyMessage(null, MeetInApplication.getContext().getResources().getString(R.string.app_name), "你收到了一条消息", "你收到了一条消息");
		}
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onMessageList(TDResMessageList tdResMessageList){
		//把消息存到数据库用于session显示
		List<MessageModel> messageModelList = DataConverter.TDMessage2MessageModel(tdResMessageList.getMsgs());
		// Conversion happens before the save, but the converted list is posted only if saveData
		// returns true, so subscribers never receive messages whose save failed.
		if(DataBaseManager.saveData(tdResMessageList)){
			MeetInApplication.getEventBus().post(messageModelList);
		}
	}

	/**
	 * server返回聊天记录消息
	 * 先将消息列表写入数据库
	 * 再将结果列表
	 * 
	 * @param tdResMessageListRange
	 */
	public void onEventMainThread(TDResMessageListRange tdResMessageListRange){
		// Chat-history ranges get their own background path and their own UI event type, separate
		// from notify-driven message lists.
		onMessageRangeList(tdResMessageListRange);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background
	void onMessageRangeList(TDResMessageListRange tdResMessageListRange){
		//把消息存到数据库用于session显示
		if(DataBaseManager.createOrUpdateMessage(tdResMessageListRange)){
			// Unlike onMessageList, conversion happens only after the database write succeeds, and
			// the list is wrapped in UIMessageListRange so history screens can tell it apart from
			// new messages.
			List<MessageModel> messageModelList = DataConverter.TDMessage2MessageModel(tdResMessageListRange.getMsgs());
			UIMessageListRange uiMessageListRange = new UIMessageListRange();
			uiMessageListRange.setList(messageModelList);
			MeetInApplication.getEventBus().post(uiMessageListRange);
		}
	}

	/**
	 * 有新的系统推荐的好友
	 */
	public void onEventMainThread(TDResSuggestFriendNotify tdResSuggestFriendNotify){
		// Nothing is saved here; the notify only tells the UI to refresh its suggested friends.
		MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.SuggestFriends));
	}

	/**
	 * 保存推荐的好友并通知UI进行拉取
	 */
	public void onEventMainThread(TDResNewSuggestFriend tdResNewSuggestFriend) {
		onNewSuggestFriend(tdResNewSuggestFriend);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onNewSuggestFriend(TDResNewSuggestFriend tdResNewSuggestFriend){
		//数据库保存新的推荐
		if( tdResNewSuggestFriend.getSuggestFrids() != null && !tdResNewSuggestFriend.getSuggestFrids().isEmpty() ) {
			// A null or empty suggestion list skips the database entirely; the UI is notified only
			// when the save returns true.
			if(DataBaseManager.createOrUpdateSuggestFriends(tdResNewSuggestFriend)){
		   		MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.SuggestFriends));
			}
		}
	}

	/**
	 * 有新的朋友
	 * 
	 * @param tdResFriendNotify
	 */
	public void onEventMainThread(TDResFriendNotify tdResFriendNotify){
		//发送好友查询包
		//获取好友版本号
		TDReqFriendQuery tdReqFriendQuery = new TDReqFriendQuery();
		// The friend query reuses the same "fridsVersion" key that the sync request sends.
		tdReqFriendQuery.setVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion"));
		TCPConnectionOp.sendFriendQuery(tdReqFriendQuery);
	}

	/**
	 * 通知UI进行界面更新
	 * 保存好友列表数据
	 */
	public void onEventMainThread(TDResFriendChange tdResFriendChange){
		// The friend list save runs in the background; the Friends refresh follows only if it
		// succeeds.
		onFriendChange(tdResFriendChange);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onFriendChange(TDResFriendChange tdResFriendChange){
		// A false return from the save posts no refresh, so the UI keeps its current friend list.
		if(DataBaseManager.createOrUpdateFriend(tdResFriendChange)) {
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Friends));
		}
	}

	/**
	 * 好友资料更新
	 */
	public void onEventMainThread(TDResUserProfileNotify tdResUserProfileNotify){
		//发送好友资料查询包
		TDReqFriendProfileQuery tdReqFriendProfileQuery = new TDReqFriendProfileQuery();
		//获取好友资料版本号
		tdReqFriendProfileQuery.setVersion(MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridProfileVersion"));
		// The profile query sends the stored "fridProfileVersion", which is 0 if it was never set.
		TCPConnectionOp.sendFriendProfileQuery(tdReqFriendProfileQuery);
	}
	
	/**
	 * 好友信息更新
	 */
	public void onEventMainThread(TDResUserInfoChange tdResUserInfoChange){
		// User info changes go through the same save path as friend changes but trigger a
		// different refresh.
		onUserInfoChanged(tdResUserInfoChange);
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onUserInfoChanged(TDResUserInfoChange tdResUserInfoChange){
		// Uses the same createOrUpdateFriend overload family as onFriendChange but posts a Profile
		// refresh instead of Friends.
		if(DataBaseManager.createOrUpdateFriend(tdResUserInfoChange)) {
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Profile));
		}
	}

	/**
	 * 有新的喜欢 推荐的消息
	 */
	public void onEventMainThread(TDResSuggestLikeNotify tdResSuggestLikeNotify){
		// Like the suggest-friend notify, this only asks the UI to refresh and stores nothing.
		MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.SuggestLiked));
	}

	/**
	 * 收到喜欢状态变更的推送
	 * 保存结果并通知刷新UI
	 */
	public void onEventMainThread(TDResLiked tdResLiked){
		// The save is dispatched in the background while the foreground check below runs on the
		// main thread, with the same fixed notification text as new messages.
		onSuggestLikeNotify(tdResLiked);
		//会话有新消息时通知
		if(!CommonMethod.isApplicationOnTop(MeetInApplication.getContext())){
			MeetinNotification.notifyMessage(null, MeetInApplication.getContext().getResources().getString(R.string.app_name), "你收到了一条消息", "你收到了一条消息");
		}
	}

	//==============================================================================
	// 分割线 ==============================================================================
	//==============================================================================

	@Background void onSuggestLikeNotify(TDResLiked tdResLiked){
		//数据库保存新的推荐
		if(DataBaseManager.createOrUpdateSuggestLiked(tdResLiked)){
			//通知更新喜欢列表
			MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.SuggestLiked));
		}
	}

	/**
	 * 收到HTTPConnection返回消息
	 */
	public void onEventMainThread(HTTPResponseNotify notify) {
		// The response code picks the action: 403 resets the application's token, 8888 shuts the
		// TCP link and shows an alert, 100 stores configuration; any other code is ignored.
		if (notify.getCode() == 403) { // 403-验证失败
			MeetInApplication.setToken("");
		} else if (notify.getCode() == 8888) { 
			// The TCP connection is closed before the alert opens and stays closed even if the
			// cast or navigation below throws, because the catch only prints the trace.
			MeetInApplication.getTcpConnectionManager().disconnect();
			try{
				// A payload that is not an HDUpdate throws ClassCastException into the catch
				// below; a null payload opens no alert.
				HDUpdate hdUpdate = (HDUpdate) notify.getData();
				if(hdUpdate != null){
					MeetInActivityNavigation.startAlertActivity(MeetInApplication.getContext(),hdUpdate.getUrl(),hdUpdate.getFeature());
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (notify.getCode() == 100 ){//配置
			// The cast runs on the main thread before saveConfig is dispatched; saveConfig
			// dereferences hdConfig, so the payload must not be null.
			HDConfig hdConfig = (HDConfig) notify.getData();
			saveConfig(hdConfig);
		}
	}
	/**
	 * Writes server configuration into preferences; each field is stored only when present, so an
	 * absent field keeps whatever value was saved earlier.
	 */
	@Background void saveConfig(HDConfig hdConfig){
		if(hdConfig.getEmoji() != null){
			for (String key : hdConfig.getEmoji().keySet()) {
				// Each emoji value is wrapped in square brackets before being stored under its key
				// in the separate emoji file; for example, key k with value smile is stored as
				// "[smile]".
				String value = "[" + hdConfig.getEmoji().get(key) + "]";
				MeetInSharedPreferences.setEmojiEscapeWord(MeetInApplication.getContext(), key, value);
			}
		}

		// A match expiry of 0 counts as absent; other values are stored as strings under
		// MATCH_EXPIRES, e.g. 3600 becomes "3600".
		if(hdConfig.getMatchExpires() != 0){
			MeetInSharedPreferences.setValueForDefaultConfig(MeetInApplication.getContext(), "MATCH_EXPIRES", String.valueOf(hdConfig.getMatchExpires()));
		}

		if(hdConfig.getLike2SuccTips() != null){
			// The tips value is converted with String.valueOf and stored under LIKE2_SUCC_TIPS
			// only when it is not null.
			MeetInSharedPreferences.setValueForDefaultConfig(MeetInApplication.getContext(), "LIKE2_SUCC_TIPS", String.valueOf(hdConfig.getLike2SuccTips()));
		}
	}
}
