package com.lorbeno.voip.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message whose body is JSON {"messageType": name, "type": int, "data": {...}}; the base of
 * every stored message, since MessagingApi.parseMessageInfo maps each row to one.
 */
public class CustomMessage extends Message {
    /** The conversationFlag of the conversation the message was stored in, as text. */
    public String secret;
    private String dataJson;

    /**
     * Reads the type and the "data" object of a parsed body.
     */
    public void parseData(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("type")) {
            setType(jsonObject.getInt("type"));
        }
        JSONObject data = jsonObject.optJSONObject("data");
        dataJson = data == null ? null : data.toString();
    }

    /**
     * The "data" object of the body, or null when it had none.
     */
    public JSONObject getJsonData() {
        if (TextUtils.isEmpty(dataJson)) {
            return null;
        }
        try {
            return new JSONObject(dataJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds a custom message body from its name, data and type.
     */
    public static String getFormatMessageJson(String messageType, JSONObject data, int type,
                                              Message.Options options) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("messageType", messageType);
        json.put("type", type);
        json.put("data", data == null ? new JSONObject() : data);
        return json.toString();
    }
}
