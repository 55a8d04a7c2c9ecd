package com.lorbeno.uluc.enterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.login.bean.UserInfo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.moments.bean.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in session and the app's small caches, in the app's shared preferences.
 */
public final class SPUtil {

    private static final String FILE = "uluc_enterprise";
    private static final String TOKEN = "token";
    private static final String USER_ID = "userId";
    private static final String USER_INFO = "userInfo";
    private static final String USERNAME = "username";
    private static final String IM_PASSWORD = "imPassword";
    private static final String SERVER_URL = "serverUrl";

    /** The local backend on this machine (stubs/backend/server.py). */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8360/";

    private SPUtil() {
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    public static void saveToken(String token) {
        put(TOKEN, token);
    }

    public static String getToken() {
        return get(TOKEN);
    }

    public static void saveUserID(String userId) {
        put(USER_ID, userId);
    }

    public static String getUserID() {
        return get(USER_ID);
    }

    // ---- backend address

    /**
     * The backend base URL, always ending with '/'. The default also serves before the
     * application object exists.
     */
    public static String getServerUrl() {
        String url = App.getInstance() == null ? "" : get(SERVER_URL);
        if (url == null || url.trim().isEmpty()) {
            return DEFAULT_SERVER_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Keeps the backend base URL; null or empty goes back to the default. The IM server (pref
     * "imserver" that XmppConnection reads) is taken to run on the same host.
     */
    public static void saveServerUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            prefs().edit().remove(SERVER_URL).apply();
            return;
        }
        url = url.trim();
        put(SERVER_URL, url.endsWith("/") ? url : url + "/");
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("imserver", Uri.parse(url).getHost()).apply();
    }

    // ---- session

    /**
     * Keeps a signed-in session: the token ("Bearer ..."), the user id, the server's userInfo
     * object, the name used to sign in and the IM password.
     */
    public static void saveSession(String token, String userId, JSONObject userInfo, String username,
                                   String imPassword) {
        prefs().edit()
                .putString(TOKEN, token == null ? "" : token)
                .putString(USER_ID, userId == null ? "" : userId)
                .putString(USER_INFO, userInfo == null ? "" : userInfo.toString())
                .putString(USERNAME, username == null ? "" : username)
                .putString(IM_PASSWORD, imPassword == null ? "" : imPassword)
                .apply();
    }

    /** Replaces the kept user info, e.g. after the server sent a fresh copy. */
    public static void saveUserInfo(JSONObject userInfo) {
        put(USER_INFO, userInfo == null ? "" : userInfo.toString());
    }

    /** Forgets the signed-in session; the server URL and caches stay. */
    public static void clearSession() {
        prefs().edit()
                .remove(TOKEN)
                .remove(USER_ID)
                .remove(USER_INFO)
                .remove(USERNAME)
                .remove(IM_PASSWORD)
                .apply();
    }

    /** True when a token is kept. */
    public static boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    /**
     * The signed-in user; never null: without a session every field is "".
     */
    public static UserInfo getUserInfo() {
        String json = get(USER_INFO);
        if (json.isEmpty()) {
            return new UserInfo();
        }
        try {
            return UserInfo.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return new UserInfo();
        }
    }

    /** The user's login name: userInfo.username, else the name used to sign in, else the name. */
    public static String getUsername() {
        UserInfo info = getUserInfo();
        if (!info.getUsername().isEmpty()) {
            return info.getUsername();
        }
        String username = get(USERNAME);
        return username.isEmpty() ? info.getName() : username;
    }

    public static String getMobile() {
        return getUserInfo().getMobile();
    }

    public static String getImPassword() {
        return get(IM_PASSWORD);
    }

    // ---- caches of the last answers, shown before the next one arrives

    public static void saveMoments(String moments) {
        put("moments", moments);
    }

    public static String getMoments() {
        return get("moments");
    }

    public static void saveChannel(String channels) {
        put("channel", channels);
    }

    public static String getChannel() {
        return get("channel");
    }

    public static void saveBanner(String banners) {
        put("banner", banners);
    }

    public static String getBannerData() {
        return get("banner");
    }

    public static void saveCardsBean(String cards) {
        put("cards", cards);
    }

    public static String getCards() {
        return get("cards");
    }

    /**
     * The signed-in user's own card among the kept cards (the one with cardId, or the first), or
     * null when none is kept.
     */
    public static PeopleEntity getMyVcard(String cardId) {
        String cards = getCards();
        if (TextUtils.isEmpty(cards)) {
            return null;
        }
        List<CardEntity> list = JsonUtil.parseArray(cards, CardEntity.class);
        for (CardEntity card : list) {
            if (getUserID().equals(card.userId) && (cardId == null || cardId.equals(card.id))) {
                try {
                    return PeopleEntity.parseJsonFromVcard(card);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static void saveMomentInfo(User user) {
        put("momentInfo_" + user.getId(), new Gson().toJson(user));
    }

    /** The moments header of userId (cover image, name); a blank one when none is kept yet. */
    public static User getMomentInfo(String userId) {
        String json = get("momentInfo_" + userId);
        return TextUtils.isEmpty(json) ? new User(userId, "", "") : new Gson().fromJson(json, User.class);
    }

    /** Marks that userId has chosen their interest tags. */
    public static void saveUserTag(String userId) {
        put("userTag", userId);
    }

    public static void saveUserPrivatePsd(String password) {
        put("privatePsd", password);
    }

    public static void saveUUId(String uuid) {
        put("uuid", uuid);
    }

    public static String getUUID() {
        return get("uuid");
    }
}
