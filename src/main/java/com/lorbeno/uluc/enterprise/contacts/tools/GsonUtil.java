package com.lorbeno.uluc.enterprise.contacts.tools;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorbeno.uluc.enterprise.utils.Log;

/**
 * Shared Gson for turning JSON text into beans.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * The bean of the JSON text, or null when the text is empty or not valid JSON for it.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            Log.e("GsonUtil", "fromJson " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
