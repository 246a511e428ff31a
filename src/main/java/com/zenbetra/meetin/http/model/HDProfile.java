/*
 * Groups an MUser, an MUserDatail and a list of MPicture with plain accessors and no checks. Each
 * getter returns the stored reference directly, so changes made to the returned list are seen by
 * every holder of this object.
 */
package com.zenbetra.meetin.http.model;

import com.zenbetra.meetin.model.MPicture;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;

import java.util.List;

/**
 * A user's profile: the user, the details and the pictures.
 */
public class HDProfile {
	private MUser user;
	private MUserDatail userDetail;
	/**
	 * Null until setJsonUserImage is called, since object fields start as null.
	 */
	private List<MPicture> jsonUserImage;

	public MUser getUser() {
		return user;
	}

	public void setUser(MUser user) {
		this.user = user;
	}

	public MUserDatail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(MUserDatail userDetail) {
		this.userDetail = userDetail;
	}

	public List<MPicture> getJsonUserImage() {
		return jsonUserImage;
	}

	public void setJsonUserImage(List<MPicture> jsonUserImage) {
		this.jsonUserImage = jsonUserImage;
	}
}
