/*
 * Maps the same SuggestBaseModel data to the separate ORMLite table "SuggestLiked", adding no
 * fields of its own.
 */
package com.zenbetra.meetin.database.model;

import com.zenbetra.meetin.model.MSuggestFriend;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SuggestLiked")
public class SuggestLikedModel extends SuggestBaseModel {

    public SuggestLikedModel() {
        super();
    }
    
    public SuggestLikedModel(MSuggestFriend mFriend) {
        super(mFriend);
    }
    
}
