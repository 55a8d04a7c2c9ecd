/*
 * Carries a card record, with its list of per-side detail entries, between Android components
 * inside a Parcel. writeToParcel and the Parcel constructor are paired: each field is written and
 * read in the same order. The nested HfCardDetailsListBean list is written with writeTypedList and
 * rebuilt through that class's CREATOR. Adding or moving a field means changing both methods at
 * the same position; otherwise every later field reads the wrong bytes.
 */
package com.lorbeno.uluc.enterprise.more.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VipPowerEntity implements Parcelable {

    public String id;
    public String avatar;
    public String cardBgImg;
    public String cardStyle;
    public String userId;
    public String organizationId;
    public String authStatus;
    public String qrCode;
    public long createTime;
    public long updateTime;
    public String organizationLogo;
    public String personAvatar;
    public String username;
    public String organizationDescription;
    public String cardType;
    public String cardLevel;
    public List<HfCardDetailsListBean> hfCardDetails;

    /**
     * One detail entry of the card, all strings, parcelled in one fixed order by writeToParcel and
     * its Parcel constructor.
     */
    public static class HfCardDetailsListBean implements Parcelable {
        public String id;
        public String cardId;
        public String cardSide;
        public String name;
        public String jobPosition;
        public String companyName;
        public String phoneNumber;
        public String language;
        public String address;
        public String email;
        public String landline;
        public String fax;
        public String companyWebsite;

        /**
         * The outer constructor's createTypedArrayList uses this to rebuild each list element;
         * newArray only allocates an empty array of the requested size.
         */
        public final static Creator<HfCardDetailsListBean> CREATOR = new Creator<HfCardDetailsListBean>() {
            public HfCardDetailsListBean createFromParcel(Parcel source) {
                return new HfCardDetailsListBean(source);
            }

            public HfCardDetailsListBean[] newArray(int size) {
                return new HfCardDetailsListBean[size];
            }
        };

        /**
         * Zero because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.cardId);
            dest.writeString(this.cardSide);
            dest.writeString(this.name);
            dest.writeString(this.jobPosition);
            dest.writeString(this.companyName);
            dest.writeString(this.phoneNumber);
            dest.writeString(this.language);
            dest.writeString(this.address);
            dest.writeString(this.email);
            dest.writeString(this.landline);
            dest.writeString(this.fax);
            dest.writeString(this.companyWebsite);
        }

        public HfCardDetailsListBean() {
        }

        /**
         * Reads the thirteen strings in exactly the order writeToParcel wrote them; a null string
         * comes back as null.
         */
        protected HfCardDetailsListBean(Parcel in) {
            this.id = in.readString();
            this.cardId = in.readString();
            this.cardSide = in.readString();
            this.name = in.readString();
            this.jobPosition = in.readString();
            this.companyName = in.readString();
            this.phoneNumber = in.readString();
            this.language = in.readString();
            this.address = in.readString();
            this.email = in.readString();
            this.landline = in.readString();
            this.fax = in.readString();
            this.companyWebsite = in.readString();
        }
    }




    /**
     * Entry point the framework uses to rebuild an entity from a Parcel through the protected
     * constructor.
     */
    public final static Creator<VipPowerEntity> CREATOR = new Creator<VipPowerEntity>() {
        public VipPowerEntity createFromParcel(Parcel source) {
            return new VipPowerEntity(source);
        }

        public VipPowerEntity[] newArray(int size) {
            return new VipPowerEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.cardBgImg);
        dest.writeString(this.cardStyle);
        dest.writeString(this.userId);
        dest.writeString(this.organizationId);
        dest.writeString(this.authStatus);
        dest.writeString(this.qrCode);
        // The two timestamps are written as longs at this point, matching the two readLong calls
        // in the constructor.
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        // The detail list is written between updateTime and organizationLogo, not where it is
        // declared, and the constructor reads it at the same spot. A null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.hfCardDetails);
        dest.writeString(this.organizationLogo);
        dest.writeString(this.personAvatar);
        dest.writeString(this.username);
        dest.writeString(this.organizationDescription);
        dest.writeString(this.cardType);
        dest.writeString(this.cardLevel);
    }

    public VipPowerEntity() {
    }

    /**
     * Mirrors writeToParcel step for step, so a Parcel written in any other order would fill the
     * fields with mismatched values.
     */
    protected VipPowerEntity(Parcel in) {
        this.id = in.readString();
        this.avatar = in.readString();
        this.cardBgImg = in.readString();
        this.cardStyle = in.readString();
        this.userId = in.readString();
        this.organizationId = in.readString();
        this.authStatus = in.readString();
        this.qrCode = in.readString();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.hfCardDetails = in.createTypedArrayList(HfCardDetailsListBean.CREATOR);
        this.organizationLogo = in.readString();
        this.personAvatar = in.readString();
        this.username = in.readString();
        this.organizationDescription = in.readString();
        this.cardType = in.readString();
        this.cardLevel = in.readString();
    }
}
