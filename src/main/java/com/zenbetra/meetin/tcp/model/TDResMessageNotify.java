/*
 * Read-only notice that Gson builds; it carries only the session id.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * A session has new messages.
 */
public class TDResMessageNotify extends TDDataBase {
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
