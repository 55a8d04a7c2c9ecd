/*
 * Holds one logistics unit as received from the server in public fields, filled when the list
 * screens parse JSON. It is Parcelable so those screens can pass it to LogisticsDetailActivity in
 * a Bundle. writeToParcel and the Parcel constructor must walk the fields in the same order.
 */
package com.lorbeno.uluc.enterprise.business.logisticsmanage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流单位实体
 */
public class LogisticEntity implements Parcelable {
    public String readcount;
    public String address;
    public String organizationName;
    public String introduce;
    public String organizationLogo;
    public long updateTime;
    public String industry;
    public String serviceName;
    public String organizationId;
    public String senderId;
    public long createTime;
    public String serviceDescription;
    public String id;
    public String username;
    public String avatar;

    /**
     * Empty constructor; every String field stays null and both longs stay zero until they are
     * assigned.
     */
    public LogisticEntity() {
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in LogisticEntity(Parcel) exactly, because a
        // Parcel stores no field names. A new field has to be added at the same position in both
        // methods.
        dest.writeString(readcount);
        dest.writeString(address);
        dest.writeString(organizationName);
        dest.writeString(introduce);
        dest.writeString(organizationLogo);
        dest.writeLong(updateTime);
        dest.writeString(industry);
        dest.writeString(serviceName);
        dest.writeString(organizationId);
        dest.writeString(senderId);
        dest.writeLong(createTime);
        dest.writeString(serviceDescription);
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(avatar);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; the two longs sit at fixed
     * positions between the strings.
     */
    protected LogisticEntity(Parcel in) {
        readcount = in.readString();
        address = in.readString();
        organizationName = in.readString();
        introduce = in.readString();
        organizationLogo = in.readString();
        updateTime = in.readLong();
        industry = in.readString();
        serviceName = in.readString();
        organizationId = in.readString();
        senderId = in.readString();
        createTime = in.readLong();
        serviceDescription = in.readString();
        id = in.readString();
        username = in.readString();
        avatar = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so that getParcelableExtra can rebuild the entity on
     * the receiving screen.
     */
    public static final Creator<LogisticEntity> CREATOR = new Creator<LogisticEntity>() {
        @Override
        public LogisticEntity createFromParcel(Parcel in) {
            return new LogisticEntity(in);
        }

        @Override
        public LogisticEntity[] newArray(int size) {
            return new LogisticEntity[size];
        }
    };
}
