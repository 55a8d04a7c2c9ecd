package com.lorbeno.uluc.enterprise.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An organisation picked on the web page (onClickORG), parsed by Gson and returned as the
 * Parcelable extra "org".
 */
public class CompayBean implements Parcelable {

    private String id;
    private String name;

    public CompayBean() {
    }

    protected CompayBean(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompayBean> CREATOR = new Creator<CompayBean>() {
        @Override
        public CompayBean createFromParcel(Parcel in) {
            return new CompayBean(in);
        }

        @Override
        public CompayBean[] newArray(int size) {
            return new CompayBean[size];
        }
    };
}
