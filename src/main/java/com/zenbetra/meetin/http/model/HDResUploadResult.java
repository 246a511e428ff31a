/*
 * Carries the imgURL string from a reply; it is null when the reply lacks it.
 */
package com.zenbetra.meetin.http.model;

public class HDResUploadResult {

	private String imgURL;

	public String getImgURL() {
		return imgURL;
	}
}
