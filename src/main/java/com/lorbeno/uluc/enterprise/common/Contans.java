package com.lorbeno.uluc.enterprise.common;

import com.lorbeno.uluc.enterprise.ui.org.model.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants and the member selection shared by the picker screens.
 */
public final class Contans {

    /** Items requested per page. */
    public static final int PAGE_SIZE = 10;

    /** Whether the picker screens show their bottom bar with the selection count. */
    public static boolean SHOWBOTTOM = false;

    /** Members picked so far, across the picker screens. */
    public static final ArrayList<Member> CACHE_SELECT = new ArrayList<>();

    /** Members already chosen before picking, hidden from the picker lists. */
    public static final ArrayList<Member> MENBER_SELECT = new ArrayList<>();

    private Contans() {
    }

    /**
     * A copy of list with one member per id, the first of each, in list order.
     */
    public static ArrayList<Member> removeDuplicate(List<Member> list) {
        Map<String, Member> byId = new LinkedHashMap<>();
        if (list != null) {
            for (Member member : list) {
                if (member != null && !byId.containsKey(member.getId())) {
                    byId.put(member.getId(), member);
                }
            }
        }
        return new ArrayList<>(byId.values());
    }

    /**
     * The ids of list, each once, joined with commas.
     */
    public static String getSelects(List<Member> list) {
        StringBuilder ids = new StringBuilder();
        for (Member member : removeDuplicate(list)) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(member.getId());
        }
        return ids.toString();
    }
}
