/*
 * Holds one payload object of any type, set once by the constructor and only read afterwards.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Event send packet failed
 */
public class SendPacketFailed {

    private Object data;

    public SendPacketFailed(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
