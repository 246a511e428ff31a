/*
 * Carries a list of TDMessage entries. The list stays null until setMsgs is called and is returned
 * as stored.
 */
package com.zenbetra.meetin.tcp.model;

import java.util.List;

public class TDResMessageListRange extends TDDataBase {

    private List<TDMessage> msgs;

    public List<TDMessage> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<TDMessage> msgs) {
        this.msgs = msgs;
    }
}
