/*
 * Builds and parses share-link messages: a static helper formats outgoing JSON through the shared
 * formatter with the value 15, and parsing keeps the message's data object as a string in dataStr.
 */
package com.lorbeno.voip.api;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkMessage extends CustomMessage {
    public static final String TAG="ShareLinkMessage";
    public String title;
    public String content;
    public String imgUrl;
    public String linkUrl;
    public String dataStr;
    public List<ShareLink> shareLinks;
    public static String getShareLinkJson(JSONObject jsonObject, Message.Options options){
        try {
            // A null options argument is replaced by a default Message.Options, and any exception
            // is logged and returns null.
            String str=getFormatMessageJson("ShareLinkMessage",jsonObject,15,options==null?new Message.Options():options);
            return str;
        }catch (Exception e){
            Log.i(TAG,"getSubscribeJson error e:"+e.getMessage());
            return null;
        }
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException{
        // The parent parse runs first so that getJsonData can return this message's data; when it
        // is null, dataStr stays unchanged.
        super.parseData(jsonObject);
        JSONObject object=this.getJsonData();
        if(object!=null){
            dataStr=object.toString();
        }
    }

    public static class ShareLink implements Serializable{
        public String title;
        public String content;
        public String imgUrl;
        public String linkUrl;
    }
}
