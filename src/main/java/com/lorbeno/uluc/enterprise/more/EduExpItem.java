/*
 * Holds one education record and lets it travel in a Parcel, for example through Intent extras.
 * writeToParcel writes each field in a fixed order, and the Parcel constructor reads the fields
 * back in that same order. CREATOR is what the platform uses to rebuild instances and arrays.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Parcel;
import android.os.Parcelable;

public class EduExpItem implements Parcelable {
    public String education;
    public long createTime;
    public String startTime;
    public long updateTime;
    public String id;
    public String majorName;
    public String endTime;
    public String schoolName;
    public String experience;
    public String userId;

    /**
     * The fields start out null, or zero for the two longs. Parcel writes a null string and reads
     * it back as null, so a new instance still round-trips.
     */
    public EduExpItem() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. Swapping two
        // strings on one side would silently exchange their values.
        dest.writeString(this.education);
        dest.writeLong(this.createTime);
        dest.writeString(this.startTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.id);
        dest.writeString(this.majorName);
        dest.writeString(this.endTime);
        dest.writeString(this.schoolName);
        dest.writeString(this.experience);
        dest.writeString(this.userId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, both longs included.
     */
    protected EduExpItem(Parcel in) {
        this.education = in.readString();
        this.createTime = in.readLong();
        this.startTime = in.readString();
        this.updateTime = in.readLong();
        this.id = in.readString();
        this.majorName = in.readString();
        this.endTime = in.readString();
        this.schoolName = in.readString();
        this.experience = in.readString();
        this.userId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the item from a Parcel.
     */
    public static final Parcelable.Creator<EduExpItem> CREATOR = new Parcelable.Creator<EduExpItem>() {
        @Override
        public EduExpItem createFromParcel(Parcel source) {
            return new EduExpItem(source);
        }

        @Override
        public EduExpItem[] newArray(int size) {
            // Returns an array of the given size filled with nulls, which the framework fills in
            // afterwards.
            return new EduExpItem[size];
        }
    };
}
