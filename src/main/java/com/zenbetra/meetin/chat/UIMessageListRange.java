/*
 * Holder for a message list that stays null until setList is called, so readers must allow for
 * null.
 */
package com.zenbetra.meetin.chat;

import com.zenbetra.meetin.database.model.MessageModel;

import java.util.List;

/**
 * Bus event with a page of chat history from the server.
 */
public class UIMessageListRange {
    private List<MessageModel> list;

    public List<MessageModel> getList() {
        return list;
    }

    public void setList(List<MessageModel> list) {
        this.list = list;
    }
}
