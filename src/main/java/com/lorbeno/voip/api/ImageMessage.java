/*
 * Reads a stored image body: the base parse takes type and the data object, then thumbPath is
 * copied out of that data.
 */
package com.lorbeno.voip.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image message (type 3); data holds "url" and optionally the local "thumbPath".
 */
public class ImageMessage extends CustomMessage {
    private String thumbPath;

    public ImageMessage() {
        setType(3);
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // May overwrite the type 3 set by the constructor when the body carries its own "type".
        super.parseData(jsonObject);
        JSONObject data = getJsonData();
        // Without the key, thumbPath keeps whatever was set before.
        if (data != null && data.has("thumbPath")) {
            thumbPath = data.optString("thumbPath");
        }
    }
}
