/*
 * Write-only request with a single version field; Gson serialises it along with the inherited
 * type.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Asks for the friend changes since version. The type is fixed to FriendsIQ (142).
 */
public class TDReqFriendQuery extends TDDataBase {
    private int version;

    public TDReqFriendQuery() {
        setType(TCPMessageCommand.FriendsIQ);
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
