package com.lorbeno.voip.api;

/**
 * A group (MUC room) conversation; the group id is also its contact number.
 */
public class GroupConversation extends Conversation {
    private String groupID;
    private String groupTopic;

    public GroupConversation() {
        conversationType = 2;
        setGroup(true);
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupTopic() {
        return groupTopic;
    }

    public void setGroupTopic(String groupTopic) {
        this.groupTopic = groupTopic;
    }
}
