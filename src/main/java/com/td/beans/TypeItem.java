/*
 * A film type with an id and a display name that can pass between components as a Parcelable.
 * toString returns the name, so any widget that shows items through toString displays it.
 */
package com.td.beans;

import android.os.Parcel;
import android.os.Parcelable;

/** A film type ("1" phim lẻ, "2" phim bộ, ..., "5" top); its name is the list title. */
public class TypeItem implements Parcelable {
	public String id;
	public String name;

	public TypeItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns the name as stored, so a null name gives null here.
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<TypeItem> CREATOR = new Parcelable.Creator<TypeItem>() {
		@Override
		public TypeItem createFromParcel(Parcel in) {
			// Reads id and then name, matching writeToParcel's order; changing the order on either
			// side would swap the two values.
			return new TypeItem(in.readString(), in.readString());
		}

		@Override
		public TypeItem[] newArray(int size) {
			return new TypeItem[size];
		}
	};
}
