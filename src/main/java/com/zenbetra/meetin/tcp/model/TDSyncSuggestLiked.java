/*
 * Liked section of TDResSync, with the same fields as TDResLiked but without extending TDDataBase.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MSuggestFriend;

import java.util.ArrayList;

public class TDSyncSuggestLiked {
    private int version;
    private ArrayList<MSuggestFriend> suggestLiked;
    /**
     * Starts as false, unlike TDSyncFriend's flag, which starts as true.
     */
    private boolean addition;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<MSuggestFriend> getSuggestLiked() {
        return suggestLiked;
    }

    public void setSuggestLiked(ArrayList<MSuggestFriend> suggestLiked) {
        this.suggestLiked = suggestLiked;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }
}
