package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;

/**
 * Answers of the friend-request rows and of RequestFriendManager.
 */
public interface RequestFriendListener {

    /** A row asked for action (APPLY, REJECT, RESENT or the request's status) on this person. */
    void callFriendRequest(String action, PeopleEntity peopleEntity);

    /** A request to or from this person was sent or answered; its status is updated. */
    void onFriendStatusChanged(PeopleEntity peopleEntity);
}
