/*
 * Holds the metadata of one stored file, all as strings, and parseFile copies each field from a
 * JSON object by key; optString turns any absent key into an empty string, so numeric values such
 * as width, height and size stay text.
 */
package com.lorbeno.uluc.enterprise.http;

import org.json.JSONObject;

public class FileContent {
    public String filename;
    public String height;
    public String mimeType;
    public String ossBucketType;
    public String publicUrl;
    public String size;
    public String width;

    public static FileContent parseFile(JSONObject fileJson){
        FileContent content = new FileContent();
        content.filename = fileJson.optString("filename");
        content.height = fileJson.optString("height");
        content.mimeType = fileJson.optString("mimeType");
        content.ossBucketType = fileJson.optString("ossBucketType");
        content.publicUrl = fileJson.optString("publicUrl");
        content.size = fileJson.optString("size");
        content.width = fileJson.optString("width");
      return content;
    }
}
