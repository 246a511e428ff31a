/*
 * Holds one friend's profile as a row of the ORMLite table "Friends" and passes it between Android
 * components as a Parcelable. A row is made in one of two ways: it starts empty and is filled
 * through setters, or it is copied from an MUser. writeToParcel and CREATOR.createFromParcel move
 * the seventeen persisted fields by position rather than by name. Both must therefore keep exactly
 * the same order.
 */
package com.zenbetra.meetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.meetin.model.MUser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Friends")
public class FriendsModel implements Parcelable {
	/**
	 * Shared by all instances and has no DatabaseField annotation, so it is never stored as a
	 * column. It is not final, so any code can reassign it.
	 */
	public static int FLYING_BOY_ID = 9999;
	/**
	 * Primary key of the Friends table: ORMLite finds and updates rows by this value, so two
	 * objects with the same id map to the same row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "nickName")
	private String nickName;

	@DatabaseField(columnName = "gender")
	private int gender;

	@DatabaseField(columnName = "headImgURL")
	private String headImgURL;

	@DatabaseField(columnName = "signature")
	private String signature;

	@DatabaseField(columnName = "schwork")
	private String schwork;

	@DatabaseField(columnName = "constellation")
	private String constellation;

	@DatabaseField(columnName = "birthday")
	private long birthday;

	@DatabaseField(columnName = "height")
	private int height;

	@DatabaseField(columnName = "province")
	private String province;

	@DatabaseField(columnName = "city")
	private String city;
	
	@DatabaseField(columnName = "picIdx")
	private int picIdx;

	@DatabaseField(columnName = "fly")
	private String fly;

	@DatabaseField(columnName = "meetId")
	private int meetId;

	@DatabaseField(columnName = "createTime")
	private long createTime;
	
	/**
	 * Persisted, but the MUser constructor never fills it, so it stays null until setSortKey is
	 * called.
	 */
	@DatabaseField(columnName = "sortKey")
	private String sortKey;
	
	@DatabaseField(columnName = "vip")
	private String vip;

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

	public String getSchwork() {
		return schwork;
	}

	public void setSchwork(String schwork) {
		this.schwork = schwork;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * No-argument constructor that ORMLite needs to build objects from query results; CREATOR also
	 * uses it before setting each field.
	 */
	public FriendsModel() {}
	
	/**
	 * Copies ten fields from the MUser. schwork, constellation, birthday, height, province, city
	 * and sortKey keep their Java defaults: null for the strings, 0 for the numbers. A null model
	 * throws NullPointerException at the first getter.
	 */
	public FriendsModel(MUser model) {
		this.id = model.getId();
		this.nickName = model.getNickName();
		this.headImgURL = model.getHeadImgURL();
		this.signature = model.getSignature();
		this.gender = model.getGender();
		fly = model.getFly();
		picIdx = model.getPicIdx();
		meetId = model.getMeetId();
		// The MUser's friend date is what ends up in the createTime column.
		createTime = model.getFriDate();
		vip = model.getVip();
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

	public int getMeetId() {
		return meetId;
	}

	public void setMeetId(int meetId) {
		this.meetId = meetId;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format and must line up with createFromParcel. For example, if
		// writeLong(birthday) moved ahead of writeString(schwork), the reader would take string
		// data as the long and every later field would shift.
		dest.writeInt(id);
		dest.writeString(nickName);
		dest.writeInt(gender);
		dest.writeString(headImgURL);
		dest.writeString(signature);
		dest.writeString(schwork);
		dest.writeString(constellation);
		dest.writeLong(birthday);
		dest.writeInt(height);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeInt(picIdx);
		dest.writeString(fly);
		dest.writeInt(meetId);
		dest.writeLong(createTime);
		dest.writeString(sortKey);
		dest.writeString(vip);
	}

	public static final Creator<FriendsModel> CREATOR = new Creator<FriendsModel>() {
		@Override
		public FriendsModel createFromParcel(Parcel source) {
			// Reads back in exactly the order writeToParcel wrote, assigning each value through
			// its setter on a fresh instance.
			FriendsModel model = new FriendsModel();
			model.setId(source.readInt());
			model.setNickName(source.readString());
			model.setGender(source.readInt());
			model.setHeadImgURL(source.readString());
			model.setSignature(source.readString());
			model.setSchwork(source.readString());
			model.setConstellation(source.readString());
			model.setBirthday(source.readLong());
			model.setHeight(source.readInt());
			model.setProvince(source.readString());
			model.setCity(source.readString());
			model.setPicIdx(source.readInt());
			model.setFly(source.readString());
			model.setMeetId(source.readInt());
			model.setCreateTime(source.readLong());
			model.setSortKey(source.readString());
			model.setVip(source.readString());
			return model;
		}

		@Override
		public FriendsModel[] newArray(int size) {
			return new FriendsModel[size];
		}
	};
}
