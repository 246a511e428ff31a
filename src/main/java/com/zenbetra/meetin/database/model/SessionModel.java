/*
 * Stores a conversation entry as a row of the ORMLite table "Session", keyed by the string
 * sessionId, and passes it between Android components as a Parcelable. type holds one of the
 * SessionType constants and starts as CHAT. strActiveTitle and listMessage have no DatabaseField
 * annotation. strActiveTitle travels in parcels but is not stored. listMessage is neither stored
 * nor parceled, so it is null on any copy made by createFromParcel or loaded from the table.
 * writeToParcel and createFromParcel keep one matching field order.
 */
package com.zenbetra.meetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "Session")
public class SessionModel implements Parcelable {

	/**
	 * String primary key; ORMLite identifies and updates the row by this value.
	 */
	@DatabaseField(columnName = "sessionId", id = true)
	private String sessionId;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "describe")
	private String describe;

	@DatabaseField(columnName = "version")
	private int version;

	@DatabaseField(columnName = "activeId")
	private int activeId;

	/**
	 * Holds a SessionType value; a freshly built object is CHAT (0) until setType changes it.
	 */
	@DatabaseField(columnName = "type")
	private int type = SessionType.CHAT;
	
    @DatabaseField(columnName = "time")
    private long time;

	@DatabaseField(columnName = "headImgURL")
	private String headImgURL;

	/**
	 * defaultValue sets the column default in the created table; the Java field itself starts as
	 * false.
	 */
	@DatabaseField(columnName = "hasNew", defaultValue = "false")
	private boolean hasNew;
	
    /**
     * The column default of 0 matches the field initializer, so new objects and rows read back
     * without a value agree.
     */
    @DatabaseField(columnName = "picIndex", defaultValue = "0")
	private int picIndex = 0;
	
    /**
     * Same pairing as picIndex: column default and field initializer are both 0.
     */
    @DatabaseField(columnName = "aVersion", defaultValue = "0")
	private int aVersion = 0;
    
    @DatabaseField(columnName = "fly")
	private String fly;
    
    @DatabaseField(columnName = "suggestLikeId")
    private int suggestLikeId;
    
    @DatabaseField(columnName = "createTime")
    private long createTime;
    
    @DatabaseField(columnName = "vip")
    private String vip;
    
    /**
     * Not persisted; kept only in memory and carried through parcels as the last string.
     */
    private String strActiveTitle;

	/**
	 * Neither a column nor part of the parcel, so it must be set again after loading or
	 * unparceling.
	 */
	private List<MessageModel> listMessage = null;
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getFly() {
		return fly;
	}

	public void setFly(String fly) {
		this.fly = fly;
	}

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}

	public int getaVersion() {
		return aVersion;
	}

	public void setaVersion(int aVersion) {
		this.aVersion = aVersion;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public String getHeadImgURL() {
		return headImgURL;
	}

	public void setHeadImgURL(String headImgURL) {
		this.headImgURL = headImgURL;
	}

	public List<MessageModel> getListMessage() {
		return listMessage;
	}

	public void setListMessage(List<MessageModel> listMessage) {
		this.listMessage = listMessage;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public int getSuggestLikeId() {
		return suggestLikeId;
	}

	public void setSuggestLikeId(int suggestLikeId) {
		this.suggestLikeId = suggestLikeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// headImgURL is written fourth, ahead of the ints, rather than in declaration order. Only
		// agreement with the read order in createFromParcel matters.
		dest.writeString(sessionId);
		dest.writeString(title);
		dest.writeString(describe);
		dest.writeString(headImgURL);
		dest.writeInt(version);
		dest.writeInt(activeId);
		dest.writeInt(type);
		dest.writeLong(time);
		// Booleans travel as int: 1 for true, 0 for false.
		dest.writeInt(hasNew ? 1 : 0);
		dest.writeInt(picIndex);
		dest.writeInt(aVersion);
		dest.writeString(fly);
		dest.writeInt(suggestLikeId);
		dest.writeLong(createTime);
		dest.writeString(vip);
		dest.writeString(strActiveTitle);
	}

	public static final Creator<SessionModel> CREATOR = new Creator<SessionModel>() {
		@Override
		public SessionModel[] newArray(int size) {
			return new SessionModel[size];
		}

		@Override
		public SessionModel createFromParcel(Parcel source) {
			SessionModel entity = new SessionModel();
			entity.setSessionId(source.readString());
			entity.setTitle(source.readString());
			entity.setDescribe(source.readString());
			entity.setHeadImgURL(source.readString());
			entity.setVersion(source.readInt());
			entity.setActiveId(source.readInt());
			entity.setType(source.readInt());
			entity.setTime(source.readLong());
			// Only exactly 1 maps back to true. Since writeToParcel writes only 1 or 0, the round
			// trip preserves the value.
			entity.setHasNew(source.readInt() == 1 ? true : false);
			entity.setPicIndex(source.readInt());
			entity.setaVersion(source.readInt());
			entity.setFly(source.readString());
			entity.setSuggestLikeId(source.readInt());
			entity.setCreateTime(source.readLong());
			entity.setVip(source.readString());
			// Restores strActiveTitle last to match the final write; listMessage is not restored
			// and stays null.
			entity.setStrActiveTitle(source.readString());
			return entity;
		}
	};

	/**
	 * Integer codes stored as-is in the int type column: CHAT is 0, SUGGESTLIKED is 1.
	 */
	public static class SessionType {
		public static final int CHAT = 0;
		public static final int SUGGESTLIKED = 1;
	}

	public String getStrActiveTitle() {
		return strActiveTitle;
	}

	public void setStrActiveTitle(String strActiveTitle) {
		this.strActiveTitle = strActiveTitle;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
