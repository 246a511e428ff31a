/*
 * Mutable holder filled by setters before it is posted. Nothing here checks that status and desc
 * agree, and any field left unset stays 0 or null.
 */
package com.zenbetra.meetin.chat;

import com.zenbetra.meetin.database.model.MessageModel;

/**
 * Bus event with the send state of one message, found by its local id: 1 sent, 2 rejected by the
 * server (desc says why), -1 not sent, 0 being resent.
 */
public class UISendMessageResult {
    /**
     * Local id used to find the message.
     */
    private long id;
    private MessageModel message;
    /**
     * Left unset, it stays 0, which reads as being resent.
     */
    private int status;
    private String desc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MessageModel getMessage() {
        return message;
    }

    public void setMessage(MessageModel message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
