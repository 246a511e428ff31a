/*
 * Read-only ack that Gson builds in receive. id is a long here but a string in the request, and
 * msg is null when the field is absent.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Ack of a TDReqSendMessage: code 0 accepted, 1 rejected (desc says why); id echoes the request
 * id and msg is the server's copy with its own id and createTime.
 */
public class TDResSendMessage extends TDDataBase {
    private int code;
    private long id;
    private TDMessage msg;
    private String desc;

    public int getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public TDMessage getMsg() {
        return msg;
    }

    public String getDesc() {
        return desc;
    }
}
