/*
 * Same shape as TDResNewSuggestFriend and TDSyncSuggestLiked: a list of MSuggestFriend, an int
 * version and an addition flag.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MSuggestFriend;

import java.util.ArrayList;

/**
 * The liked list with its version, the answer to a SuggestLikedIQ query.
 */
public class TDResLiked extends TDDataBase {
    /**
     * Null until setSuggestLiked is called. The getter returns this exact list, so a caller's
     * edits change this object too.
     */
    private ArrayList<MSuggestFriend> suggestLiked;
    private int version;
    /**
     * Starts as false, as do version at 0 and the list at null.
     */
    private boolean addition;

    public ArrayList<MSuggestFriend> getSuggestLiked() {
        return suggestLiked;
    }

    public void setSuggestLiked(ArrayList<MSuggestFriend> suggestLiked) {
        this.suggestLiked = suggestLiked;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }
}
