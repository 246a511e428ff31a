/*
 * Bus event carrying one SessionModel, set once in the constructor and only read through its
 * getter afterwards.
 */
package com.zenbetra.meetin.model;

import com.zenbetra.meetin.database.model.SessionModel;

/**
 * Bus event: a session was opened and belongs at the top of the session list.
 */
public class UISessionNotify {
	private SessionModel sessionModel;

	public UISessionNotify(SessionModel sessionModel) {
		this.sessionModel = sessionModel;
	}

	public SessionModel getSessionModel() {
		return sessionModel;
	}
}
