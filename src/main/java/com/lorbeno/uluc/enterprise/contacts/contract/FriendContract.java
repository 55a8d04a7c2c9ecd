/*
 * Defines the friend table name and the content URI and MIME types that identify friend rows,
 * built on the shared base contract.
 */
package com.lorbeno.uluc.enterprise.contacts.contract;

import android.content.ContentResolver;
import android.net.Uri;

public interface FriendContract extends BaseContract{
    String TABLE_NAME = "friend";

    interface FriendColumn extends BasePeopleColumns {

    }

    String PATH_FRIEND = "friend";

    /**
     * The URI is BASE_CONTENT_URI with one "friend" path segment appended.
     */
    Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FRIEND).build();
    /**
     * MIME type for multi-row results:
     * "vnd.android.cursor.dir/com.lorbeno.uluc.enterprise.contacts/friend".
     */
    String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.lorbeno.uluc.enterprise.contacts/" + PATH_FRIEND;
    /**
     * MIME type for a single-row result under the same friend path.
     */
    String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.lorbeno.uluc.enterprise.contacts/" + PATH_FRIEND;

}
