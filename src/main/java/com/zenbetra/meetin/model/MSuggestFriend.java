/*
 * Mutable holder tying one suggested user to their detail record, an event, its category, a
 * message, a coordinate pair, a picture index and a string, with one plain getter and setter per
 * field and no checks.
 */
package com.zenbetra.meetin.model;

public class MSuggestFriend {
	private MUser user;
	private MUserDatail userDetail;
	private MEvent meetin;
	private String msg;
	/**
	 * Coordinates default to 0.0, which is also a real position, so an unset location can't be
	 * told apart from one set to zero; the object fields start null.
	 */
	private double lat;
	private double lng;
	private int picIdx;
	private MEventCategory meetinType;
	private String fly;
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
	public MEvent getMeetin() {
		return meetin;
	}
	public void setMeetin(MEvent meetin) {
		this.meetin = meetin;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public int getPicIdx() {
		return picIdx;
	}
	public void setPicIdx(int picIdx) {
		this.picIdx = picIdx;
	}
	public MEventCategory getMeetinType() {
		return meetinType;
	}
	public void setMeetinType(MEventCategory meetinType) {
		this.meetinType = meetinType;
	}
	public String getFly() {
		return fly;
	}
	public void setFly(String fly) {
		this.fly = fly;
	}
	
}
