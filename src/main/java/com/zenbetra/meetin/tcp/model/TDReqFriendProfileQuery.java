/*
 * Write-only request holding one int version, which only Gson reads when it is sent.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Asks for the friend profile changes since version. The type is fixed to FriendProfileIQ (162).
 */
public class TDReqFriendProfileQuery extends TDDataBase {
    private int version;

    public TDReqFriendProfileQuery() {
        setType(TCPMessageCommand.FriendProfileIQ);
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
