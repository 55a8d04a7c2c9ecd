/*
 * Opens the chat SQLite database through SQLiteOpenHelper, choosing the file by the signed-in user
 * id from SPUtil. getInstance keeps one helper; whenever the user id it reads differs from the one
 * the helper was opened for, it closes that helper and opens a new one. onCreate builds the
 * conversation, message and group_member tables and the message indexes. getWriteDb and getReadDb
 * both return the writable database, or null when opening fails.
 */
package com.lorbeno.uluc.enterprise.contacts.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.Log;

/**
 * The chat database (tables conversation, message, group_member), one file per signed-in user
 * so accounts never see each other's chats.
 */
public class SqliteUtils extends SQLiteOpenHelper {
    private static final String TAG = "SqliteUtils";
    private static final int VERSION = 1;
    /**
     * The shared helper and the user id it was opened for; both change only inside the
     * synchronized getInstance.
     */
    private static SqliteUtils instance;
    private static String instanceUser;

    private SqliteUtils(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /**
     * The database of the current user; a user change opens that user's file. A null context
     * falls back to the application.
     */
    public static synchronized SqliteUtils getInstance(Context context) {
        // A failing or null user id counts as "", so the comparison below always has a non-null
        // id, and the file is the shared chat.db.
        String user = "";
        try {
            user = SPUtil.getUserID();
        } catch (Exception e) {
            Log.i(TAG, "no user: " + e.getMessage());
        }
        if (user == null) {
            user = "";
        }
        // The helper is reopened on the first call or when the user id changes. The old helper is
        // closed, and a database taken from it is closed with it.
        if (instance == null || !user.equals(instanceUser)) {
            if (instance != null) {
                instance.close();
            }
            // The application context is used so the helper does not hold on to an activity.
            Context ctx = context != null ? context.getApplicationContext() : App.getInstance();
            // Every character other than letters, digits, '_' and '-' becomes '_', giving a plain
            // file name; e.g. user "a.b@c" gives chat_a_b_c.db.
            String name = TextUtils.isEmpty(user) ? "chat.db" : "chat_" + user.replaceAll("[^A-Za-z0-9_-]", "_") + ".db";
            instance = new SqliteUtils(ctx, name);
            instanceUser = user;
        }
        return instance;
    }

    /**
     * The writable database, or null when it cannot be opened.
     */
    public SQLiteDatabase getWriteDb() {
        try {
            // getWritableDatabase creates the file and calls onCreate on the first open; a failure
            // is logged and turned into null, which callers have to check for.
            return getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "open db: " + e.getMessage());
            return null;
        }
    }

    /**
     * The database for queries (the same connection as getWriteDb), or null.
     */
    public SQLiteDatabase getReadDb() {
        return getWriteDb();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // conversation_id is UNIQUE, so there is one row per conversation id. IF NOT EXISTS lets
        // onUpgrade run this again on an existing file without errors for tables that already
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_id TEXT UNIQUE, "
                + "conversation_type INTEGER DEFAULT 1, "
                + "title TEXT, "
                + "json_data TEXT, "
                + "message_id TEXT, "
                + "content TEXT, "
                + "mute INTEGER DEFAULT 0, "
                + "set_top INTEGER DEFAULT 0, "
                + "set_top_time TEXT, "
                + "status INTEGER DEFAULT 0, "
                + "error_info TEXT, "
                + "message_count INTEGER DEFAULT 0, "
                + "unread_message_count INTEGER DEFAULT 0, "
                + "local_date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS message ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_keyid INTEGER, "
                + "conversation_id TEXT, "
                + "conversation_type INTEGER DEFAULT 1, "
                + "message_id TEXT, "
                + "json_data TEXT, "
                + "content TEXT, "
                + "type INTEGER DEFAULT 0, "
                + "sender_id TEXT, "
                + "receiver_id TEXT, "
                + "status INTEGER DEFAULT 0, "
                + "send_status TEXT, "
                + "error_info TEXT, "
                + "message_read INTEGER DEFAULT 0, "
                + "local_date TEXT, "
                + "server_date TEXT)");
        // A composite index serves queries that filter by conversation_keyid and order by
        // local_date; message_uuid serves lookups by message_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS message_conv ON message (conversation_keyid, local_date)");
        db.execSQL("CREATE INDEX IF NOT EXISTS message_uuid ON message (message_id)");
        db.execSQL("CREATE TABLE IF NOT EXISTS group_member ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "conversation_id TEXT, "
                + "user_id TEXT, "
                + "json_data TEXT, "
                + "local_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates what is missing; existing tables keep their columns, because
        // CREATE TABLE IF NOT EXISTS skips them.
        onCreate(db);
    }
}
