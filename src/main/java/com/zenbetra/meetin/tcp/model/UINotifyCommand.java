/*
 * Bus event whose Type names one data set; it is fixed in the constructor and read through
 * getType.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Bus event telling the UI which stored data set has changed.
 */
public class UINotifyCommand {

    /**
     * One constant for each data set a screen may reload.
     */
    public enum Type {
        Friends, Meetin, Session, SuggestFriends, SuggestLiked, Profile
    }

    private Type type;

    public UINotifyCommand(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
