/*
 * When Gson parses it, T must be given as a full parameterized Type, or data is not read as T.
 */
package com.zenbetra.meetin.http.model;

/**
 * The envelope of every REST reply: code 0 is success, desc a text to show, data the payload.
 */
public class HDData<T> {

	private int code;
	private String desc;
	private T data;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public T getData() {
		return data;
	}
}
