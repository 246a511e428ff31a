/*
 * Full sync request whose type the constructor fixes to SyncAll (999). Its five int fields carry
 * one version for each data area, and each is 0 until set. Five of TDResSync's sections come back
 * with versions that match these areas. TDResSync's sessions have no counterpart field in this
 * request.
 */
package com.zenbetra.meetin.tcp.model;

public class TDReqSync extends TDDataBase {

    /**
     * The field names match the KEY_DATAVERSION_* strings in TCPMessageCommand, so change both
     * together.
     */
    private int meetinVersion;
    private int fridsVersion;
    private int fridProfileVersion;
    private int suggestVersion;
    private int suggestLikedVersion;

    /**
     * The type is set here and nowhere else, so callers only need to fill in the versions.
     */
    public TDReqSync() {
        setType(TCPMessageCommand.SyncAll);
    }
    public int getMeetinVersion() {
        return meetinVersion;
    }

    public void setMeetinVersion(int meetinVersion) {
        this.meetinVersion = meetinVersion;
    }

    public int getFridsVersion() {
        return fridsVersion;
    }

    public void setFridsVersion(int fridsVersion) {
        this.fridsVersion = fridsVersion;
    }

    public int getFridProfileVersion() {
        return fridProfileVersion;
    }

    public void setFridProfileVersion(int fridProfileVersion) {
        this.fridProfileVersion = fridProfileVersion;
    }

    public int getSuggestVersion() {
        return suggestVersion;
    }

    public void setSuggestVersion(int suggestVersion) {
        this.suggestVersion = suggestVersion;
    }

    public int getSuggestLikedVersion() {
        return suggestLikedVersion;
    }

    public void setSuggestLikedVersion(int suggestLikedVersion) {
        this.suggestLikedVersion = suggestLikedVersion;
    }
}
