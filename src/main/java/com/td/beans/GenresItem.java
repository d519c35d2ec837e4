/*
 * Represents one filter option that can pass between components as a Parcelable or be rebuilt from
 * a stored JSON list. writeToParcel writes id and then name, and CREATOR reads them back in the
 * same order.
 */
package com.td.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One filter option: id is its "optid", name what the lists show. */
public class GenresItem implements Parcelable {
	public String id;
	public String name;

	public GenresItem() {
	}

	public GenresItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Reads stored selections, a JSON array of {"opid", "name"}. Entries read before a malformed
	 * one are kept.
	 */
	public static ArrayList<GenresItem> parseList(String json) {
		// The list exists before parsing starts, so a failure still returns what was collected and
		// never null.
		ArrayList<GenresItem> items = new ArrayList<GenresItem>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// getString throws when a key is missing, and the catch then ends the loop at that
				// entry.
				items.add(new GenresItem(obj.getString("opid"), obj.getString("name")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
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

	public static final Parcelable.Creator<GenresItem> CREATOR = new Parcelable.Creator<GenresItem>() {
		@Override
		public GenresItem createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, so the first string read becomes id, matching
			// the write order.
			return new GenresItem(in.readString(), in.readString());
		}

		@Override
		public GenresItem[] newArray(int size) {
			return new GenresItem[size];
		}
	};
}
