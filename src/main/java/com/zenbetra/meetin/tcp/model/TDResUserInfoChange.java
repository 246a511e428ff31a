/*
 * Response with a list of changed MUser entries, an int version and an addition flag. TDResSync
 * also uses this class for its fridProfile section.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MUser;

import java.util.ArrayList;

/**
 * Changed friend users with a version.
 */
public class TDResUserInfoChange extends TDDataBase {
    /**
     * Null until setFrids is called, and returned as the same reference.
     */
    private ArrayList<MUser> frids;
    private int version;
    /**
     * Defaults to false.
     */
    private boolean addition;

    public ArrayList<MUser> getFrids() {
        return frids;
    }

    public void setFrids(ArrayList<MUser> frids) {
        this.frids = frids;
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
