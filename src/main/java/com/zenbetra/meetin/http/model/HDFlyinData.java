/*
 * Holds one int read from a reply; it is 0 when the field is absent.
 */
package com.zenbetra.meetin.http.model;

/**
 * One plane of a user's activity list; meetin is the id of its event.
 */
public class HDFlyinData {

	private int meetin;

	public int getMeetin() {
		return meetin;
	}
}
