package com.lorbeno.uluc.enterprise.moments.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One moment (wall post) of the feed, built by DatasUtil.createCircleDatas from the list the
 * server sends. Passed between screens as the Serializable extra "circleItem".
 */
public class CircleItem implements Serializable {

    public String id;
    /** Paging cursor of this row; the next page is requested after it. */
    public String cursor;
    public boolean liked;
    /** Like count as text; callers parse it with Integer.parseInt. */
    public String likedCount = "0";
    /** Comment count as text. */
    public String commentCount = "0";
    /** Collected (bookmarked) by the current user. */
    public boolean followed;
    /** ENTERPRISE or PERSONAL. */
    public String publishType = "";
    public String organizationDescription;
    /** Link content of the post; the text "null" means none. */
    public String htmlContent;
    /** Creation time in milliseconds. */
    public long createtime2;
    /** Id of the forwarded post; empty or the text "null" when not a forward. */
    public String parentId;
    /** The forwarded post itself. */
    public CircleItem parentBody;
    public boolean authed;
    /** True while the content translation of this row runs. */
    public boolean transStatusStarted;

    private User user;
    private String content;
    private String createTime;
    private String type;
    private List<String> thumbImages = new ArrayList<>();
    private List<String> photos = new ArrayList<>();
    private String linkUrl;
    private String linkImg;
    private String linkTitle;
    private String videoUrl;
    private String videoImgUrl;
    private String location;
    private double latitude;
    private double longitude;
    private List<CommentItem> comments = new ArrayList<>();
    private List<FavortItem> favorters = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The index in list of the row holding this moment: position if that row still holds it,
     * else the first row with the same id, else -1.
     */
    public int indexIn(List<CircleItem> list, int position) {
        String changedId = String.valueOf(id);
        if (position >= 0 && position < list.size()
                && changedId.equals(String.valueOf(list.get(position).getId()))) {
            return position;
        }
        for (int i = 0; i < list.size(); i++) {
            if (changedId.equals(String.valueOf(list.get(i).getId()))) {
                return i;
            }
        }
        return -1;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * "1" link, "text", "image", "3" video.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getThumbImages() {
        return thumbImages;
    }

    public void setThumbImages(List<String> thumbImages) {
        this.thumbImages = thumbImages;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkImg() {
        return linkImg;
    }

    public void setLinkImg(String linkImg) {
        this.linkImg = linkImg;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    public List<FavortItem> getFavorters() {
        return favorters;
    }

    public void setFavorters(List<FavortItem> favorters) {
        this.favorters = favorters;
    }

    public boolean hasFavort() {
        return favorters != null && favorters.size() > 0;
    }

    public boolean hasComment() {
        return comments != null && comments.size() > 0;
    }

    /**
     * Id of the like the given user left on this moment, or "" when there is none.
     */
    public String getCurUserFavortId(String curUserId) {
        String favortid = "";
        if (!TextUtils.isEmpty(curUserId) && hasFavort()) {
            for (FavortItem item : favorters) {
                if (item.getUser() != null && curUserId.equals(item.getUser().getId())) {
                    favortid = item.getId();
                    return favortid;
                }
            }
        }
        return favortid;
    }
}
