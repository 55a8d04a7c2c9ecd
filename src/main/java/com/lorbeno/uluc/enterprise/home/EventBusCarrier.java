/*
 * Message object holding a string eventType, an untyped payload and an optional untyped extra. The
 * constants supply string keys for eventType.
 */
package com.lorbeno.uluc.enterprise.home;

public class EventBusCarrier {

    //好友列表刷新
    public static final String FRIEND_CHANGED = "friendnchanged";
    public static final String MOMENTUPDATE = "momentupdate";
    public static final String MOMENTDELETE = "momentdelete";

    public static final String CHANNEL_ERROR = "cahenelerror";

    //新好友申请
    public static final String NEW_FRIEND_APPLY = "newfriend";

    //已读新朋友数量
    public static final String READ_APPLY_FRIEDN = "readfriendapply";
    public static final String H5CARDUPDATE = "h5cardupdate";

    //通讯录刷新
    public static final String ORG_CHANGED = "orgnotify";
    public static final String CARDCHANGED = "cardnotify";
    public static final String USERINFO = "usreinfo";
    public static final String FOLLOWS_CHANGGED = "follows";

    //更新分享的moment
    public static final String MOMENT_COMMENT_CHANGED = "commentchanged";
    public static final String MOMENT_COMMENT_CHANGED_2 = "commentchanged2";

    //创建/领取全部
    public static final String CREATE_All = "All";


    /**
     * Compared by string value, so pass the constants rather than retyping their text.
     */
    private String eventType;
    /**
     * Untyped payload, so readers must cast it to whatever type the sender stored.
     */
    private Object object;
    /**
     * Second untyped value, null unless setExtra is called.
     */
    private Object extra;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
