/*
 * Converts between objects and JSON text with fastjson, and with Gson for CardEntity lists.
 * Failures are swallowed, so callers get null or an empty list instead of an exception.
 */
package com.lorbeno.uluc.enterprise.home;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    /**
     * Returns null when serialization throws; the exception is dropped without logging.
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            json = JSON.toJSONString(object);
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Java picks this overload when the argument's static type is a List; it serializes the same
     * way as toJson(Object).
     */
    public static String toJson(List<?> list) {
        String json = null;
        try {
            json = JSON.toJSONString(list);
        } catch (Exception e) {

        }
        return json;
    }


    public static List<CardEntity> parseOrgCardArrayByGson(String json) {
        List<CardEntity> list = new ArrayList();
        if (json == null) {
            return list;
        }
        try {
            // The anonymous TypeToken keeps the List<CardEntity> element type that erasure would
            // drop, so Gson builds CardEntity objects; on a parse error the empty list made above
            // is returned.
            list = new Gson().fromJson(json, new TypeToken<List<CardEntity>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("ramon", "parseArray: " + e.toString());
        }
        return list;
    }


    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        List<T> list = new ArrayList();
        if (json == null) {
            return list;
        }
        try {
            // On a fastjson error the empty list created above is returned and the error is
            // logged.
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Log.e("ramon", "parseArray: " + e.toString());
        }
        return list;
    }


    public static <T> T parseObject(String json, Class<T> clazz) {
        T object = null;
        try {
            // Returns null if fastjson throws.
            object = JSON.parseObject(json, clazz);
        } catch (Exception e) {

        }
        return object;
    }

}
