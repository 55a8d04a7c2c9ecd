package com.lorbeno.uluc.enterprise.more;

import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the people whose new moments have not been looked at yet; the moments header shows the
 * count and the first one's avatar.
 */
public class FragmentMore {

    public static List<PeopleEntity> newMommetsItems = new ArrayList<>();
}
