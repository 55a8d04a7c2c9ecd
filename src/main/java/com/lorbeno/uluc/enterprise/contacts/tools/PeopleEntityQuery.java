package com.lorbeno.uluc.enterprise.contacts.tools;

import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookup of the locally known contacts by id, and their display name.
 */
public class PeopleEntityQuery {

    private static volatile PeopleEntityQuery instance;

    private final Map<String, PeopleEntity> peoples = new ConcurrentHashMap<>();

    private PeopleEntityQuery() {
    }

    public static PeopleEntityQuery getInstance() {
        if (instance == null) {
            synchronized (PeopleEntityQuery.class) {
                if (instance == null) {
                    instance = new PeopleEntityQuery();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps a contact for later lookups (by subuser_id, else user_id); for the savers of this
     * package.
     */
    void save(PeopleEntity people) {
        if (people == null) {
            return;
        }
        String id = !TextUtils.isEmpty(people.subuser_id) ? people.subuser_id : people.user_id;
        if (!TextUtils.isEmpty(id)) {
            peoples.put(id, people);
        }
    }

    /**
     * The local contact with this id, or null when there is none.
     */
    public PeopleEntity getByID(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return peoples.get(id);
    }

    /**
     * The local contacts of these ids, in the order of the ids; unknown ids are skipped.
     */
    public List<PeopleEntity> queryPeoplesyById(List<String> ids) {
        List<PeopleEntity> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        for (String id : ids) {
            PeopleEntity people = getByID(id);
            if (people != null) {
                list.add(people);
            }
        }
        return list;
    }

    /**
     * Nickname, else name, else mobile, else subuser_id; "" for null.
     */
    public static String getDisplayName(PeopleEntity people) {
        if (people == null) {
            return "";
        }
        if (!TextUtils.isEmpty(people.nickname) && !"null".equals(people.nickname)) {
            return people.nickname;
        }
        if (!TextUtils.isEmpty(people.name) && !"null".equals(people.name)) {
            return people.name;
        }
        if (!TextUtils.isEmpty(people.mobile)) {
            return people.mobile;
        }
        return people.subuser_id == null ? "" : people.subuser_id;
    }

    /**
     * True for a contact that was found (non-null with an id).
     */
    public static boolean hasFoundPeople(PeopleEntity people) {
        return people != null && !TextUtils.isEmpty(people.subuser_id);
    }
}
