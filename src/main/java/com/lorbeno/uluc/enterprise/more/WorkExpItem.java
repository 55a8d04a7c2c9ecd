/*
 * Holds one work-experience record and makes it Parcelable so it can be passed between Android
 * components. writeToParcel writes every field in a fixed order, and the Parcel constructor reads
 * them back in that same order. CREATOR is how the framework rebuilds instances and arrays. All
 * times are longs except updateTime, which is a String.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkExpItem implements Parcelable {
    public String companyType;
    public long createTime;
    public String companyName;
    public long startTime;
    public String updateTime;
    public String id;
    public long endTime;
    public String jobContent;
    public String jobType;
    public String userId;
    public String jobPosition;

    public WorkExpItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyType);
        dest.writeLong(this.createTime);
        dest.writeString(this.companyName);
        dest.writeLong(this.startTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.id);
        dest.writeLong(this.endTime);
        dest.writeString(this.jobContent);
        dest.writeString(this.jobType);
        dest.writeString(this.userId);
        dest.writeString(this.jobPosition);
    }

    protected WorkExpItem(Parcel in) {
        this.companyType = in.readString();
        this.createTime = in.readLong();
        this.companyName = in.readString();
        this.startTime = in.readLong();
        this.updateTime = in.readString();
        this.id = in.readString();
        this.endTime = in.readLong();
        this.jobContent = in.readString();
        this.jobType = in.readString();
        this.userId = in.readString();
        this.jobPosition = in.readString();
    }

    /**
     * Parcelable looks for a public static field named CREATOR to rebuild instances, so this field
     * and its name must stay as they are.
     */
    public static final Parcelable.Creator<WorkExpItem> CREATOR = new Parcelable.Creator<WorkExpItem>() {
        @Override
        public WorkExpItem createFromParcel(Parcel source) {
            return new WorkExpItem(source);
        }

        @Override
        public WorkExpItem[] newArray(int size) {
            return new WorkExpItem[size];
        }
    };
}
