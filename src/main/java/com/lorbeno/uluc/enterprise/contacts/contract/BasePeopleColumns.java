package com.lorbeno.uluc.enterprise.contacts.contract;

import android.provider.BaseColumns;

/**
 * Columns shared by the local people tables (named after the PeopleEntity fields).
 */
public interface BasePeopleColumns extends BaseColumns {
    String USER_ID = "user_id";
    String SUBUSER_ID = "subuser_id";
    String NAME = "name";
    String NICKNAME = "nickname";
    String MOBILE = "mobile";
    String EMAIL = "email";
    String ICON_URL = "icon_url";
    String CARD_INFO = "card_info";
    String COMPANY_NAME = "companyName";
}
