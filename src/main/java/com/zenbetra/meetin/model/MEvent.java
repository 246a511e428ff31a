/*
 * Data holder for an event with counts, flags and texts. It has no setters, so values come only
 * from reflective parsing and default to 0, false or null when a field is missing.
 */
package com.zenbetra.meetin.model;

/**
 * One event (an "activity") as the server sends it. viewType is "native" or "html5".
 */
public class MEvent {
	private int id;
	private int version;
	private String title;
	private int typeID;
	private int idx;
	private int contentCount;
	private boolean locations;
	private int pictureCount;
	private String viewType;
	private String tips;
	private String describes;
	private int status;
	public int getId() {
		return id;
	}
	public int getVersion() {
		return version;
	}
	public String getTitle() {
		return title;
	}
	public int getTypeID() {
		return typeID;
	}
	public int getIdx() {
		return idx;
	}
	public int getContentCount() {
		return contentCount;
	}
	public boolean isLocations() {
		return locations;
	}
	public int getPictureCount() {
		return pictureCount;
	}
	public String getViewType() {
		return viewType;
	}
	public String getTips() {
		return tips;
	}
	public String getDescribes() {
		return describes;
	}
	public int getStatus() {
		return status;
	}
}
