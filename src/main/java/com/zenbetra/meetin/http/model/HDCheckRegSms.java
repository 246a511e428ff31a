/*
 * Has no setters or constructor, so only a reflective parser such as Gson sets these fields; any
 * missing from the JSON stay null.
 */
package com.zenbetra.meetin.http.model;

import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;

/**
 * The reply of a sign-in: the user, the details and the token of the session.
 */
public class HDCheckRegSms {

	private MUser user;
	private MUserDatail userDetail;
	private String token;

	public MUser getUser() {
		return user;
	}

	public MUserDatail getUserDetail() {
		return userDetail;
	}

	public String getToken() {
		return token;
	}
}
