/*
 * User record that can be passed between Android components as a Parcelable and can be built from
 * a FriendsModel row. Only six fields cross a parcel or the FriendsModel copy: id, nickName,
 * gender, headImgURL, signature and vip. The other four fields keep their Java defaults on those
 * paths and are filled only through their own setters.
 */
package com.zenbetra.meetin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.meetin.database.model.FriendsModel;

public class MUser implements Parcelable {
	/**
	 * Gender codes are 0 and 1, while the field starts at -1 to mean no gender set, the same value
	 * MyInfo checks through NO_DATA4INT.
	 */
	public static final int SEX_FEMAIL = 0;
	public static final int SEX_MAIL = 1;
	public static final Parcelable.Creator<MUser> CREATOR = new Parcelable.Creator<MUser>() {
		// Reads must follow the order in writeToParcel exactly (int, string, int, string, string,
		// string); reordering or adding a field on only one side shifts every later value.
		public MUser createFromParcel(Parcel source) {
			MUser fp = new MUser();
			fp.setId(source.readInt());
			fp.setNickName(source.readString());
			fp.setGender(source.readInt());
			fp.setHeadImgURL(source.readString());
			fp.setSignature(source.readString());
			fp.setVip(source.readString());
			return fp;
		}
		
		public MUser[] newArray(int size) {
			return new MUser[size];
		}
	};
	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nickName);
		dest.writeInt(gender);
		dest.writeString(headImgURL);
		dest.writeString(signature);
		dest.writeString(vip);
	}
	/**
	 * -1 is the starting value until setId, a parcel or a FriendsModel supplies an id.
	 */
	private int id = -1;
	private String nickName;
	private int gender = -1;
	private String headImgURL;
	private String signature;
	private String vip;//会员到期时间
	private long friDate;//成为好友时间
	private int meetId;//活动id
	private int picIdx;//用户信息n模式时右侧图片
	private String fly;//飞机语
	public MUser() {	
	}
	/**
	 * Copies the same six fields a parcel carries, so friDate, meetId and picIdx stay 0 and fly
	 * stays null.
	 */
	public MUser(FriendsModel friendModel) {
		id = friendModel.getId();
		nickName = friendModel.getNickName();
		gender = friendModel.getGender();
		headImgURL = friendModel.getHeadImgURL();
		signature = friendModel.getSignature();
		vip = friendModel.getVip();
	}
	
	public long getFriDate() {
		return friDate;
	}
	public void setFriDate(long friDate) {
		this.friDate = friDate;
	}
	
	public int getMeetId() {
		return meetId;
	}
	public void setMeetId(int meetId) {
		this.meetId = meetId;
	}
	public int getPicIdx() {
		return picIdx;
	}
	public void setPicIdx(int picIdx) {
		this.picIdx = picIdx;
	}
	public String getFly() {
		return fly;
	}
	public void setFly(String fly) {
		this.fly = fly;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getHeadImgURL() {
		return headImgURL;
	}
	public void setHeadImgURL(String headImgURL) {
		this.headImgURL = headImgURL;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	
}
