/*
 * Bundles a suggestion list with four maps, two keyed by String (event categories and events) and
 * two keyed by Integer (user details and users). Every setter stores the caller's reference and
 * every getter returns it unchanged, so edits made through a returned collection show up here. No
 * field is initialised, so each getter returns null until its setter has run.
 */
package com.zenbetra.meetin.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one list of suggestions plus lookup maps keyed by String or Integer ids.
 */
public class MSuggestFriAndLikeDatas {
	private ArrayList<MSuggestFriAndLike> list;
	private HashMap<String, MEventCategory> meetinTypes;
	private HashMap<String, MEvent> meetins;
	private HashMap<Integer, MUserDatail> userDetails;
	private HashMap<Integer, MUser> users;
	public ArrayList<MSuggestFriAndLike> getList() {
		return list;
	}
	public void setList(ArrayList<MSuggestFriAndLike> list) {
		this.list = list;
	}
	public HashMap<String, MEventCategory> getMeetinTypes() {
		return meetinTypes;
	}
	public void setMeetinTypes(HashMap<String, MEventCategory> meetinTypes) {
		this.meetinTypes = meetinTypes;
	}
	public HashMap<String, MEvent> getMeetins() {
		return meetins;
	}
	public void setMeetins(HashMap<String, MEvent> meetins) {
		this.meetins = meetins;
	}
	public HashMap<Integer, MUserDatail> getUserDetails() {
		return userDetails;
	}
	public void setUserDetails(HashMap<Integer, MUserDatail> userDetails) {
		this.userDetails = userDetails;
	}
	public HashMap<Integer, MUser> getUsers() {
		return users;
	}
	public void setUsers(HashMap<Integer, MUser> users) {
		this.users = users;
	}
}
