/*
 * Suggested-friend response with the same three fields as TDResLiked: a list of MSuggestFriend, an
 * int version and an addition flag.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MSuggestFriend;

import java.util.ArrayList;

/**
 * Suggested friends with a version.
 */
public class TDResNewSuggestFriend extends TDDataBase {
    /**
     * The getter returns this same list and does not copy it; the list is null until set.
     */
    private ArrayList<MSuggestFriend> suggestFrids;
    private int version;
    /**
     * Defaults to false when never set.
     */
    private boolean addition;

    public ArrayList<MSuggestFriend> getSuggestFrids() {
        return suggestFrids;
    }

    public void setSuggestFrids(ArrayList<MSuggestFriend> suggestFrids) {
        this.suggestFrids = suggestFrids;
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
