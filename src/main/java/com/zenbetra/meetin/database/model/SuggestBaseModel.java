/*
 * Stores one suggested user as ORMLite columns and passes it between screens as a Parcelable. The
 * MSuggestFriend constructor flattens the user, its details, the event and the friend's own fields
 * into a single flat record. ORMLite and CREATOR both use the no-argument constructor and then
 * fill the fields. The class carries no table annotation of its own.
 */
package com.zenbetra.meetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.zenbetra.meetin.model.MSuggestFriend;

/**
 * The columns of the SuggestFriends and SuggestLiked tables: one suggested or liking user, keyed
 * by the user id, with the event they came through. Parcelable; a parcel gives back a
 * SuggestBaseModel.
 */
public class SuggestBaseModel implements Parcelable {

	/**
	 * Primary key. The MSuggestFriend constructor sets it equal to uId, so a table holds at most
	 * one row per user.
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "uId")
	private int uId;

	@DatabaseField(columnName = "nickName")
	private String nickName;

	@DatabaseField(columnName = "headImgURL")
	private String headImgURL;

	@DatabaseField(columnName = "gender")
	private int gender;

	@DatabaseField(columnName = "vip")
	private String vip;

	@DatabaseField(columnName = "birthday")
	private long birthday;

	@DatabaseField(columnName = "constellation")
	private int constellation;

	@DatabaseField(columnName = "height")
	private int height;

	@DatabaseField(columnName = "schwork")
	private String schwork;

	@DatabaseField(columnName = "city")
	private String city;

	/**
	 * Title, id and version of the event.
	 */
	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "aId")
	private int aId;

	@DatabaseField(columnName = "aversion")
	private int aversion;

	@DatabaseField(columnName = "picIdx")
	private int picIdx;

	@DatabaseField(columnName = "fly")
	private String fly;

	@DatabaseField(columnName = "lat")
	private double lat;

	@DatabaseField(columnName = "lng")
	private double lng;

	/**
	 * The user's message, or the category's tips when there is none (as the suggestion cards
	 * show it).
	 */
	@DatabaseField(columnName = "typeTips")
	private String typeTips;

	/**
	 * ORMLite uses this to build rows, and CREATOR uses it before setting fields directly.
	 */
	public SuggestBaseModel() {
	}

	public SuggestBaseModel(MSuggestFriend friend) {
		// Both keys take the user id. friend, its user, its userDetail and its meetin must not be
		// null, and meetinType must not be null when msg is empty, or this constructor throws.
		id = uId = friend.getUser().getId();
		nickName = friend.getUser().getNickName();
		headImgURL = friend.getUser().getHeadImgURL();
		gender = friend.getUser().getGender();
		vip = friend.getUser().getVip();
		birthday = friend.getUserDetail().getBirthday();
		constellation = friend.getUserDetail().getConstellation();
		height = friend.getUserDetail().getHeight();
		schwork = friend.getUserDetail().getSchwork();
		city = friend.getUserDetail().getCity();
		title = friend.getMeetin().getTitle();
		aId = friend.getMeetin().getId();
		aversion = friend.getMeetin().getVersion();
		picIdx = friend.getPicIdx();
		fly = friend.getFly();
		lat = friend.getLat();
		lng = friend.getLng();
		// isEmpty treats null and "" alike, so both fall back to the category tips. A msg of ""
		// gives meetinType's tips; a msg of "hi" gives "hi".
		typeTips = TextUtils.isEmpty(friend.getMsg()) ? friend.getMeetinType().getTips() : friend.getMsg();
	}

	public int getId() {
		return id;
	}

	public int getuId() {
		return uId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImgURL() {
		return headImgURL;
	}

	public int getGender() {
		return gender;
	}

	public String getVip() {
		return vip;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getConstellation() {
		return constellation;
	}

	public int getHeight() {
		return height;
	}

	public String getSchwork() {
		return schwork;
	}

	public String getCity() {
		return city;
	}

	public String getTitle() {
		return title;
	}

	public int getaId() {
		return aId;
	}

	public int getAversion() {
		return aversion;
	}

	public int getPicIdx() {
		return picIdx;
	}

	public String getFly() {
		return fly;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getTypeTips() {
		return typeTips;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads in this order.
		dest.writeInt(id);
		dest.writeInt(uId);
		// writeString accepts null and readString returns it as null, so null strings survive the
		// trip.
		dest.writeString(nickName);
		dest.writeString(headImgURL);
		dest.writeInt(gender);
		dest.writeString(vip);
		dest.writeLong(birthday);
		dest.writeInt(constellation);
		dest.writeInt(height);
		dest.writeString(schwork);
		dest.writeString(city);
		dest.writeString(title);
		dest.writeInt(aId);
		dest.writeInt(aversion);
		dest.writeInt(picIdx);
		dest.writeString(fly);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(typeTips);
	}

	/**
	 * Parcelable needs this static field to rebuild instances and arrays.
	 */
	public static final Creator<SuggestBaseModel> CREATOR = new Creator<SuggestBaseModel>() {
		@Override
		public SuggestBaseModel[] newArray(int size) {
			// Parcel calls this when it reads arrays of this type.
			return new SuggestBaseModel[size];
		}

		@Override
		public SuggestBaseModel createFromParcel(Parcel source) {
			// Every read must match the type and position of its write. Reading an int where a
			// string was written, or skipping a field, shifts every later value into the wrong
			// field without any error. A field added to writeToParcel must be read here at the
			// same place.
			SuggestBaseModel entity = new SuggestBaseModel();
			entity.id = source.readInt();
			entity.uId = source.readInt();
			entity.nickName = source.readString();
			entity.headImgURL = source.readString();
			entity.gender = source.readInt();
			entity.vip = source.readString();
			entity.birthday = source.readLong();
			entity.constellation = source.readInt();
			entity.height = source.readInt();
			entity.schwork = source.readString();
			entity.city = source.readString();
			entity.title = source.readString();
			entity.aId = source.readInt();
			entity.aversion = source.readInt();
			entity.picIdx = source.readInt();
			entity.fly = source.readString();
			entity.lat = source.readDouble();
			entity.lng = source.readDouble();
			entity.typeTips = source.readString();
			return entity;
		}
	};
}
