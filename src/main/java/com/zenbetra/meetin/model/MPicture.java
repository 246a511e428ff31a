/*
 * Mutable bean that pairs a picture id with its url, both written and read through plain
 * accessors.
 */
package com.zenbetra.meetin.model;

/**
 * One profile picture. The id is empty until the server has assigned one.
 */
public class MPicture {
	private String id;
	private String url;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
