/*
 * Write-only request of a session id and a version. Unset fields stay null and 0, and by default
 * Gson leaves a null sessionid out of the JSON.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Asks for the messages of one session newer than version. The type is fixed to MessageIQ (102).
 */
public class TDReqMessageQuery extends TDDataBase {
    private String sessionid;
    private int version;

    public TDReqMessageQuery() {
        setType(TCPMessageCommand.MessageIQ);
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
