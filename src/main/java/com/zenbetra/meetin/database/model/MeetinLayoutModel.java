/*
 * ORMLite maps the id and title columns; the event list is a plain field that the database never
 * fills.
 */
package com.zenbetra.meetin.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenbetra.meetin.model.MEventCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the "MeetinLayout" table: one event category, keyed by its id. Its events are not
 * stored here; getMeetinLayout attaches them.
 */
@DatabaseTable(tableName = "MeetinLayout")
public class MeetinLayoutModel {

	@DatabaseField(columnName = "id", id = true)
	private int id;

	@DatabaseField(columnName = "title")
	private String title;

	/**
	 * Has no DatabaseField, so ORMLite skips it and it is null on rows read from the table until
	 * it is set.
	 */
	private List<MeetinActivesModel> meetInActiveList;

	/**
	 * ORMLite needs the no-argument constructor to build rows when it queries.
	 */
	public MeetinLayoutModel() {
	}

	/**
	 * Copies only id and title; the list stays null.
	 */
	public MeetinLayoutModel(MEventCategory category) {
		this.id = category.getId();
		this.title = category.getTitle();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<MeetinActivesModel> getMeetInActiveList() {
		return meetInActiveList;
	}

	/**
	 * Accepts only an ArrayList, although the getter returns a List.
	 */
	public void setMeetInActiveList(ArrayList<MeetinActivesModel> meetInActiveList) {
		this.meetInActiveList = meetInActiveList;
	}
}
