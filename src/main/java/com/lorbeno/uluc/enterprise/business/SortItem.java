/*
 * Category record parsed from the server list and passed between the category screens as a
 * Parcelable under the key "sortItem"; writeToParcel and the Parcel constructor share the order
 * createTime, name, id, userId, desc.
 */
package com.lorbeno.uluc.enterprise.business;

import android.os.Parcel;
import android.os.Parcelable;

public class SortItem implements Parcelable {

    public long createTime;
    public String name;
    public String id;
    public String userId;
    public String desc;

    public SortItem() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be mirrored in the Parcel constructor, or the later
        // fields are read from the wrong positions.
        dest.writeLong(this.createTime);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.desc);
    }

    protected SortItem(Parcel in) {
        this.createTime = in.readLong();
        this.name = in.readString();
        this.id = in.readString();
        this.userId = in.readString();
        this.desc = in.readString();
    }

    public static final Parcelable.Creator<SortItem> CREATOR = new Parcelable.Creator<SortItem>() {
        @Override
        public SortItem createFromParcel(Parcel source) {
            return new SortItem(source);
        }

        @Override
        public SortItem[] newArray(int size) {
            return new SortItem[size];
        }
    };
}
