/*
 * Gson adapter that reads ints leniently, turning any token into an int, and writes a null Integer
 * as 0.
 */
package com.lorbeno.uluc.enterprise.http.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient int reader: null, "" and text that is not a number read as 0, "12" and 12.7 as 12.
 */
public class IntegerAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.value(0);
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean() ? 1 : 0;
        }
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            // nextString also returns a NUMBER token's literal text, so numbers and quoted strings
            // share one parse path.
            String text = in.nextString().trim();
            if (text.isEmpty()) {
                return 0;
            }
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                try {
                    // Truncates toward zero: "12.7" gives 12 and "-3.9" gives -3; out-of-range
                    // values clamp, so "3000000000" gives Integer.MAX_VALUE.
                    return (int) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }
        // Objects and arrays are skipped whole, so the reader stays at the next value.
        in.skipValue();
        return 0;
    }
}
