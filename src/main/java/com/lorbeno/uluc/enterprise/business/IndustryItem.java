/*
 * Parcelable holder for one industry entry with four string fields; IndustryActivity returns it as
 * an Intent extra when an industry is chosen. writeToParcel and the Parcel constructor must handle
 * the fields in the same order (pcode, hforder, name, hfcode), or values would land in the wrong
 * fields.
 */
package com.lorbeno.uluc.enterprise.business;

import android.os.Parcel;
import android.os.Parcelable;

public class IndustryItem implements Parcelable {
    public String pcode;
    public String hforder;
    public String name;
    public String hfcode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pcode);
        dest.writeString(this.hforder);
        dest.writeString(this.name);
        dest.writeString(this.hfcode);
    }

    public IndustryItem() {
    }

    protected IndustryItem(Parcel in) {
        this.pcode = in.readString();
        this.hforder = in.readString();
        this.name = in.readString();
        this.hfcode = in.readString();
    }

    /**
     * CREATOR lets Android rebuild single items through the protected Parcel constructor and
     * create typed arrays of them.
     */
    public static final Parcelable.Creator<IndustryItem> CREATOR = new Parcelable.Creator<IndustryItem>() {
        @Override
        public IndustryItem createFromParcel(Parcel source) {
            return new IndustryItem(source);
        }

        @Override
        public IndustryItem[] newArray(int size) {
            return new IndustryItem[size];
        }
    };
}
