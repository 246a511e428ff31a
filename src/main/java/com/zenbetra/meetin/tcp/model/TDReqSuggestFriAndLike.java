package com.zenbetra.meetin.tcp.model;

/**
 * Declares no fields of its own. The constructor fixes the type to SyncFriendsAndLike (888).
 */
public class TDReqSuggestFriAndLike extends TDDataBase {

    public TDReqSuggestFriAndLike() {
        setType(TCPMessageCommand.SyncFriendsAndLike);
    }
}
