/*
 * Describes one entry of a photo list: a type flag that is Type.ADD or Type.PIC, the MPicture it
 * shows, and a head URL. Photos are compared by picture id. Only the type, picture id and picture
 * URL travel through a Parcel, written in that order and read back in the same order by CREATOR
 * into a new MPicture, so the head URL does not survive parcelling.
 */
package com.zenbetra.meetin.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.meetin.model.MPicture;

/**
 * 
 * Title: MyPhotoEntity
 * <p>
 * Description: a photo entry or the add-photo placeholder of a photo list
 * </p>
 * 
 */
public class MyPhotoEntity implements Parcelable {

    private int type;
    private MPicture picture;
    private String headUrl;


    public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

    public static class Type {

        /**
         * These values are also adapter view types, so they must stay within 0 and 1.
         */
        public static int ADD = 0;
        public static int PIC = 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MPicture getPicture() {
        return picture;
    }

    public void setPicture(MPicture picture) {
        this.picture = picture;
    }

    @Override
    public boolean equals(Object o) {
        
        // An entry equals itself, or another entry whose picture has the same id. An entry with no
        // picture, for example an add tile, equals only itself.
        boolean result = true;
        
        if (this != o) {
            if (o instanceof MyPhotoEntity) {
                MyPhotoEntity item = (MyPhotoEntity) o;
                if (item.getPicture() != null && this.picture != null) {
                    result = item.getPicture().getId().equals(this.picture.getId());
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel's read order: type, then id, then URL.
        dest.writeInt(type);
        dest.writeString(picture.getId());
        dest.writeString(picture.getUrl());
    }

    public static final Parcelable.Creator<MyPhotoEntity> CREATOR
            = new Parcelable.Creator<MyPhotoEntity>() {
        public MyPhotoEntity createFromParcel(Parcel in) {
            MyPhotoEntity entity = new MyPhotoEntity();
            entity.setType(in.readInt());
            MPicture pic = new MPicture();
            pic.setId(in.readString());
            pic.setUrl(in.readString());
            entity.setPicture(pic);
            return entity;
        }

        public MyPhotoEntity[] newArray(int size) {
            return new MyPhotoEntity[size];
        }
    };
}
