/*
 * Answer to a full sync, holding one section per data area. Sessions arrive as a map from string
 * id to TDSyncSession, and each session carries its own version. Friends, suggestions, likes,
 * events and friend profiles each have a section object with its own version. Any section left
 * unset stays null, so readers must check for null before using it.
 */
package com.zenbetra.meetin.tcp.model;

import java.util.HashMap;

public class TDResSync extends TDDataBase {
    /**
     * The sessions by session id.
     */
    private HashMap<String, TDSyncSession> session;
    /**
     * Matches fridsVersion in TDReqSync, and its addition flag starts as true.
     */
    private TDSyncFriend frids;
    private TDSyncSuggestFriends suggestFrids;
    private TDSyncSuggestLiked suggestLiked;
    private TDSyncMeetinLayout meetin;
    /**
     * The friend-profile section reuses TDResUserInfoChange, a TDDataBase subclass, instead of a
     * TDSync type.
     */
    private TDResUserInfoChange fridProfile;

    public HashMap<String, TDSyncSession> getSession() {
        return session;
    }

    public void setSession(HashMap<String, TDSyncSession> session) {
        this.session = session;
    }

    public TDSyncFriend getFrids() {
        return frids;
    }

    public void setFrids(TDSyncFriend frids) {
        this.frids = frids;
    }

    public TDSyncSuggestFriends getSuggestFrids() {
        return suggestFrids;
    }

    public void setSuggestFrids(TDSyncSuggestFriends suggestFrids) {
        this.suggestFrids = suggestFrids;
    }

    public TDSyncSuggestLiked getSuggestLiked() {
        return suggestLiked;
    }

    public void setSuggestLiked(TDSyncSuggestLiked suggestLiked) {
        this.suggestLiked = suggestLiked;
    }

    public TDSyncMeetinLayout getMeetin() {
        return meetin;
    }

    public void setMeetin(TDSyncMeetinLayout meetin) {
        this.meetin = meetin;
    }

    public TDResUserInfoChange getFridProfile() {
        return fridProfile;
    }

    public void setFridProfile(TDResUserInfoChange fridProfile) {
        this.fridProfile = fridProfile;
    }
}
