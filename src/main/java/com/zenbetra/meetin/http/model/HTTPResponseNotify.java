/*
 * The code is fixed at construction; data is set afterwards and stays null until then.
 */
package com.zenbetra.meetin.http.model;

/**
 * Posted on the event bus with the code of a reply and, for a non-zero code, its data.
 */
public class HTTPResponseNotify {

	private int code;
	private Object data;

	public HTTPResponseNotify(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
