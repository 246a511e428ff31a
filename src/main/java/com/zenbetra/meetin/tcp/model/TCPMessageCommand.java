/*
 * Defines the integer codes that request and response classes pass to setType, plus string
 * constants for event view types and data-version keys. TDReqSync uses SyncAll (999) and
 * TDReqSuggestFriAndLike uses SyncFriendsAndLike (888). From 101 upward the codes come in blocks
 * of twenty, and within each block the notify code ends in 1 and the query code ends in 2.
 * MessageIQRange (103) is the one code outside that pattern.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * TCP消息类别
 */
public class TCPMessageCommand {
    // 认证
    public static final int AUTH = 0;
    // 发送消息
    public static final int MessageSend = 2;
    // 消息通知
    public static final int MessageNotify = 101;
    // 请求消息
    public static final int MessageIQ = 102;
    // 请求消息范围
    public static final int MessageIQRange = 103;
    // 推荐好友通知
    public static final int SuggestFridNotify = 121;
    // 获取推荐列表
    public static final int SuggestFridIQ = 122;
    // 好友新增通知
    public static final int FriendsNotify = 141;
    // 获取好友
    public static final int FriendsIQ = 142;
    // 好友角色更新通知
    public static final int FriendProfileNotify = 161;
    // 获取好友角色
    public static final int FriendProfileIQ = 162;
    // 喜欢通知
    public static final int SuggestLikedNotify = 181;
    // 获取喜欢列表
    public static final int SuggestLikedIQ = 182;
    // 同步应有数据
    public static final int SyncAll = 999;
    // 同步好友和喜欢
    public static final int SyncFriendsAndLike = 888;

    public static final String EVENT_VIEW_TYPE_NATIVE = "native";
    public static final String EVENT_VIEW_TYPE_H5 = "html5";

    /**
     * Each key string equals a version field name in TDReqSync, for example "fridsVersion", so
     * renaming either side breaks the match.
     */
    public static final String KEY_DATAVERSION_MEETIN = "meetinVersion";
    public static final String KEY_DATAVERSION_FRIDS = "fridsVersion";
    public static final String KEY_DATAVERSION_FRIDSPROFILE = "fridProfileVersion";
    public static final String KEY_DATAVERSION_SUGGEST = "suggestVersion";
    public static final String KEY_DATAVERSION_SUGGESTLIKED = "suggestLikedVersion";
}
