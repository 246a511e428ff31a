/*
 * Holds a mobile number and an interval, both set only by reflective parsing.
 */
package com.zenbetra.meetin.http.model;

public class HDRegSms {

	private String mobile;
	/**
	 * Seconds until a new code may be asked for.
	 */
	private int interval;

	public String getMobile() {
		return mobile;
	}

	public int getInterval() {
		return interval;
	}
}
