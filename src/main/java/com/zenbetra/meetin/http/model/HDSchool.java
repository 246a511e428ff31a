/*
 * Read-only school with an id and a name. writeToParcel writes an int and then a string, and
 * CREATOR reads them back in that order into a new instance.
 */
package com.zenbetra.meetin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school; travels between screens as the "school" extra.
 */
public class HDSchool implements Parcelable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Creator<HDSchool> CREATOR = new Creator<HDSchool>() {
		@Override
		public HDSchool createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor and sets the private fields directly,
			// which Java allows because CREATOR is nested in the class.
			HDSchool school = new HDSchool();
			school.id = source.readInt();
			school.name = source.readString();
			return school;
		}

		@Override
		public HDSchool[] newArray(int size) {
			return new HDSchool[size];
		}
	};
}
