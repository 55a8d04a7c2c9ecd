package com.lorbeno.voip.api;

/**
 * A row of group_member: a user id in a group (conversation id).
 */
public class GroupMember {
    private String groupId;
    private String memberId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
