/*
 * Supplies a Gson adapter only for fields of primitive int type, handing them to IntegerAdapter;
 * returning null for every other type lets Gson fall back to its remaining factories.
 */
package com.lorbeno.uluc.enterprise.http.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class MyTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings({"unchecked"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() == int.class) { //判断类型
            return (TypeAdapter<T>) new IntegerAdapter();
        }
        return null;
    }

}
