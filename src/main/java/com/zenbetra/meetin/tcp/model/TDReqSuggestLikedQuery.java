/*
 * Query for the liked list whose type is fixed to SuggestLikedIQ (182) by the constructor. Its
 * version is 0 until setVersion is called, and TDResLiked is the answer to this query.
 */
package com.zenbetra.meetin.tcp.model;

public class TDReqSuggestLikedQuery extends TDDataBase {
    private int version;

    public TDReqSuggestLikedQuery() {
        setType(TCPMessageCommand.SuggestLikedIQ);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
