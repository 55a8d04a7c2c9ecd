/*
 * Card record that is filled either from JSON or from an Android Parcel, and that carries a list
 * of nested detail records with their own contact fields. Several fields accept a second JSON key
 * through @SerializedName. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order and with the same types, because a Parcel is read back by position. compareTo
 * orders cards by the first letter of initial. As a side effect, it rewrites initial on both
 * compared cards to one uppercase letter or '#'.
 */
package com.lorbeno.uluc.enterprise.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardEntity implements Parcelable, Comparable<CardEntity> {

    public String id;
    public String avatar;
    public String initial;
    public String cardBgImg;
    public String cardStyle;
    public String userId;
    public String organizationId;
    public String authStatus;
    public String qrCode;
    public long createTime;
    public long updateTime;
    /**
     * Written with writeTypedList and read with createTypedArrayList, so each element goes through
     * HfCardDetailsListBean's own parcel methods.
     */
    public List<HfCardDetailsListBean> hfCardDetails;
    /**
     * Gson fills this field from either the "organizationLogo" key or the "logoPath" key. The
     * other three annotated fields work the same way with their own pair of keys.
     */
    @SerializedName(value = "organizationLogo", alternate = "logoPath")
    public String organizationLogo;
    public String jobPosition;
    public String personAvatar;
    public String username;
    @SerializedName(value = "organizationDescription", alternate = "industryName")
    public String organizationDescription;
    @SerializedName(value = "cardType", alternate = "orgType")
    public String cardType;
    public String cardLevel;
    @SerializedName(value = "orgName", alternate = "organizationName")
    public String orgName;
    public String fontColor;
    public String backgroundImageUrl;
    public String fontStyle;
    public String name;
    public String cardId;
    /**
     * Sent through the Parcel as a byte, 1 for true and 0 for false. Any nonzero byte reads back
     * as true.
     */
    public boolean showBack = false;

    public CardEntity() {

    }


    /**
     * Detail record nested in a card. It parcels its thirteen strings in declaration order, so a
     * new field must be added at the same position in both writeToParcel and the Parcel
     * constructor.
     */
    public static class HfCardDetailsListBean implements Parcelable {

        public static final Creator<HfCardDetailsListBean> CREATOR = new Creator<HfCardDetailsListBean>() {
            @Override
            public HfCardDetailsListBean createFromParcel(Parcel parcel) {
                return new HfCardDetailsListBean(parcel);
            }

            @Override
            public HfCardDetailsListBean[] newArray(int i) {
                return new HfCardDetailsListBean[i];
            }
        };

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

        public HfCardDetailsListBean() {
        }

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

    public static final Creator<CardEntity> CREATOR = new Creator<CardEntity>() {
        @Override
        public CardEntity createFromParcel(Parcel parcel) {
            return new CardEntity(parcel);
        }

        @Override
        public CardEntity[] newArray(int i) {
            return new CardEntity[i];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them, which is not declaration order.
     * initial, jobPosition, name and cardId come last, and showBack sits between cardLevel and
     * orgName.
     */
    protected CardEntity(Parcel parcel) {
        this.id = parcel.readString();
        this.avatar = parcel.readString();
        this.cardBgImg = parcel.readString();
        this.cardStyle = parcel.readString();
        this.userId = parcel.readString();
        this.organizationId = parcel.readString();
        this.authStatus = parcel.readString();
        this.qrCode = parcel.readString();
        this.createTime = parcel.readLong();
        this.updateTime = parcel.readLong();
        this.hfCardDetails = parcel.createTypedArrayList(HfCardDetailsListBean.CREATOR);
        this.organizationLogo = parcel.readString();
        this.personAvatar = parcel.readString();
        this.username = parcel.readString();
        this.organizationDescription = parcel.readString();
        this.cardType = parcel.readString();
        this.cardLevel = parcel.readString();
        this.showBack = parcel.readByte() != 0;
        this.orgName = parcel.readString();
        this.fontColor = parcel.readString();
        this.backgroundImageUrl = parcel.readString();
        this.fontStyle = parcel.readString();
        this.initial = parcel.readString();
        this.jobPosition = parcel.readString();
        this.name = parcel.readString();
        this.cardId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same point in the Parcel constructor; otherwise every
     * later field is read from the wrong slot.
     */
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
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeTypedList(this.hfCardDetails);
        dest.writeString(this.organizationLogo);
        dest.writeString(this.personAvatar);
        dest.writeString(this.username);
        dest.writeString(this.organizationDescription);
        dest.writeString(this.cardType);
        dest.writeString(this.cardLevel);
        dest.writeByte(this.showBack ? (byte) 1 : (byte) 0);
        dest.writeString(this.orgName);
        dest.writeString(this.fontColor);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.fontStyle);
        dest.writeString(this.initial);
        dest.writeString(this.jobPosition);
        dest.writeString(this.name);
        dest.writeString(this.cardId);
    }

    /**
     * Returns this card's first-letter rank minus that of o. Letters A–Z rank 0–25 regardless of
     * case, and anything else ranks 26, so it sorts after every letter. For example, "bob" against
     * "Alice" gives 1 - 0 = 1, and "#x" against "Zed" gives 26 - 25 = 1. A null or empty initial
     * throws inside the try, is caught, and the pair compares as equal.
     */
    @Override
    public int compareTo(CardEntity o) {
        try {
            final int PY1 = checkLetter(initial.charAt(0));
            final int PY2 = checkLetter(o.initial.charAt(0));

            // Both ranks are taken before initial is rewritten. The rewritten first character has
            // the same rank, so later comparisons in the same sort agree: "bob" becomes "B", and
            // "9x" becomes "#".
            this.initial = String.valueOf(getLetter(this.initial.charAt(0)));
            o.initial = String.valueOf(getLetter(o.initial.charAt(0)));

            return PY1 - PY2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Maps a character to its sort rank: 'c' or 'C' gives 'C' - 'A' = 2. Digits, punctuation and
     * non-ASCII characters such as CJK ideographs all give 26.
     */
    private int checkLetter(char initial) {
        if (isLetter(initial)) {
            initial = Character.toUpperCase(initial);
            //upper case letter just must go first...
            return (initial - 'A');
        } else {
            return 26;
        }
    }

    /**
     * Uses the same test as checkLetter but returns the display character: the uppercase letter,
     * or '#'.
     */
    private char getLetter(char initial) {
        if (isLetter(initial)) {
            initial = Character.toUpperCase(initial);
            //upper case letter just must go first...
            return initial;
        } else {
            return '#';
        }
    }

    /**
     * Accepts only the 52 ASCII letters, so accented or other-script letters return false, unlike
     * Character.isLetter.
     */
    public boolean isLetter(int letter) {
        return ('A' <= letter && letter <= 'Z') || ('a' <= letter && letter <= 'z');
    }
}
