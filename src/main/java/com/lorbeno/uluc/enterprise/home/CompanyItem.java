/*
 * Company entry returned by the search in CompanySearchActivity, made Parcelable so it can travel
 * back to the caller in an Intent extra. Its seven strings go through the Parcel in declaration
 * order.
 */
package com.lorbeno.uluc.enterprise.home;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyItem implements Parcelable {

    public String organizationId;
    public String organizationName;
    public String logoPath;
    public String joinType;
    public String joinId;
    public String userId;
    public String id;

    public CompanyItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field, because a Parcel is read
     * back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.organizationId);
        dest.writeString(this.organizationName);
        dest.writeString(this.logoPath);
        dest.writeString(this.joinType);
        dest.writeString(this.joinId);
        dest.writeString(this.userId);
        dest.writeString(this.id);
    }

    protected CompanyItem(Parcel in) {
        this.organizationId = in.readString();
        this.organizationName = in.readString();
        this.logoPath = in.readString();
        this.joinType = in.readString();
        this.joinId = in.readString();
        this.userId = in.readString();
        this.id = in.readString();
    }

    /**
     * The platform uses this to rebuild items from a Parcel, for example when the result Intent is
     * unpacked.
     */
    public static final Parcelable.Creator<CompanyItem> CREATOR = new Parcelable.Creator<CompanyItem>() {
        @Override
        public CompanyItem createFromParcel(Parcel source) {
            return new CompanyItem(source);
        }

        @Override
        public CompanyItem[] newArray(int size) {
            return new CompanyItem[size];
        }
    };
}
