/*
 * Mutable bean for one message, used inside outgoing send requests and in server replies; every
 * field has a getter and a setter.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * One chat message on the wire. Times are in ms; type 0 text, 1 picture, 4 big face.
 */
public class TDMessage {
    /**
     * A long here, while the send request carries its own separate string id.
     */
    private long id;
    private String body;
    private long createTime;
    /**
     * from and to are plain ints, stored and returned without checks.
     */
    private int from;
    private int to;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
