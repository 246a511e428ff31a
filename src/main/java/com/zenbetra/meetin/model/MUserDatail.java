/*
 * Mutable profile bean in which every field has a setter and all but id have a getter, so id can
 * be written but not read back through this class. The -1 defaults keep constellation and height
 * marked unset until their setters run, while the other fields start as null or 0.
 */
package com.zenbetra.meetin.model;

/**
 * A user's profile detail. birthday is in ms; constellation (0..11) and height read -1 when unset,
 * the value MeetInSharedPreferences treats as missing.
 */
public class MUserDatail {
	private int id;
	/**
	 * Milliseconds; 0 until set, the Java default for a long field.
	 */
	private long birthday;
	private String city;
	private String province;
	private int constellation = -1;
	private int height = -1;
	private String schwork;
	private String mobile;
	private String openId;
	/**
	 * Write-only: this class has no getter for id.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public int getConstellation() {
		return constellation;
	}
	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getSchwork() {
		return schwork;
	}
	public void setSchwork(String schwork) {
		this.schwork = schwork;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
