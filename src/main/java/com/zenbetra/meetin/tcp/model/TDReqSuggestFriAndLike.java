package com.zenbetra.meetin.tcp.model;

/**
 * Asks for the suggested friends and likes. The type is fixed to SyncFriendsAndLike (888).
 */
public class TDReqSuggestFriAndLike extends TDDataBase {

    public TDReqSuggestFriAndLike() {
        setType(TCPMessageCommand.SyncFriendsAndLike);
    }
}
