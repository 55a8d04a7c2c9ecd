package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.content.Context;

import com.lorbeno.uluc.enterprise.contacts.FragmentFriend;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.Save2MutliProvider;

/**
 * Local bookkeeping after a change on a person's page.
 */
public class DetailHelper {

    /**
     * The friend was deleted on the server: drop it from the kept friend list so friend lists
     * reload without it.
     */
    public static void del_FRIEND(Context context, PeopleEntity people) {
        Save2MutliProvider.deleteFriend(people);
        FragmentFriend.refresh = true;
    }
}
