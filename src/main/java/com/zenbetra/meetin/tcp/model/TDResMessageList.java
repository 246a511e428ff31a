/*
 * Read-only reply that Gson builds in receive. msgs stays null when the packet has no msgs field,
 * and version then reads 0.
 */
package com.zenbetra.meetin.tcp.model;

import java.util.List;

/**
 * New messages of one session with the session's new version. more set clears every stored
 * message first.
 */
public class TDResMessageList extends TDDataBase {
    private String sessionid;
    private int version;
    private boolean more;
    private List<TDMessage> msgs;

    public String getSessionid() {
        return sessionid;
    }

    public int getVersion() {
        return version;
    }

    public boolean isMore() {
        return more;
    }

    public List<TDMessage> getMsgs() {
        return msgs;
    }
}
