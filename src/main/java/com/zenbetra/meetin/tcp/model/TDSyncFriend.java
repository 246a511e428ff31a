/*
 * Friend section of TDResSync, holding an int version and a list of TDResFriendChange.FriendInfo.
 */
package com.zenbetra.meetin.tcp.model;

import java.util.ArrayList;

public class TDSyncFriend {
    private int version;
    private ArrayList<TDResFriendChange.FriendInfo> frids;
    /**
     * Starts as true, unlike the addition flags in TDSyncSuggestLiked and the TDRes classes, which
     * all start as false.
     */
    private boolean addition = true;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<TDResFriendChange.FriendInfo> getFrids() {
        return frids;
    }

    public void setFrids(ArrayList<TDResFriendChange.FriendInfo> frids) {
        this.frids = frids;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }
}
