/*
 * Carries a paging flag and index, a list of HDFlyinData entries, and two string-keyed maps of
 * MEvent and MEventCategory values. Nothing here checks or links these values; each getter returns
 * the stored reference as is.
 */
package com.zenbetra.meetin.http.model;

import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;

import java.util.List;
import java.util.Map;

/**
 * One page of a user's planes, with the events and event categories they name, keyed by id.
 */
public class HDUserFlyins {

	private boolean more;
	private int idx;
	private List<HDFlyinData> list;
	/**
	 * A lookup with an id that is not a key returns null from the Map.
	 */
	private Map<String, MEvent> meetins;
	private Map<String, MEventCategory> meetinTypes;

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public List<HDFlyinData> getList() {
		return list;
	}

	public void setList(List<HDFlyinData> list) {
		this.list = list;
	}

	public Map<String, MEvent> getMeetins() {
		return meetins;
	}

	public void setMeetins(Map<String, MEvent> meetins) {
		this.meetins = meetins;
	}

	public Map<String, MEventCategory> getMeetinTypes() {
		return meetinTypes;
	}

	public void setMeetinTypes(Map<String, MEventCategory> meetinTypes) {
		this.meetinTypes = meetinTypes;
	}
}
