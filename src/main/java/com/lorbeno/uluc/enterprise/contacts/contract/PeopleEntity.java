package com.lorbeno.uluc.enterprise.contacts.contract;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.home.CardEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of the contact screens: a friend, a friend / card-exchange request, a meeting member
 * or a card holder. Passed between screens as a Parcelable ("PeopleEntity", "mDetailEntity",
 * "AddNewFriendActicity", "invite_members").
 */
public class PeopleEntity implements Parcelable {

    /** Id of the person's account. */
    public String user_id;
    /** Id of the person as a contact; the key of chats, avatars and selections. */
    public String subuser_id;
    public String name;
    public String nickname;
    public String mobile;
    public String email;
    public String gender;
    public String icon_url;
    /**
     * Raw JSON of the person's card, or for a request the request's own JSON (with connectInfoId,
     * serviceType, fromUserId, toUserId, backPushStatus).
     */
    public String card_info = "";
    /** Request status (APPLY, PROCESS, EXPIRE, REFUSE, ...) or meeting status (INVITE, CONNECTED). */
    public String status;
    /** Creation time of the request in milliseconds. */
    public long created_at;
    public String invite_message;
    public String apply_id;
    public String companyName;
    public String companyid;
    public String deparment_id;
    public String deparment_name;
    /** Check state of list rows; not sent between screens. */
    public boolean isSelected;

    public PeopleEntity() {
    }

    protected PeopleEntity(Parcel in) {
        user_id = in.readString();
        subuser_id = in.readString();
        name = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        email = in.readString();
        gender = in.readString();
        icon_url = in.readString();
        card_info = in.readString();
        status = in.readString();
        created_at = in.readLong();
        invite_message = in.readString();
        apply_id = in.readString();
        companyName = in.readString();
        companyid = in.readString();
        deparment_id = in.readString();
        deparment_name = in.readString();
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(subuser_id);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(gender);
        dest.writeString(icon_url);
        dest.writeString(card_info);
        dest.writeString(status);
        dest.writeLong(created_at);
        dest.writeString(invite_message);
        dest.writeString(apply_id);
        dest.writeString(companyName);
        dest.writeString(companyid);
        dest.writeString(deparment_id);
        dest.writeString(deparment_name);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PeopleEntity> CREATOR = new Creator<PeopleEntity>() {
        @Override
        public PeopleEntity createFromParcel(Parcel in) {
            return new PeopleEntity(in);
        }

        @Override
        public PeopleEntity[] newArray(int size) {
            return new PeopleEntity[size];
        }
    };

    /**
     * Upper-case first letter of the display name, the section letter of the contact lists; '#'
     * when it does not start with a Latin letter.
     */
    public char getLetter() {
        String displayName = PeopleEntityQuery.getDisplayName(this);
        if (!TextUtils.isEmpty(displayName)) {
            char c = Character.toUpperCase(displayName.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c;
            }
        }
        return '#';
    }

    /**
     * Two entries are the same person when their non-empty subuser_id matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PeopleEntity)) return false;
        PeopleEntity other = (PeopleEntity) o;
        return !TextUtils.isEmpty(subuser_id) && subuser_id.equals(other.subuser_id);
    }

    @Override
    public int hashCode() {
        return subuser_id == null ? 0 : subuser_id.hashCode();
    }

    /**
     * A friend / card-exchange request, from the "ext" JSON of a notice (with connectInfoId,
     * serviceType and createTime copied in). The whole JSON is kept in card_info.
     */
    public static PeopleEntity parseJsonFromInvite(JSONObject ext) {
        PeopleEntity entity = new PeopleEntity();
        entity.card_info = ext.toString();
        entity.apply_id = text(ext, "connectInfoId", "id");
        entity.status = text(ext, "status");
        entity.created_at = ext.optLong("createTime");
        entity.user_id = text(ext, "userId");
        entity.subuser_id = entity.user_id;
        entity.name = text(ext, "username", "userName", "fromUserName", "name");
        entity.nickname = text(ext, "nickname");
        entity.icon_url = text(ext, "avatar", "fromAvatar", "userAvatar");
        entity.mobile = text(ext, "phoneNumber", "mobile");
        entity.invite_message = text(ext, "message", "remark", "applyMessage");
        entity.companyName = text(ext, "companyName", "organizationName");
        return entity;
    }

    /**
     * A user of the meeting member lookup (queryUsersNew data.list entry).
     */
    public static PeopleEntity parseJsonFromVcardGroup(JSONObject json) {
        PeopleEntity entity = new PeopleEntity();
        entity.user_id = text(json, "id", "userId");
        entity.subuser_id = entity.user_id;
        entity.name = text(json, "username", "realname", "name");
        entity.nickname = text(json, "nickname");
        entity.icon_url = text(json, "avatar", "personAvatar");
        entity.mobile = text(json, "phoneNumber", "mobile");
        entity.email = text(json, "email");
        entity.gender = text(json, "gender");
        entity.companyName = text(json, "organizationName", "companyName");
        entity.companyid = text(json, "organizationId", "companyId");
        entity.card_info = json.toString();
        return entity;
    }

    /**
     * The person of a card JSON (the own card kept in card_info); companyName comes from
     * companyName or organizationName.
     */
    public static PeopleEntity parseJsonFromVcardQrcode(JSONObject json) {
        if (json == null) {
            return null;
        }
        PeopleEntity entity = new PeopleEntity();
        entity.user_id = text(json, "userId", "id");
        entity.subuser_id = entity.user_id;
        entity.name = text(json, "username", "name");
        entity.icon_url = text(json, "avatar", "personAvatar");
        entity.mobile = text(json, "phoneNumber", "mobile");
        entity.email = text(json, "email");
        entity.companyName = text(json, "companyName", "organizationName", "orgName");
        entity.companyid = text(json, "organizationId");
        entity.card_info = json.toString();
        return entity;
    }

    /**
     * The holder of a card of the card list; the card itself is kept in card_info. Throws when the
     * card's JSON can't be read back.
     */
    public static PeopleEntity parseJsonFromVcard(CardEntity card) throws JSONException {
        PeopleEntity entity = new PeopleEntity();
        if (card == null) {
            return entity;
        }
        entity.user_id = card.userId;
        entity.subuser_id = card.userId;
        entity.name = !TextUtils.isEmpty(card.username) ? card.username : card.name;
        entity.icon_url = !TextUtils.isEmpty(card.personAvatar) ? card.personAvatar : card.avatar;
        entity.companyName = card.orgName;
        entity.companyid = card.organizationId;
        entity.card_info = new JSONObject(new Gson().toJson(card)).toString();
        return entity;
    }

    private static String text(JSONObject json, String... keys) {
        for (String key : keys) {
            if (!json.isNull(key)) {
                String value = json.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }
}
