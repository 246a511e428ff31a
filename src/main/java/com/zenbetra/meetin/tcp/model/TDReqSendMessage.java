/*
 * Request that wraps one TDMessage with a string id. Unlike the other requests it has getters, so
 * callers can read the id and message back, for instance from the packet a SendPacketFailed
 * carries.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Sends one message. id is the message's local id as a string; the ack echoes it. The type is
 * fixed to MessageSend (2).
 */
public class TDReqSendMessage extends TDDataBase {
    private String id;
    private TDMessage msg;

    public TDReqSendMessage() {
        setType(TCPMessageCommand.MessageSend);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TDMessage getMsg() {
        return msg;
    }

    public void setMsg(TDMessage msg) {
        this.msg = msg;
    }
}
