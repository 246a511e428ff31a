/*
 * Stores one activity as a row of the ORMLite table "MeetinActives", keyed by id and with typeId
 * indexed for lookups by type, and carries it across Android components as a Parcelable. An
 * instance is filled either from an MEvent or through setters. picIndex and layoutTitle have no
 * DatabaseField annotation, so they exist only in memory and in parcels, never in the table.
 * writeToParcel and createFromParcel share one fixed field order that both must keep.
 */
package com.zenbetra.meetin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.meetin.model.MEvent;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MeetinActives")
public class MeetinActivesModel implements Parcelable {

	/**
	 * 活动id
	 */
	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "contentCount")
	private int contentCount;

	@DatabaseField(columnName = "idx")
	private int idx;

	/**
	 * Persisted as a boolean column. In a parcel it is written as int 1 or 0, and any nonzero int
	 * reads back as true.
	 */
	@DatabaseField(columnName = "locations")
	private boolean locations;

	@DatabaseField(columnName = "pictureCount")
	private int pictureCount;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "typeId", index = true)
	private int typeId;

	@DatabaseField(columnName = "version")
	private int version;

	@DatabaseField(columnName = "viewType")
	private String viewType;

	@DatabaseField(columnName = "tips")
	private String tips;
	
	/**
	 * Not persisted. Starts at -1, so an object loaded from the table reports -1 until setPicIndex
	 * is called.
	 */
	private int picIndex = -1;
	
	/**
	 * Not persisted. It is null until set and survives only a trip through a Parcel, not through
	 * the database.
	 */
	private String layoutTitle;
	
	@DatabaseField(columnName = "describes")
	private String describes;
	
	@DatabaseField(columnName = "status")
	private int status;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}



	public int getPictureCount() {
		return pictureCount;
	}

	public void setPictureCount(int pictureCount) {
		this.pictureCount = pictureCount;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public boolean isLocations() {
		return locations;
	}

	public void setLocations(boolean locations) {
		this.locations = locations;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * No-argument constructor used by ORMLite when loading rows and by CREATOR before it fills
	 * fields.
	 */
	public MeetinActivesModel() {	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Copies the twelve persisted fields from the MEvent. picIndex stays -1 and layoutTitle stays
	 * null.
	 */
	public MeetinActivesModel(MEvent event) {
		this.id = event.getId();
		this.contentCount = event.getContentCount();
		this.idx = event.getIdx();
		this.locations = event.isLocations();
		this.pictureCount = event.getPictureCount();
		this.title = event.getTitle();
		this.typeId = event.getTypeID();
		this.version = event.getVersion();
		this.viewType = event.getViewType();
		this.tips = event.getTips();
		this.describes = event.getDescribes();
		this.status = event.getStatus();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order: every write here must have a matching read at the same position in
		// createFromParcel, including the two non-persisted fields near the end.
		dest.writeInt(id);
		dest.writeInt(contentCount);
		dest.writeInt(idx);
		dest.writeInt(locations ? 1 : 0);
		dest.writeInt(pictureCount);
		dest.writeString(title);
		dest.writeInt(typeId);
		dest.writeInt(version);
		dest.writeString(viewType);
		dest.writeString(tips);
		dest.writeInt(picIndex);
		dest.writeString(layoutTitle);
		dest.writeString(describes);
		dest.writeInt(status);
	}

	public static final Creator<MeetinActivesModel> CREATOR = new Creator<MeetinActivesModel>() {
		@Override
		public MeetinActivesModel[] newArray(int size) {
			return new MeetinActivesModel[size];
		}

		@Override
		public MeetinActivesModel createFromParcel(Parcel source) {
			MeetinActivesModel entity = new MeetinActivesModel();
			entity.setId(source.readInt());
			entity.setContentCount(source.readInt());
			entity.setIdx(source.readInt());
			// Reverses the 1/0 encoding from writeToParcel; any nonzero value becomes true.
			entity.setLocations((source.readInt() != 0) ? true : false);
			entity.setPictureCount(source.readInt());
			entity.setTitle(source.readString());
			entity.setTypeId(source.readInt());
			entity.setVersion(source.readInt());
			entity.setViewType(source.readString());
			entity.setTips(source.readString());
			// Restores the in-memory-only fields, so a parceled copy keeps picIndex and
			// layoutTitle even though saving and reloading the row would not.
			entity.setPicIndex(source.readInt());
			entity.setLayoutTitle(source.readString());
			entity.setDescribes(source.readString());
			entity.setStatus(source.readInt());
			return entity;
		}
	};

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}

	public String getLayoutTitle() {
		return layoutTitle;
	}

	public void setLayoutTitle(String layoutTitle) {
		this.layoutTitle = layoutTitle;
	}
}
