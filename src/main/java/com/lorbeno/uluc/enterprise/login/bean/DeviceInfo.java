/*
 * Carries a device's identity and status, either filled from the local device or received as a
 * whole between Android components. getInfos sets only the three snake_case fields from
 * UpgrdeInfo. writeToParcel and the Parcel constructor move all twelve fields in one fixed order,
 * while toString shows only the snake_case three.
 */
package com.lorbeno.uluc.enterprise.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorbeno.uluc.enterprise.UpgrdeInfo;

import java.io.Serializable;

import org.json.JSONException;

public class DeviceInfo implements Serializable, Parcelable {

    public String device_id;
    public String device_type;
    public String device_name;
    public String deviceId;
    public String deviceToken;
    public String deviceName;
    public String deviceType;

    public String id;
    public long updateTime;
    public int status; //设备状态,0:正常;1:未被允许使用;2:已注销
    public String locked;
    public String userId;


    /**
     * Named values for status, which travels through a Parcel as a plain int.
     */
    public static final int NORMAL = 0;
    public static final int PENDING = 1;
    public static final int DESTROYED = 2;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "device_id='" + device_id + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_name='" + device_name + '\'' +
                '}';
    }

    /**
     * The camelCase fields stay null and status stays 0, equal to NORMAL. Callers must handle the
     * declared JSONException.
     */
    public static DeviceInfo getInfos() throws JSONException {
        DeviceInfo deviceInfo=new DeviceInfo();
        deviceInfo.device_id = UpgrdeInfo.getUUID();
        deviceInfo.device_type = UpgrdeInfo.getVendor();
        deviceInfo.device_name = UpgrdeInfo.getDeviceName();

        return deviceInfo;
    }

    /**
     * Leaves every string null and both numbers at zero.
     */
    public DeviceInfo() {
    }

    @Override
    public int describeContents() {
        // Returns 0 to report that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor read for read. Moving one line on only one
        // side shifts every later value into the wrong field, or mixes the int and long reads.
        dest.writeString(this.device_id);
        dest.writeString(this.device_name);
        dest.writeString(this.device_type);
        dest.writeInt(this.status);
        dest.writeString(this.deviceType);
        dest.writeLong(this.updateTime);
        dest.writeString(this.id);
        dest.writeString(this.locked);
        dest.writeString(this.userId);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceToken);
        dest.writeString(this.deviceName);

    }

    /**
     * Reached through CREATOR and reads fields in exactly the order writeToParcel wrote them.
     */
    protected DeviceInfo(Parcel in) {
        this.device_id = in.readString();
        this.device_name = in.readString();
        this.device_type = in.readString();
        this.status = in.readInt();
        this.deviceType = in.readString();
        this.updateTime = in.readLong();
        this.id = in.readString();
        this.locked = in.readString();
        this.userId = in.readString();
        this.deviceId = in.readString();
        this.deviceToken = in.readString();
        this.deviceName = in.readString();

    }

    /**
     * Android uses this to rebuild DeviceInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
