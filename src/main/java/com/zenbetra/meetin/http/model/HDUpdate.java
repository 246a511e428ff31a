/*
 * Holds the url and feature strings; both are null when the reply omits them.
 */
package com.zenbetra.meetin.http.model;

/**
 * The data of a code 8888 reply: where the new version is and what it brings.
 */
public class HDUpdate {

	private String url;
	private String feature;

	public String getUrl() {
		return url;
	}

	public String getFeature() {
		return feature;
	}
}
