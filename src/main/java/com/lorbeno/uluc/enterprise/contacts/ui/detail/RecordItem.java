/*
 * Holds one note record and makes it Parcelable so it can travel as an Intent extra, which is how
 * RecordAddActivity receives "recordItem". writeToParcel and the Parcel constructor must handle
 * the fields in the same order (note, creatTime, relationId, updateTime, id), or the values will
 * be read into the wrong fields.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordItem implements Parcelable {
    public String note;
    public long creatTime;
    public String relationId;
    public String updateTime;
    public String id;

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.note);
        dest.writeLong(this.creatTime);
        dest.writeString(this.relationId);
        dest.writeString(this.updateTime);
        dest.writeString(this.id);
    }

    public RecordItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected RecordItem(Parcel in) {
        this.note = in.readString();
        this.creatTime = in.readLong();
        this.relationId = in.readString();
        this.updateTime = in.readString();
        this.id = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, for
     * example in getParcelableExtra.
     */
    public static final Parcelable.Creator<RecordItem> CREATOR = new Parcelable.Creator<RecordItem>() {
        @Override
        public RecordItem createFromParcel(Parcel source) {
            return new RecordItem(source);
        }

        @Override
        public RecordItem[] newArray(int size) {
            return new RecordItem[size];
        }
    };
}
