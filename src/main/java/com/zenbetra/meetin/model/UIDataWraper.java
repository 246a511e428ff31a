/*
 * Generic holder of one value of type T, fixed at construction and with no getter here.
 */
package com.zenbetra.meetin.model;

/**
 * Bus event wrapping one object for the UI, so that a handler of the raw type does not get it
 * again.
 */
public class UIDataWraper<T> {
	private T data;

	public UIDataWraper(T data) {
		this.data = data;
	}
}
