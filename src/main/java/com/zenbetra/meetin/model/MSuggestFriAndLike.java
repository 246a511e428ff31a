/*
 * Read-only card record with getters only. Alongside the type and the map keys it holds picIdx,
 * fly, msg and a lat/lng pair, all returned as stored.
 */
package com.zenbetra.meetin.model;

/**
 * One card of the suggestion deck. type 0 is a suggestion, any other value someone who liked the
 * user. userID, meetin and meetinType are keys into the maps of MSuggestFriAndLikeDatas.
 */
public class MSuggestFriAndLike {
	private int type;
	private int userID;
	private int meetin;
	private int meetinType;
	private int picIdx;
	private String fly;
	private String msg;
	/**
	 * Latitude and longitude as doubles; both read 0 when never filled, as Java field defaults.
	 */
	private double lat;
	private double lng;
	public int getType() {
		return type;
	}
	public int getUserID() {
		return userID;
	}
	public int getMeetin() {
		return meetin;
	}
	public int getMeetinType() {
		return meetinType;
	}
	public int getPicIdx() {
		return picIdx;
	}
	public String getFly() {
		return fly;
	}
	public String getMsg() {
		return msg;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
}
