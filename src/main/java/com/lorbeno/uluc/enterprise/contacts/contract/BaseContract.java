package com.lorbeno.uluc.enterprise.contacts.contract;

import android.net.Uri;

/**
 * Root of the content URIs of the local contact data; change notices are sent under it.
 */
public interface BaseContract {
    String CONTENT_AUTHORITY = "com.lorbeno.uluc.enterprise.contacts";

    Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
}
