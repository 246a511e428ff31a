/*
 * Holds a time-tip timestamp together with its display text, which is formatted once in the
 * constructor through CommonMethod.
 */
package com.zenbetra.meetin.chat;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.utils.CommonMethod;

import java.util.Date;

public class ChatTimeTip {
	
	/**
	 * formatted time text
	 */
	private String timeTip;
	
	/**
	 * time
	 */
	private long time;
	
	/**
	 * constructor
	 * @param timestamp
	 */
	public ChatTimeTip(long timestamp) {
		this.time = timestamp;
		this.timeTip = CommonMethod.getFormatTimeStringInChat(new Date(time), MeetInApplication.getContext());
	}
	
	public String getTimeTip() {
		return timeTip;
	}

	public void setTimeTip(String timeTip) {
		this.timeTip = timeTip;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Changing the time does not reformat timeTip; the text changes only through setTimeTip.
	 */
	public void setTime(long time) {
		this.time = time;
	}
}
