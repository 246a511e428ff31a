/*
 * Write-only request in which from and to bound the version range and sessionid picks the session.
 * No getters exist, so only Gson reads the fields.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Asks for the history of one session between two session versions. The type is fixed to
 * MessageIQRange (103).
 */
public class TDReqMessageQueryRange extends TDDataBase {
    private String sessionid;
    private int from;
    private int to;

    public TDReqMessageQueryRange() {
        setType(TCPMessageCommand.MessageIQRange);
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
