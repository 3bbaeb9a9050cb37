/*
 * Holds a collection's ID and name as two strings and lets Android pass them between components as
 * a Parcelable; CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * strings back in the order writeToParcel wrote them.
 */
package com.calvolin.globalstruct;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionStruct implements Parcelable {
	
	public String m_strCollectionID;
	public String m_strCollectionName;
	
	public CollectionStruct() {
		m_strCollectionID = "";
		m_strCollectionName = "";
	}
	
	/**
	 * Must read in the same order writeToParcel writes, ID then name; changing the order on only
	 * one side would swap the two values.
	 */
	public CollectionStruct(Parcel P) {
		m_strCollectionID = P.readString();
		m_strCollectionName = P.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(m_strCollectionID);
		dest.writeString(m_strCollectionName);
	}
    public static final Parcelable.Creator<CollectionStruct> CREATOR = new Parcelable.Creator<CollectionStruct>() {
        @Override
        public CollectionStruct createFromParcel(Parcel in) {
        	return new CollectionStruct(in);
        }
 
        @Override
        public CollectionStruct[] newArray(int size) {
            return new CollectionStruct[size];
        }
    };

}
