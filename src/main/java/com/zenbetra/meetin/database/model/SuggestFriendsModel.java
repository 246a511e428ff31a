/*
 * Maps suggested friends to the ORMLite table "SuggestFriends" using columns inherited from
 * SuggestBaseModel. It adds adapterViewType, which has no DatabaseField annotation, so it lives
 * only in memory and starts at Type.NORMAL.
 */
package com.zenbetra.meetin.database.model;

import com.zenbetra.meetin.model.MSuggestFriend;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SuggestFriends")
public class SuggestFriendsModel extends SuggestBaseModel {
    
	private int adapterViewType = Type.NORMAL;
	
	public SuggestFriendsModel() {
		super();
	}
	
	public SuggestFriendsModel(MSuggestFriend mFriend) {
		super(mFriend);
	}

	public int getAdapterViewType() {
		return adapterViewType;
	}

	public void setAdapterViewType(int adapterViewType) {
		this.adapterViewType = adapterViewType;
	}
	
	/**
	 * Values for adapterViewType: NORMAL is 0, DEFAULT is 1.
	 */
	public static class Type {
	    public static final int NORMAL = 0;
	    public static final int DEFAULT = 1;
	}
	
}
