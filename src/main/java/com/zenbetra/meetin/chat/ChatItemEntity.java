/*
 * Plain holder for a chat row; time stays 0 until setTime is called and is the only field that can
 * change after construction.
 */
package com.zenbetra.meetin.chat;

/**
 * One row of a chat list: type 2 is a time tip holding a ChatTimeTip, the other types are
 * messages holding a MessageModel. The time orders the rows; a tip keeps 0.
 */
public class ChatItemEntity {
	private int type;
	private Object data;
	private long time;

	public ChatItemEntity(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
