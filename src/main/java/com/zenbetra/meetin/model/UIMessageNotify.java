package com.zenbetra.meetin.model;

import com.zenbetra.meetin.database.model.MessageModel;

/**
 * Wraps the message model given at construction.
 */
public class UIMessageNotify {
	private MessageModel messageModel;
	
	public UIMessageNotify(MessageModel messageModel){
		this.messageModel=messageModel;
	}

	public MessageModel getMessageModel() {
		return messageModel;
	}
	
}
