/*
 * Read-only section that Gson fills: a version, the list of suggestions and an addition flag. The
 * list is null when the JSON has no suggestFrids field.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MSuggestFriend;

import java.util.ArrayList;

/**
 * Suggestions section of TDResSync.
 */
public class TDSyncSuggestFriends {
    private int version;
    private ArrayList<MSuggestFriend> suggestFrids;
    private boolean addition;

    public int getVersion() {
        return version;
    }

    public ArrayList<MSuggestFriend> getSuggestFrids() {
        return suggestFrids;
    }

    public boolean isAddition() {
        return addition;
    }
}
