/*
 * Carries a single long value, friDate, set and read through its accessor pair.
 */
package com.zenbetra.meetin.http.model;

/**
 * @description 该类对应HD服务器返回的数据，用于解析返回结果
 */
public class HDLike2 {

	private long friDate;
	
	public long getFriDate() {
		return friDate;
	}
	public void setFriDate(long friDate) {
		this.friDate = friDate;
	}
}
