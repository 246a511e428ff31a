/*
 * Response listing friend entries together with an int version and an addition flag. Each
 * FriendInfo pairs an MEvent and an MUser with a picIdx, a fly string and a long friDate.
 * TDSyncFriend keeps lists of the same FriendInfo type, so a change to FriendInfo alters both the
 * change response and the friend section of a full sync.
 */
package com.zenbetra.meetin.tcp.model;

import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MUser;

import java.util.ArrayList;

/**
 * A batch of friend changes with its version.
 */
public class TDResFriendChange extends TDDataBase {
    /**
     * The getter returns this same list reference, not a copy, so changes a caller makes to it
     * show up here; the list is null until set.
     */
    private ArrayList<FriendInfo> frids;
    private int version;
    /**
     * Defaults to false when never set, whereas TDSyncFriend's flag starts as true.
     */
    private boolean addition;

    public ArrayList<FriendInfo> getFrids() {
        return frids;
    }

    public void setFrids(ArrayList<FriendInfo> frids) {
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

    /**
     * Declared static, so instances need no enclosing TDResFriendChange and TDSyncFriend can hold
     * them directly.
     */
    public static class FriendInfo {
        private MEvent meetin;
        private MUser user;
        private int picIdx;
        private String fly;
        /**
         * Stored as a plain long with no unit stated here, and 0 until set.
         */
        private long friDate;

        public MEvent getMeetin() {
            return meetin;
        }

        public void setMeetin(MEvent meetin) {
            this.meetin = meetin;
        }

        public MUser getUser() {
            return user;
        }

        public void setUser(MUser user) {
            this.user = user;
        }

        public int getPicIdx() {
            return picIdx;
        }

        public void setPicIdx(int picIdx) {
            this.picIdx = picIdx;
        }

        public String getFly() {
            return fly;
        }

        public void setFly(String fly) {
            this.fly = fly;
        }

        public long getFriDate() {
            return friDate;
        }

        public void setFriDate(long friDate) {
            this.friDate = friDate;
        }
    }
}
