/*
 * Pairs the current user with a detail record and tells whether the basic profile is filled in.
 */
package com.zenbetra.meetin.model;

public class MyInfo {
	private MUser mUser;
	private MUserDatail mDetil;
	public static final int NO_DATA4INT = -1;
	public MUser getmUser() {
		return mUser;
	}
	public void setmUser(MUser mUser) {
		this.mUser = mUser;
	}
	public MUserDatail getmDetil() {
		return mDetil;
	}
	public void setmDetil(MUserDatail mDetil) {
		this.mDetil = mDetil;
	}
	/**
	 * Requires a non-null mUser, a gender other than -1, and a non-null image URL and nickname;
	 * mDetil is not checked, and a fresh MUser fails because its gender starts at -1.
	 */
	public boolean isUserInfoComplete() {
		return mUser!=null&&mUser.getGender()!=NO_DATA4INT&&mUser.getHeadImgURL()!=null&&mUser.getNickName()!=null;
	}
	
	
	
}
