/*
 * Holds the friend list in a static in-memory list, backed by a JSON array string in the
 * friend_store preferences. save_Personnel_Friends replaces both from a server response,
 * deleteFriend removes one entry and rewrites the stored array, and getFriends returns a copy. On
 * first use, ensureLoaded reads the stored array into memory. Every friend that is read or saved
 * is also put into PeopleEntityQuery, and both writing methods end with a change notification on
 * FriendContract.CONTENT_URI, which makes ReadFriendContactTask's loader reload. The list and the
 * loaded flag are guarded by synchronizing on friends.
 */
package com.lorbeno.uluc.enterprise.contacts.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.contacts.contract.FriendContract;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the friend list from getFriendsUsers on the device (memory + preferences), makes every
 * friend known to PeopleEntityQuery and notifies FriendContract.CONTENT_URI so open friend
 * lists reload.
 */
public class Save2MutliProvider {

    private static final String TAG = "Save2MutliProvider";
    private static final String PREFS = "friend_store";
    private static final String KEY_FRIENDS = "friends";

    /**
     * Also the lock for loaded. Once loaded is true, the list reflects the store or a newer save,
     * and ensureLoaded will not read preferences on top of it.
     */
    private static final List<PeopleEntity> friends = new ArrayList<>();
    private static boolean loaded;

    /**
     * Replaces the kept friends with data.list (also accepted: rows, friends, or data itself
     * being the array). Null data is ignored.
     */
    public static void save_Personnel_Friends(JSONObject data) {
        if (data == null) {
            return;
        }
        // The first key present wins, in the order list, rows, friends; e.g. a response with both
        // rows and friends uses rows.
        JSONArray array = data.optJSONArray("list");
        if (array == null) array = data.optJSONArray("rows");
        if (array == null) array = data.optJSONArray("friends");
        if (array == null) {
            Log.i(TAG, "no friend list in " + data);
            return;
        }
        List<PeopleEntity> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PeopleEntity people = PeopleEntity.parseJsonFromVcardGroup(item);
                // Entries without subuser_id are left out of memory and lookups; the raw array
                // persisted below still holds them, and ensureLoaded filters them out again on
                // read.
                if (!TextUtils.isEmpty(people.subuser_id)) {
                    list.add(people);
                }
            }
        }
        // Setting loaded here stops a later ensureLoaded from adding the older stored friends on
        // top of this list.
        synchronized (friends) {
            loaded = true;
            friends.clear();
            friends.addAll(list);
        }
        for (PeopleEntity people : list) {
            PeopleEntityQuery.getInstance().save(people);
        }
        // The raw server array is stored, not one rebuilt from the parsed entities, so the stored
        // text keeps every field of the response items.
        persist(array);
        notifyChanged();
    }

    /**
     * Drops one friend from the kept list (after it was deleted on the server).
     */
    public static void deleteFriend(PeopleEntity people) {
        if (people == null) {
            return;
        }
        // Loading first stops a delete that comes before any read from rewriting the store from an
        // empty list.
        ensureLoaded();
        JSONArray kept = new JSONArray();
        synchronized (friends) {
            // Removal relies on PeopleEntity equality with the kept entry.
            friends.remove(people);
            for (PeopleEntity friend : friends) {
                // The stored array is rebuilt from the card_info JSON text of each remaining
                // friend.
                kept.put(friend.card_info == null ? new JSONObject() : toJson(friend));
            }
        }
        persist(kept);
        notifyChanged();
    }

    /**
     * A copy of the kept friends; read from the preferences the first time.
     */
    static List<PeopleEntity> getFriends() {
        ensureLoaded();
        synchronized (friends) {
            return new ArrayList<>(friends);
        }
    }

    private static JSONObject toJson(PeopleEntity friend) {
        try {
            // card_info text that is not a JSON object yields an empty object instead of failing
            // the whole rewrite.
            return new JSONObject(friend.card_info);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void ensureLoaded() {
        synchronized (friends) {
            if (loaded) {
                return;
            }
            // loaded is set before reading, so a missing store or a parse failure is not retried
            // on every call.
            loaded = true;
            SharedPreferences sp = prefs();
            if (sp == null) {
                return;
            }
            try {
                // A missing key reads as an empty array.
                JSONArray array = new JSONArray(sp.getString(KEY_FRIENDS, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        PeopleEntity people = PeopleEntity.parseJsonFromVcardGroup(item);
                        if (!TextUtils.isEmpty(people.subuser_id)) {
                            friends.add(people);
                            PeopleEntityQuery.getInstance().save(people);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "read kept friends: " + e.getMessage());
            }
        }
    }

    private static void persist(JSONArray array) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply() writes asynchronously; the in-memory list is already updated, so readers in
            // this process see the change first.
            sp.edit().putString(KEY_FRIENDS, array.toString()).apply();
        }
    }

    private static SharedPreferences prefs() {
        App app = App.getInstance();
        // When App.getInstance() is null this returns null, and persist and ensureLoaded then skip
        // the store.
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void notifyChanged() {
        App app = App.getInstance();
        if (app != null) {
            app.getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
        }
    }
}
