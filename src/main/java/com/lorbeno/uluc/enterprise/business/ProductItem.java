/*
 * Holds one product record as public fields and flattens it into an Android Parcel so it can
 * travel in Intents or Bundles; the nested ImgsEntity does the same for each image entry in the
 * imgs list. writeToParcel and the Parcel constructor must write and read the fields in exactly
 * the same sequence, and that sequence is not the declaration order: imgs follows note, and
 * matched sits between orgId and state. CREATOR is the entry point Android uses to rebuild single
 * instances and arrays from a Parcel.
 */
package com.lorbeno.uluc.enterprise.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductItem implements Parcelable {

    public int number;
    public String note;
    public String industryId;
    public long createTime;
    public String name;
    public String typeId;
    public String model;
    public String updateTime;
    public String id;
    public String userId;
    public String industryName;
    public String typeName;
    public String hfcode;
    public String price;
    public String describtion;
    public String moneyType;
    public String image;
    public String orgName;
    public String orgId;
    public boolean matched;
    public String state;
    public String unit;
    public String contact;
    public String contactPhone;
    /**
     * Parcelled right after note rather than at its declaration position; a null list goes out as
     * a null marker and comes back as null, not as an empty list.
     */
    public List<ImgsEntity> imgs;


    /**
     * No-arg constructor for filling an instance field by field; the Parcel constructor below is
     * the path Android takes when unparcelling.
     */
    public ProductItem() {
    }


    /**
     * Image entry of a product, parcelled as four strings in the order picturePath, note,
     * productId, id, and rebuilt through its own CREATOR when the outer class reads imgs.
     */
    public static class ImgsEntity implements Parcelable {

        public String picturePath;
        public String note;
        public String productId;
        public String id;

        public ImgsEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picturePath);
            dest.writeString(this.note);
            dest.writeString(this.productId);
            dest.writeString(this.id);
        }

        protected ImgsEntity(Parcel in) {
            this.picturePath = in.readString();
            this.note = in.readString();
            this.productId = in.readString();
            this.id = in.readString();
        }

        public static final Creator<ImgsEntity> CREATOR = new Creator<ImgsEntity>() {
            @Override
            public ImgsEntity createFromParcel(Parcel source) {
                return new ImgsEntity(source);
            }

            @Override
            public ImgsEntity[] newArray(int size) {
                return new ImgsEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: adding, removing or moving one without the
        // matching change in the Parcel constructor shifts every later read onto the wrong field.
        dest.writeInt(this.number);
        dest.writeString(this.note);
        dest.writeTypedList(this.imgs);
        dest.writeString(this.industryId);
        dest.writeLong(this.createTime);
        dest.writeString(this.name);
        dest.writeString(this.typeId);
        dest.writeString(this.model);
        dest.writeString(this.updateTime);
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.industryName);
        dest.writeString(this.typeName);
        dest.writeString(this.hfcode);
        dest.writeString(this.price);
        dest.writeString(this.describtion);
        dest.writeString(this.moneyType);
        dest.writeString(this.image);
        dest.writeString(this.orgName);
        dest.writeString(this.orgId);
        // matched is stored as a single byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.matched ? (byte) 1 : (byte) 0);
        dest.writeString(this.state);
        dest.writeString(this.unit);
        dest.writeString(this.contact);
        dest.writeString(this.contactPhone);
    }

    protected ProductItem(Parcel in) {
        this.number = in.readInt();
        this.note = in.readString();
        // Rebuilds each element with ImgsEntity.CREATOR; it must stay third to line up with
        // writeTypedList in writeToParcel.
        this.imgs = in.createTypedArrayList(ImgsEntity.CREATOR);
        this.industryId = in.readString();
        this.createTime = in.readLong();
        this.name = in.readString();
        this.typeId = in.readString();
        this.model = in.readString();
        this.updateTime = in.readString();
        this.id = in.readString();
        this.userId = in.readString();
        this.industryName = in.readString();
        this.typeName = in.readString();
        this.hfcode = in.readString();
        this.price = in.readString();
        this.describtion = in.readString();
        this.moneyType = in.readString();
        this.image = in.readString();
        this.orgName = in.readString();
        this.orgId = in.readString();
        this.matched = in.readByte() != 0;
        this.state = in.readString();
        this.unit = in.readString();
        this.contact = in.readString();
        this.contactPhone = in.readString();
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel source) {
            return new ProductItem(source);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };
}
