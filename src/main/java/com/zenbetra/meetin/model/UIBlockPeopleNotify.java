/*
 * Holds one MUser that starts null and is set only through setmUser.
 */
package com.zenbetra.meetin.model;

/**
 * Carries one user.
 */
public class UIBlockPeopleNotify {
	
	private MUser mUser;
	
	public UIBlockPeopleNotify(){
		
	}

	public MUser getmUser() {
		return mUser;
	}

	public void setmUser(MUser mUser) {
		this.mUser = mUser;
	}
	
}
