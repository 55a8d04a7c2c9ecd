package com.lorbeno.uluc.enterprise.ui.homepage.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One page of a home feed tab, parsed by Gson from the getPloymerization reply {list:[...]}.
 */
public class Attention {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One feed row: a wall post or article (timelinePolymerizationType WALL, empty or the text
     * "null") or an organisation activity (ACTIVITY). The row layout is picked by type, which
     * FrgamentCommon sets after parsing.
     */
    public static class ListBean implements MultiItemEntity {

        /** Text only. */
        public static final int NOIMG = 1;
        /** Several pictures. */
        public static final int MOREIMG = 2;
        /** Article with the picture below the text. */
        public static final int BOTTOMIMG = 3;
        /** Article with the picture on the right. */
        public static final int RIGHTIMG = 4;
        /** Organisation activity. */
        public static final int ACTIVITY = 5;

        private String timelinePolymerizationType;
        private EntityBean entity;
        private transient int type;

        public String getTimelinePolymerizationType() {
            return timelinePolymerizationType;
        }

        public void setTimelinePolymerizationType(String timelinePolymerizationType) {
            this.timelinePolymerizationType = timelinePolymerizationType;
        }

        public EntityBean getEntity() {
            return entity;
        }

        public void setEntity(EntityBean entity) {
            this.entity = entity;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * The post or activity of a row.
     */
    public static class EntityBean {

        private String id;
        /** Author: user id, or organisation id for ENTERPRISE posts. */
        private String userId;
        private String username;
        private String avatar;
        /** ENTERPRISE or PERSONAL. */
        private String publishType;
        /** WALL or ARTICLE. */
        private String wallType;
        /** STYLE_ONE .. STYLE_FOUR for articles. */
        private String articleStyle;
        private String content;
        private String htmlContent;
        /** JSON text of [{publicUrl}]; empty or "[]" when there are no pictures. */
        private String fileContent;
        /** Activity picture. */
        private String picture;
        private String title;
        private String area;
        private int attendCount;
        private String startTime;
        private String endTime;
        private String status;
        private String createTime;
        private int likedCount;
        private int commentCount;
        private boolean like;
        private boolean followStatus;
        /** Posted by the current user. */
        private boolean self;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPublishType() {
            return publishType;
        }

        public String getWallType() {
            return wallType;
        }

        public String getArticleStyle() {
            return articleStyle;
        }

        public String getContent() {
            return content;
        }

        public String getHtmlContent() {
            return htmlContent;
        }

        public String getFileContent() {
            return fileContent;
        }

        public String getPicture() {
            return picture;
        }

        public String getTitle() {
            return title;
        }

        public String getArea() {
            return area;
        }

        public int getAttendCount() {
            return attendCount;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getLikedCount() {
            return likedCount;
        }

        public void setLikedCount(int likedCount) {
            this.likedCount = likedCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public boolean isFollowStatus() {
            return followStatus;
        }

        public boolean isSelf() {
            return self;
        }
    }
}
