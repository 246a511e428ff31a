/*
 * Read-only holder of one event category: an id, a title and the tips text, with getters but no
 * setters.
 */
package com.zenbetra.meetin.model;

/**
 * An event category (a home row); tips is its default card message.
 */
public class MEventCategory {
	private int id;
	private String title;
	private String tips;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getTips() {
		return tips;
	}
}
