/*
 * Holds the signed-in user's profile as plain strings that can be read from the server's userInfo
 * JSON, written back to JSON and passed between components as a Parcelable. Fields start as "" and
 * are set only by fromJson or the Parcel constructor.
 */
package com.lorbeno.uluc.enterprise.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the login answer's userInfo gives it, kept by SPUtil.
 */
public class UserInfo implements Parcelable {

    /**
     * Defaults to "" so a user from the no-argument constructor or from null JSON has no null
     * fields.
     */
    private String id = "";
    private String name = "";
    private String username = "";
    private String mobile = "";
    private String avatar = "";
    private String email = "";
    private String jobPosition = "";
    private String organizationId = "";
    private String organizationName = "";

    public UserInfo() {
    }

    /** Reads the fields from the server's userInfo object; missing ones stay "". */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        if (json == null) {
            return info;
        }
        // optString gives "" for a missing key, keeping the field non-null.
        info.id = json.optString("id");
        info.name = json.optString("name");
        info.username = json.optString("username");
        info.mobile = json.optString("mobile");
        // A missing or empty "mobile" falls back to "phoneNumber"; toJson writes the number only
        // as "mobile", so fromJson(toJson()) still finds it.
        if (info.mobile.isEmpty()) {
            info.mobile = json.optString("phoneNumber");
        }
        info.avatar = json.optString("avatar");
        info.email = json.optString("email");
        info.jobPosition = json.optString("jobPosition");
        info.organizationId = json.optString("organizationId");
        info.organizationName = json.optString("organizationName");
        return info;
    }

    /**
     * Writes all nine fields under the keys fromJson reads first.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("username", username);
            json.put("mobile", mobile);
            json.put("avatar", avatar);
            json.put("email", email);
            json.put("jobPosition", jobPosition);
            json.put("organizationId", organizationId);
            json.put("organizationName", organizationName);
        } catch (JSONException ignored) {
            // put only fails for non-finite numbers
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a field added to one must
     * be added at the same place in the other, or every later field shifts.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        username = in.readString();
        mobile = in.readString();
        avatar = in.readString();
        email = in.readString();
        jobPosition = in.readString();
        organizationId = in.readString();
        organizationName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(avatar);
        dest.writeString(email);
        dest.writeString(jobPosition);
        dest.writeString(organizationId);
        dest.writeString(organizationName);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray serves typed arrays.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
