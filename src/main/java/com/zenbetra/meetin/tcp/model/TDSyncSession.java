/*
 * One session entry in TDResSync's session map. It holds an int version, the int meetin and a list
 * of TDMessage entries.
 */
package com.zenbetra.meetin.tcp.model;

import java.util.ArrayList;

public class TDSyncSession {
    private int version;
    /**
     * The id of the session's event.
     */
    private int meetin;
    /**
     * Null until setMsgs is called, and returned as the same reference that was set.
     */
    private ArrayList<TDMessage> msgs;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMeetin() {
        return meetin;
    }

    public void setMeetin(int meetin) {
        this.meetin = meetin;
    }

    public ArrayList<TDMessage> getMsgs() {
        return msgs;
    }

    public void setMsgs(ArrayList<TDMessage> msgs) {
        this.msgs = msgs;
    }
}
