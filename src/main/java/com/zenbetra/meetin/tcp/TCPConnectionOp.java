/*
 * Static facade over the application's TCPConnectionManager. Every sender passes its request to
 * the shared manager's send, so all requests join one writer queue and go out in call order. None
 * of them checks the link first; a failure is reported only later, on the bus.
 */
package com.zenbetra.meetin.tcp;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.tcp.model.TDDataBase;
import com.zenbetra.meetin.tcp.model.TDReqAuth;
import com.zenbetra.meetin.tcp.model.TDReqFriendProfileQuery;
import com.zenbetra.meetin.tcp.model.TDReqFriendQuery;
import com.zenbetra.meetin.tcp.model.TDReqMessageQuery;
import com.zenbetra.meetin.tcp.model.TDReqMessageQueryRange;
import com.zenbetra.meetin.tcp.model.TDReqSendMessage;
import com.zenbetra.meetin.tcp.model.TDReqSuggestFriAndLike;
import com.zenbetra.meetin.tcp.model.TDReqSync;

/**
 * 发送TCP请求包。Each sender returns at once; a packet that cannot be written is posted back as
 * SendPacketFailed.
 */
public class TCPConnectionOp {

	public static void sendAuth(TDReqAuth req) {
		send(req);
	}

	public static void sendSync(TDReqSync req) {
		send(req);
	}

	public static void sendMessageQuery(TDReqMessageQuery req) {
		send(req);
	}

	public static void sendMessageQueryRange(TDReqMessageQueryRange req) {
		send(req);
	}

	public static void sendFriendQuery(TDReqFriendQuery req) {
		send(req);
	}

	public static void sendFriendProfileQuery(TDReqFriendProfileQuery req) {
		send(req);
	}

	public static void sendMessage(TDReqSendMessage req) {
		send(req);
	}

	/**
	 * 获取推荐好友和喜欢列表
	 */
	public static void sendSuggestFriendAndLikeQuery() {
		// Builds the request itself, as nothing is set on it before sending.
		send(new TDReqSuggestFriAndLike());
	}

	/**
	 * The single route every sender takes to the shared manager.
	 */
	private static void send(TDDataBase req) {
		MeetInApplication.getTcpConnectionManager().send(req);
	}
}
