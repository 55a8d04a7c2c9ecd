/*
 * Builds the feed's CircleItem beans from the server's JSON list and keeps the current user that
 * the adapters compare authors with. createCircleDatas walks the array and hands each object to
 * createCircleItem. That method reads every field through optText and firstText, so missing or
 * JSON-null keys become "" and alternative key names are tried in order. readImages collects
 * picture urls from whichever of three keys is present. Forwarded posts are parsed recursively
 * into parentBody, which displayForwardView later shows as one line of text.
 */
package com.lorbeno.uluc.enterprise.moments.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.bean.FavortItem;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns the moment list the server sends (data.list) into CircleItems, and keeps the current user
 * the adapters compare authors with.
 */
public class DatasUtil {

    /** The signed-in user; set by changeCurrentUser before the feed binds. */
    public static User curUser = new User("", "", "");

    private DatasUtil() {
    }

    /**
     * Points curUser at the signed-in user id.
     */
    public static void changeCurrentUser() {
        // Only the id is filled; name and head url stay empty. CirclePresenter.addComment takes
        // just getId from it.
        curUser = new User(SPUtil.getUserID(), "", "");
    }

    /**
     * One CircleItem per object of the array, in order. A null array gives an empty list;
     * entries that are not objects are skipped.
     */
    public static List<CircleItem> createCircleDatas(JSONArray array) {
        List<CircleItem> list = new ArrayList<>();
        // A null array gives an empty list, so the presenter always hands the view a list.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // optJSONObject yields null for entries that are not objects, so the result can be
            // shorter than the array.
            if (object != null) {
                list.add(createCircleItem(object));
            }
        }
        return list;
    }

    private static CircleItem createCircleItem(JSONObject json) {
        CircleItem item = new CircleItem();
        item.id = optText(json, "id");
        item.cursor = optText(json, "cursor");
        // Without a cursor, createTime serves, else the id; createTime 1234 gives "1234", and a
        // missing or zero createTime gives the id.
        if (TextUtils.isEmpty(item.cursor)) {
            long createTime = json.optLong("createTime");
            item.cursor = createTime != 0 ? String.valueOf(createTime) : item.id;
        }
        // "liked" wins when present, else "like" is read; both missing gives false.
        item.liked = json.has("liked") ? json.optBoolean("liked") : json.optBoolean("like");
        // optInt gives 0 for missing or non-numeric values, so the counts are always numeric text
        // that Integer.parseInt can read.
        item.likedCount = String.valueOf(json.optInt("likedCount"));
        item.commentCount = String.valueOf(json.optInt("commentCount"));
        if (json.has("followed")) {
            item.followed = json.optBoolean("followed");
        } else {
            // followStatus counts as followed when it is boolean true, the text "true", 1 or "1",
            // or "FOLLOWED"; a missing value becomes the text "null" and is false.
            Object followStatus = json.opt("followStatus");
            item.followed = Boolean.TRUE.equals(followStatus) || "true".equals(String.valueOf(followStatus))
                    || "1".equals(String.valueOf(followStatus)) || "FOLLOWED".equals(String.valueOf(followStatus));
        }
        item.publishType = optText(json, "publishType");
        item.organizationDescription = optText(json, "organizationDescription");
        item.htmlContent = optText(json, "htmlContent");
        item.authed = json.optBoolean("authed");
        item.parentId = optText(json, "parentId");
        JSONObject parent = json.optJSONObject("parentBody");
        if (parent != null) {
            // The parent is parsed the same way, so nested forwards are read as deep as the JSON
            // goes.
            item.parentBody = createCircleItem(parent);
        }

        // Top-level author fields, where organisation fields fill in empty user fields; userId ""
        // with organizationId "42" gives id "42".
        User user = new User(firstText(json, "userId", "organizationId"),
                firstText(json, "username", "userName", "nickname", "organizationName"),
                firstText(json, "avatar", "logoPath", "headUrl"));
        JSONObject userJson = json.optJSONObject("user");
        // A nested "user" object replaces the whole top-level author, even where its own fields
        // are empty.
        if (userJson != null) {
            user = new User(firstText(userJson, "id", "userId"),
                    firstText(userJson, "username", "name", "nickname"),
                    firstText(userJson, "avatar", "headUrl"));
        }
        item.setUser(user);

        item.setContent(optText(json, "content"));
        item.createtime2 = json.optLong("createTime");
        // When createTime is missing or not numeric, its text is kept as is; otherwise it is
        // formatted as yyyy-MM-dd HH:mm in the device's locale and time zone.
        item.setCreateTime(item.createtime2 == 0 ? optText(json, "createTime")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.createtime2)));
        item.setLocation(firstText(json, "location", "area"));
        item.setLatitude(json.optDouble("latitude", 0));
        item.setLongitude(json.optDouble("longitude", 0));
        item.setLinkUrl(optText(json, "linkUrl"));
        item.setLinkImg(optText(json, "linkImg"));
        item.setLinkTitle(firstText(json, "linkTitle", "title"));
        item.setVideoUrl(optText(json, "videoUrl"));
        item.setVideoImgUrl(optText(json, "videoImgUrl"));

        List<String> images = readImages(json);
        item.setPhotos(images);
        // Photos and thumbnails start with the same urls but in separate lists, so changing one
        // leaves the other alone.
        item.setThumbImages(new ArrayList<>(images));

        String type = optText(json, "type");
        // An explicit type wins; otherwise video beats link, link beats pictures and pictures beat
        // text, so a post with both videoUrl and linkUrl becomes "3".
        if (TextUtils.isEmpty(type)) {
            if (!TextUtils.isEmpty(item.getVideoUrl())) {
                type = "3";
            } else if (!TextUtils.isEmpty(item.getLinkUrl())) {
                type = "1";
            } else if (!images.isEmpty()) {
                type = "image";
            } else {
                type = "text";
            }
        }
        item.setType(type);

        JSONArray comments = json.optJSONArray("comments");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.optJSONObject(i);
                if (c == null) continue;
                CommentItem comment = new CommentItem();
                comment.setId(optText(c, "id"));
                comment.setContent(optText(c, "content"));
                comment.setUser(new User(firstText(c, "userId", "fromUserId"),
                        firstText(c, "userName", "username"), firstText(c, "avatar", "userAvatar")));
                // A reply target is set only when an id is present, and its head url stays empty.
                String toId = firstText(c, "toUserId", "replyUserId");
                if (!TextUtils.isEmpty(toId)) {
                    comment.setToReplyUser(new User(toId, firstText(c, "toUserName", "replyUserName"), ""));
                }
                // Appended to the list the CircleItem created empty, so a post without "comments"
                // keeps an empty list.
                item.getComments().add(comment);
            }
        }
        JSONArray favorters = json.optJSONArray("favorters");
        if (favorters != null) {
            for (int i = 0; i < favorters.length(); i++) {
                JSONObject f = favorters.optJSONObject(i);
                if (f == null) continue;
                // The liker's id comes from userId, or from id, the same key that gives the like's
                // own id.
                item.getFavorters().add(new FavortItem(optText(f, "id"),
                        new User(firstText(f, "userId", "id"), firstText(f, "userName", "username"),
                                firstText(f, "avatar", "userAvatar"))));
            }
        }
        return item;
    }

    /**
     * Image urls from "images" / "photos" (array of urls or of {publicUrl}) or from the
     * "fileContent" JSON string of [{publicUrl}].
     */
    private static List<String> readImages(JSONObject json) {
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray("images");
        // "images" is read first, then "photos", then the "fileContent" string.
        if (array == null) array = json.optJSONArray("photos");
        if (array == null) {
            String fileContent = json.optString("fileContent");
            // Only text starting with "[" is parsed; a parse error leaves array null, so the post
            // gets no pictures.
            if (!TextUtils.isEmpty(fileContent) && fileContent.trim().startsWith("[")) {
                try {
                    array = new JSONArray(fileContent);
                } catch (Exception ignored) {
                }
            }
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object o = array.opt(i);
                String url = null;
                // Object entries give publicUrl, else url; string entries are used as they are;
                // other types and empty values are dropped.
                if (o instanceof JSONObject) {
                    url = firstText((JSONObject) o, "publicUrl", "url");
                } else if (o instanceof String) {
                    url = (String) o;
                }
                if (!TextUtils.isEmpty(url)) urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Shows the forwarded post in parent. With isDetail the given item is that forwarded post;
     * otherwise it is the row's own item and its parentBody is shown when it is a forward. Hides
     * parent when there is nothing to show.
     */
    public static void displayForwardView(FrameLayout parent, CircleItem item, boolean isDetail) {
        if (parent == null) {
            return;
        }
        CircleItem forward = null;
        if (item != null) {
            if (isDetail) {
                forward = item;
            } else if (!TextUtils.isEmpty(item.parentId) && !"null".equals(item.parentId)) {
                forward = item.parentBody;
            }
        }
        // Cleared on every call so a reused row does not pile up old text views.
        parent.removeAllViews();
        if (forward == null) {
            parent.setVisibility(View.GONE);
            return;
        }
        TextView textView = new TextView(parent.getContext());
        String name = forward.getUser() != null ? forward.getUser().getName() : null;
        String content = forward.getContent();
        StringBuilder text = new StringBuilder();
        // Name "Team" with content "hi" gives "@Team: hi"; content "null" leaves "@Team: ".
        if (!TextUtils.isEmpty(name)) {
            text.append('@').append(name).append(": ");
        }
        if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
            text.append(content);
        }
        textView.setText(text);
        parent.addView(textView);
        parent.setVisibility(View.VISIBLE);
    }

    private static String optText(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, which optString would otherwise
        // return as the text "null".
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    private static String firstText(JSONObject json, String... keys) {
        // The first non-empty value in key order wins; username "" and nickname "x" give "x". When
        // no key has a value, "" is returned.
        for (String key : keys) {
            String value = optText(json, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }
}
