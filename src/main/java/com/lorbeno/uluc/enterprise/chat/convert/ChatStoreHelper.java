/*
 * Keeps chat conversations, messages and group members in a local SQLite database reached through
 * SqliteUtils, and turns rows back into Conversation, GroupConversation, Message and GroupMember
 * objects. Reads copy cursor columns into ContentValues, which valueMapping and
 * valueMappingConversation then set onto the objects; mapping a conversation also loads its last
 * message by UUID. createNewMsg ties the steps together: it makes sure a conversation row exists,
 * inserts the message, raises the conversation's counters and last-message id, then broadcasts the
 * message. Timestamps are stored as yyyy-MM-dd HH:mm:ss strings, whose text order matches time
 * order, so ORDER BY local_date sorts by time. Writers that insert take both the instance monitor
 * and locker; reads and most updates take neither.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorbeno.uluc.enterprise.contacts.tools.SqliteUtils;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.CustomMessage;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.GroupMember;
import com.lorbeno.voip.api.Log;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.Message;
import com.lorbeno.voip.api.MessagingApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class ChatStoreHelper {
	private static String TAG = "ChatStoreHelper";
	/**
	 * Single shared instance, created when the class loads; getInstance hands it out and
	 * valueMappingConversation calls back into it to load last messages.
	 */
	private static ChatStoreHelper chatStoreHelper = new ChatStoreHelper(); 
	/**
	 * Second monitor, taken inside methods already synchronized on the instance:
	 * insertGroupMember, insertMsg, createConversationById, createCustomConversationById and
	 * saveDraft. Unsynchronized methods such as updateMsgStatus or the deletes take neither lock,
	 * so they can run alongside these.
	 */
	Object locker = new Object();
	
	/**
	 * Values for the message table's send_status column; createNewMsg writes create for messages
	 * the current account sends and done for the others.
	 */
	private static final String MESSAGE_SEND_STATUS_CREATE = "create";
	private static final String MESSAGE_SEND_STATUS_UPLOADING = "uploading";
	private static final String MESSAGE_SEND_STATUS_SENDING = "sending";
	private static final String MESSAGE_SEND_STATUS_DONE = "done";
	
	/**
	 * Returns the instance created at class load, so every caller shares the same locks.
	 */
	public static ChatStoreHelper getInstance() {
	    return chatStoreHelper;
	}
	
	 /**
     * 通过设置操作等修改chairman
     * @param id
     * @return 受影响的条数
     */
    public synchronized int updateConversationChairManById(String id, String chairMan) {
        // The current row is read first so its json_data can be merged; with no conversation_id
        // match the method returns -1 and writes nothing.
        Conversation conv = getConversationById(id);
        long result = -1;
        if (conv != null) {
        	JSONObject jsonObj = new JSONObject();
        	// Starting from the stored JSON keeps keys other than chairman, such as properties, in
        	// place; if the stored text does not parse, the write starts from an empty object and
        	// only chairman is written.
        	if (!TextUtils.isEmpty(conv.json)) {
        		try {
    				jsonObj = new JSONObject(conv.json);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        	}
        	try {
        		jsonObj.put("chairman", chairMan);
        		// Any exception in this block, including one from getting the database, ends in
        		// the catch below and returns -1.
        		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
                if (db != null) {
                    db.beginTransaction();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("json_data", jsonObj.toString());
                    try {
                        // update returns the number of rows changed, so the result is 0 when no
                        // row has this conversation_id, and stays -1 if SQLite throws.
                        result = db.update("conversation", initialValues, "conversation_id=?", new String[] { ""
                            + id });
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // The transaction is marked successful even after a caught SQLException, so it
                    // commits whatever the update managed to do.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } else {
                    Log.i(TAG, "updateConversationChairManById db is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            result = -1;
        }
        return (int) result;
    }
    
	/**
	 * Shared formatter used by parseTimeStamp; having no explicit zone, it formats in the device's
	 * default time zone.
	 */
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Sets a message's fields from a row already copied into ContentValues: json_data becomes the
	 * body, message_id the global id, local_date the message time, _id the key id and
	 * conversation_keyid the conversation's _id. isSender compares sender_id with the logged-in
	 * account id ignoring case. message_read must be present, because a missing value unboxes null
	 * in the comparison and throws NullPointerException; conversation_type may be stored as text,
	 * since getAsInteger parses a numeric string.
	 */
	private static void valueMapping(Message message, ContentValues values) {
		message.setBody(values.getAsString("json_data"));
		message.setGlobalMsgId(values.getAsString("message_id"));
		message.setChatType(values.getAsInteger("conversation_type"));
		message.setSender(values.getAsString("sender_id"));
		message.setKeyId(values.getAsInteger("_id"));
		message.setConversationId(values.getAsInteger("conversation_keyid"));
		message.setGlobalMsgTime(values.getAsString("local_date"));
		message.setReceiver(values.getAsString("receiver_id"));
		message.setStatus(values.getAsInteger("status"));
		message.setErrorInfo(values.getAsString("error_info"));
		message.setIsSender(message.getSender().equalsIgnoreCase(MLoginApi.currentAccount.id) ? true : false);
		message.setIsRead(values.getAsInteger("message_read") == 1 ? true : false);
	}
	
	/**
	 * Fills a Conversation from a conversation row in ContentValues: _id becomes the conversation
	 * id, conversation_id the contact number (and for groups the group id), content the draft, and
	 * json_data keeps its raw text plus chairman and properties read with optString, which gives
	 * an empty string for a missing key. The last message is fetched by the stored message_id
	 * UUID, so each call costs one extra message query.
	 */
	private static void valueMappingConversation(Conversation conv, ContentValues values) {
		conv.setConversationId(values.getAsInteger("_id"));
		String jsonStr = values.getAsString("json_data");
		conv.json = jsonStr;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				conv.setChairMan(jsonObj.optString("chairman"));
				conv.setConvProperties(jsonObj.optString("properties"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		conv.setTime(values.getAsString("local_date"));
		conv.setTopTime = values.getAsString("set_top_time");
		conv.setDraft(values.getAsString("content"));
		String messageId = values.getAsString("message_id");
		Message msg = null;
		// An empty message_id skips the lookup; a missing or unreadable message also leaves msg
		// null, and both cases fall back to a new CustomMessage, so getLastMessage is not null
		// after this method.
		if(!TextUtils.isEmpty(messageId)){
			msg = ChatStoreHelper.getInstance().getMessageByKeyIdOrUUId(-1, messageId);
		}
		if(null == msg) {
			msg = new CustomMessage();
		}
		conv.setLastMessage(msg);
		if (null != msg) {
			conv.peerInfo = msg.getPeerInfo();
		}
		conv.setMsgCount(values.getAsInteger("message_count"));
		int conversationType = values.getAsInteger("conversation_type");
		String contactNumber = values.getAsString("conversation_id");
		conv.setContactNumber(contactNumber);
		conv.conversationType = conversationType;
		// Type 2 marks a group; the cast below holds only because parseConversationFromCuror
		// created a GroupConversation for that same value.
		conv.setGroup(conversationType == 2);
		if (conv.isGroup()) {
			String grpTopic = values.getAsString("title");
			((GroupConversation)conv).setGroupTopic(grpTopic);
			((GroupConversation)conv).setGroupID(contactNumber);
		}
		// mute and set_top are read as 0/1 flags; any stored number other than 1 reads as false.
		conv.isMute = values.getAsInteger("mute") == 1;
		conv.isTopUp = values.getAsInteger("set_top") == 1;

		conv.setUnreadCount(values.getAsInteger("unread_message_count"));
	}
	
	/**
	 * Converts a UTC timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into the local yyyy-MM-dd
	 * HH:mm:ss text used in the database, dropping the milliseconds. A string that does not parse
	 * is logged and replaced by the current time, so the caller still gets a value in the stored
	 * form; the parsed date is also printed to standard output.
	 */
	public static String parseTimeStamp(String d) {
	    SimpleDateFormat strDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    strDate.setTimeZone(TimeZone.getTimeZone("UTC"));
	    Date date = new Date();
	    try {
	        date = strDate.parse(d);
	    } catch (ParseException e) {
	        e.printStackTrace();
	        Log.i(TAG,"parse date error:" + d + ";==" + e.getLocalizedMessage());
	        date = new Date(System.currentTimeMillis());
	    }
	    String myDate = sf.format(date);
	    System.out.println(date);
	    return myDate;
	}
	
	/**
	 * Formats in the default time zone with a formatter made per call; the result is the text form
	 * that ORDER BY local_date and parseDate expect.
	 */
	private static String dateFormat(Date d) {
	    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    return sf.format(d);
	}
	
	/**
	 * Inverse of dateFormat, giving epoch milliseconds; a string that does not parse yields the
	 * current time instead of failing.
	 */
	private static long parseDate(String d) {
		SimpleDateFormat strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = strDate.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		}
		return date.getTime();
	}

    /**
     * Same as the full createNewMsg with no UUID, so a random one is generated.
     */
    public CustomMessage createNewMsg(String conversationId, String sender, String receiver,
                                String mediaBody, int chatType,String sendStatus) {
    	return createNewMsg(conversationId,sender,receiver,null,mediaBody,chatType,sendStatus);
    }

	/**
	 * Parses the body, builds a message row, makes sure the conversation exists, inserts the row,
	 * updates the conversation's counters and broadcasts the message. Any exception inside the try
	 * is logged and null is returned; mediaBody must not be null, since it is copied before the
	 * try.
	 */
	public synchronized CustomMessage createNewMsg(String conversationId, String sender, String receiver,String uuid,
			String mediaBody, int chatType,String sendStatus) {
		String customMessage = new String(mediaBody);
		try {
			CustomMessage msg = MessagingApi.parseMessageInfo(customMessage);
			ContentValues values = new ContentValues();
			// conversation_type is put as text; valueMapping reads it back through getAsInteger,
			// which parses numeric strings.
			values.put("conversation_type", "" + chatType);
			values.put("json_data", mediaBody);
			values.put("sender_id", sender);
			// A caller-given UUID is kept as message_id, the value that lookups by message_id and
			// the conversation's last-message pointer use; otherwise a random UUID is made.
			if (TextUtils.isEmpty(uuid)) {
				values.put("message_id", UUID.randomUUID().toString());
			} else {
				values.put("message_id", uuid);
			}
			// Put only so valueMapping has an _id to read; it is removed before the insert so
			// SQLite assigns the key, and the real key is set on the message afterwards.
			values.put("_id", -1);
			values.put("type", msg.getType());
			values.put("local_date", dateFormat(new Date()));
			// replace drops every occurrence of the marker, not only the trailing one; for example
			// receiver "abc[private]" is stored as "abc".
			if (receiver.endsWith("[private]")) {
				receiver = receiver.replace("[private]", "");
			}
			values.put("receiver_id", receiver);
			values.put("error_info", sendStatus);
			boolean countUnread = true;
			// Messages from the current account are stored as read, with status 15 and send_status
			// create, and add nothing to the unread count, except types 9 and 14, which take the
			// other path: unread, status 3, send_status done, counted unread. For example, a type
			// 9 message the user sent raises unread_message_count by one.
			if (sender.equals(MLoginApi.currentAccount.id)
					&& msg.getType() != 9
					&& msg.getType() != 14) {
				countUnread = false;
				values.put("message_read", 1);
				values.put("status", 15);
				values.put("send_status", MESSAGE_SEND_STATUS_CREATE);
			} else {
				values.put("message_read", 0);
				values.put("status", 3);// set status received
				values.put("send_status", MESSAGE_SEND_STATUS_DONE);
			}
			values.put("conversation_id", conversationId);
			// A missing conversation is created first, as a group when chatType is 2, and then
			// re-read to get its _id. If that creation returns -1, conv stays null, the next use
			// of it throws, and the catch returns null without inserting the message.
			Conversation conv = getConversationById(conversationId);
			if (conv == null) {
				if (createConversationById(conversationId,
						chatType == 2 ? true
								: false) > -1) {
					conv = getConversationById(conversationId);// refresh
				}
			}
			// Links the message to the conversation's _id; message queries, paging and deletes
			// select on this column.
			values.put("conversation_keyid", conv.getConversationId());
			// Mapping runs before the insert, so the returned object carries the stored sender,
			// time, status and read flag rather than only what the body parse gave.
			valueMapping(msg, values);
			values.remove("_id");
			// Row id of the new message, or -1 when the insert failed or no database was
			// available.
			long id = insertMsg(values);
			msg.setKeyId((int)id);
			// Counters and the last-message pointer change only after a successful insert; the
			// broadcast below is sent in either case.
			if (id > -1) {
				increaseConversation(msg, countUnread);
			}
			// secret is set from the conversation's flag as a decimal string.
			msg.secret = "" + conv.conversationFlag;
			MessagingApi.sendIncomingMsgBroadcast(msg);
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, customMessage + " insert custem new message error:" + e.getLocalizedMessage());
		}
		return null;
	}
 
    /**
     * Adds one member row with local_date set to now, returning the new row id or -1. It does not
     * check for an existing pair; getGroupMembersByUserId collapses repeated rows for a pair back
     * to one.
     */
    public synchronized long insertGroupMember(String conversationId, String member) {
        long result = -1;
        synchronized (locker) {
            SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
            if (db != null) {
                db.beginTransaction();
                ContentValues initialValues = new ContentValues();
                initialValues.put("conversation_id", conversationId);
                initialValues.put("local_date", dateFormat(new Date()));
                initialValues.put("user_id", member);
                try {
                    result = db.insertOrThrow("group_member", null, initialValues);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Marked successful even when the insert threw, so the transaction ends with a
                // commit.
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                Log.i(TAG, "insertGroupMember db is null");
            }
        }
        return result;
    }

	/**
	 * Inserts a prepared message row in its own transaction and returns the row id, or -1 on an
	 * SQLException or with no database.
	 */
	private synchronized long insertMsg(ContentValues initialValues) {
		synchronized (locker) {
			long result = -1;
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
			if (db != null) {
				db.beginTransaction();
				try {
					result = db.insertOrThrow("message", null, initialValues);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				Log.i(TAG, "insertMsg db is null");
			}
			return result;
		}
	}

    /**
     * Looks up a conversation by its numeric _id, which is placed into the SQL text rather than
     * bound. Returns null when no database is available or no row matches; otherwise only the
     * first row is mapped, and the cursor is closed on every path.
     */
    public Conversation getConversationByKeyId(int conversationId) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getReadDb();
        if (db != null) {
            String sql = "SELECT * FROM conversation where _id = '" + conversationId + "'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "getConversationByKeyId cursor is null");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
            Log.i(TAG, "getConversationByKeyId cursor   " + cursor.getCount());
            Conversation conversation = null;
            boolean isNull = true;
            if (cursor.moveToFirst()) {
                isNull = false;
                conversation = parseConversationFromCuror(cursor);
            } else {
                isNull = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return isNull ? null : conversation;
        }
        Log.i(TAG, "getConversationByKeyId db is null");
        return null;
    }
    
    /**
     * Same as getConversationByKeyId but matches the conversation_id string through a bound
     * argument; this is the key that createConversationById and updateConversationChairManById
     * use.
     */
    public Conversation getConversationById(String conversationId) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getReadDb();
        if (db != null) {
            String sql = "SELECT * FROM conversation where conversation_id = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { "" + conversationId });
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "getConversationById cursor is null");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
            Log.i(TAG, "getConversationById cursor   " + cursor.getCount());
            Conversation conversation = null;
            boolean isNull = true;
            if (cursor.moveToFirst()) {
                isNull = false;
                conversation = parseConversationFromCuror(cursor);
            } else {
                isNull = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return isNull ? null : conversation;
        }
        Log.i(TAG, "getConversationById db is null");
        return null;
    }
	
	/**
	 * Copies the columns valueMappingConversation reads into ContentValues and creates a
	 * GroupConversation when conversation_type is 2, so the group cast there succeeds. The mapping
	 * also runs a message query for the last message, so each conversation row costs one extra
	 * query.
	 */
	private static Conversation parseConversationFromCuror(Cursor cursor) {
		Conversation result = new Conversation();
		ContentValues cv = new ContentValues();

		int conversationType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
		if(conversationType == 2) {
			result = new GroupConversation();
		}

		cv.put("conversation_type", conversationType);
		cv.put("json_data", cursor.getString(cursor.getColumnIndex("json_data")));
		cv.put("title", cursor.getString(cursor.getColumnIndex("title")));
		cv.put("message_id", cursor.getString(cursor.getColumnIndex("message_id")));
		cv.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
		cv.put("content", cursor.getString(cursor.getColumnIndex("content")));
		cv.put("mute", cursor.getInt(cursor.getColumnIndex("mute")));
		cv.put("local_date", cursor.getString(cursor.getColumnIndex("local_date")));
		cv.put("set_top", cursor.getInt(cursor.getColumnIndex("set_top")));
		cv.put("set_top_time", cursor.getString(cursor.getColumnIndex("set_top_time")));
		cv.put("status", cursor.getInt(cursor.getColumnIndex("status")));
		cv.put("error_info", cursor.getInt(cursor.getColumnIndex("error_info")));
		cv.put("message_count", cursor.getInt(cursor.getColumnIndex("message_count")));
		cv.put("conversation_id", cursor.getString(cursor.getColumnIndex("conversation_id")));
		cv.put("unread_message_count", cursor.getInt(cursor.getColumnIndex("unread_message_count")));
		
		valueMappingConversation(result, cv);
		return result;
	}

    private static GroupMember parseGroupMemberFromCuror(Cursor cursor) throws Exception {
        
        String body = cursor.getString(cursor.getColumnIndex("json_data"));
        GroupMember result = new GroupMember();
        result.setGroupId(cursor.getString(cursor.getColumnIndex("conversation_id")));
        result.setMemberId(cursor.getString(cursor.getColumnIndex("user_id")));
        return result;
    }
    
	/**
	 * Parses json_data through MessagingApi.parseMessageInfo to get the message object, then
	 * overlays the row's columns with valueMapping. Exceptions are passed on; the list readers
	 * catch them and stop at the first failing row, keeping the rows already parsed.
	 */
	private static CustomMessage parseMessageFromCuror(Cursor cursor) throws Exception {
		CustomMessage result;
		String body = cursor.getString(cursor.getColumnIndex("json_data"));
		CustomMessage msg = MessagingApi.parseMessageInfo(body);
		ContentValues cv = new ContentValues();

		cv.put("conversation_type", cursor.getInt(cursor.getColumnIndex("conversation_type")));
		cv.put("json_data", cursor.getString(cursor.getColumnIndex("json_data")));
		cv.put("sender_id", cursor.getString(cursor.getColumnIndex("sender_id")));
		cv.put("message_id", cursor.getString(cursor.getColumnIndex("message_id")));
		cv.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
		cv.put("content", cursor.getString(cursor.getColumnIndex("content")));
		cv.put("type", cursor.getInt(cursor.getColumnIndex("type")));
		cv.put("local_date", cursor.getString(cursor.getColumnIndex("local_date")));
		cv.put("server_date", cursor.getString(cursor.getColumnIndex("server_date")));
		cv.put("receiver_id", cursor.getString(cursor.getColumnIndex("receiver_id")));
		cv.put("status", cursor.getInt(cursor.getColumnIndex("status")));

		cv.put("error_info", cursor.getString(cursor.getColumnIndex("error_info")));
		cv.put("message_read", cursor.getInt(cursor.getColumnIndex("message_read")));
		cv.put("conversation_id", cursor.getString(cursor.getColumnIndex("conversation_id")));
		cv.put("conversation_keyid", cursor.getInt(cursor.getColumnIndex("conversation_keyid")));
		
		valueMapping(msg, cv);
		result = msg;
		return result;
	}

	public int createConversationById(String id, boolean isGroup) {
	    return createConversationById(id, isGroup, null);
    }

    /**
     * Returns the _id of an existing conversation with this conversation_id, or inserts a new row
     * and returns its _id; -1 for an empty id, no database or a failed insert. Holding both locks
     * keeps this check-then-insert from interleaving with the other locked writers. Type 2 marks a
     * group and 1 a single chat; the title is stored only for a group with a non-empty topic.
     */
    public synchronized int createConversationById(String id, boolean isGroup, String topic) {
		synchronized (locker) {
			long result = -1;
			if (TextUtils.isEmpty(id)) {
				return (int) result;
			}
			Conversation conv = getConversationById(id);
			if (conv != null) {
				return conv.getConversationId();
			}
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
					.getWriteDb();
			if (db != null) {
				db.beginTransaction();
				ContentValues initialValues = new ContentValues();
				if (isGroup) {
				    if (!TextUtils.isEmpty(topic)) {
				        initialValues.put("title", topic);
                    }
					initialValues.put("conversation_type", 2);
				} else {
					initialValues.put("conversation_type", 1);
				}
				initialValues.put("local_date", dateFormat(new Date()));
				initialValues.put("conversation_id", id);
				try {
					result = db.insertOrThrow("conversation", null,
							initialValues);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				Log.i(TAG, "createConversationById db is null");
			}
			return (int) result;
		}
	}

    /**
     * 创建会话，已存在时更新
     * @param id 会话id
     * @param chatType 会话类型
     * @param title 会话title
     * @param json 附带的属性等
     * @param unReadMsgCount 未读信息数
     * @param updateTime 更新时间
     * @return the id
     */
    public synchronized int createCustomConversationById(String id, int chatType, String title, String json, int unReadMsgCount, Date updateTime) {
        // For an existing conversation_id, rewrites type, unread count, json_data and local_date
        // in place and returns the existing _id whether or not the update changed a row; the title
        // is left as it is. Otherwise inserts a full row, with title only when non-empty, and
        // returns the new _id or -1. updateTime becomes local_date, which sets the conversation's
        // place in getAllConversations.
        synchronized (locker) {
            long result = -1;
            if (TextUtils.isEmpty(id)) {
                return (int) result;
            }
            Conversation conv = getConversationById(id);
            if (conv != null) {
                SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
                        .getWriteDb();
                if (db != null) {
                    ContentValues values = new ContentValues();
                    values.put("conversation_type", "" + chatType);
                    values.put("unread_message_count", unReadMsgCount);
                    values.put("json_data", json);
                    values.put("local_date", dateFormat(updateTime));
                    long updatedRaws = db.update("conversation", values, "_id=?", new String[] { ""
                            + conv.getConversationId() });
                    if (updatedRaws > -1) {
                        return conv.getConversationId();
                    }
                    Log.e(TAG, "createCustomConversationById failed not found,chatId=" + id);
                } else {
                    Log.i(TAG, "createCustomConversationById db is null,chatId=" + id);
                }
                return conv.getConversationId();
            }
            SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
                    .getWriteDb();
            if (db != null) {
                db.beginTransaction();
                ContentValues initialValues = new ContentValues();
                if (!TextUtils.isEmpty(title)) {
                    initialValues.put("title", title);
                }
                initialValues.put("conversation_type", "" + chatType);
                initialValues.put("unread_message_count", unReadMsgCount);
                initialValues.put("json_data", json);
                initialValues.put("local_date", dateFormat(updateTime));
                initialValues.put("conversation_id", id);
                try {
                    result = db.insertOrThrow("conversation", null,
                            initialValues);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                Log.i(TAG, "createConversationById db is null");
            }
            return (int) result;
        }
    }

	/**
	 * Loads the message first and returns null if it does not exist or no database is available;
	 * otherwise writes error_info and returns the loaded object with the new value set.
	 */
	public Message updateMsgErrorInfo(int id, String errorInfo) {
		Message msg = getMessageByKeyId(id);
		if (null != msg) {
			msg.setErrorInfo(errorInfo);
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
					.getWriteDb();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("error_info", errorInfo);
				long updatedRaws = db.update("message", values, "_id=?",
						new String[] { "" + id });
				if (updatedRaws > -1) {
					return msg;
				}
				Log.e(TAG, "updateMsgErrorInfo failed not found,msgKeyId=" + id);
			} else {
				Log.i(TAG, "updateMsgErrorInfo db is null,msgKeyId=" + id);
			}
		}
		return null;
	}

	/**
	 * Same flow as updateMsgErrorInfo, writing json_data and setting the body on the returned
	 * message.
	 */
	public Message updateMsgBody(int id, String content) {
		Message msg = getMessageByKeyId(id);
		if (null != msg) {
			msg.setBody(content);
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
					.getWriteDb();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("json_data", content);
				long updatedRaws = db.update("message", values, "_id=?",
						new String[] { "" + id });
				if (updatedRaws > -1) {
					return msg;
				}
				Log.e(TAG, "updateMsgBody failed not found,msgKeyId=" + id);
			} else {
				Log.i(TAG, "updateMsgBody db is null,msgKeyId=" + id);
			}
		}
		return null;
	}

	/**
	 * Points the conversation at the given message's UUID, which valueMappingConversation uses to
	 * load the last message; the message's conversation id selects the row by _id.
	 */
	private void updateConversationMsgId(Message msg) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("message_id", msg.getGlobalMsgId());
			long updatedRaws = db.update("conversation", values, "_id=?",
					new String[] { "" + msg.getConversationId() });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG,
						"updateConversationMsgId failed not found,msgKeyId="
								+ msg.getKeyId());
			}
		} else {
			Log.i(TAG,
					"updateConversationMsgId db is null,msgKeyId="
							+ msg.getKeyId());
		}
	}

	/**
	 * Lowers the conversation's unread count by one, stopping at zero: a count of 3 becomes 2,
	 * while 0 is left alone. The conversation row must exist, since the result of
	 * getConversationByKeyId is used without a null check.
	 */
	private void markReadMsgCountConversation(Message msg) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			Conversation conv = getConversationByKeyId(msg.getConversationId());
			if (conv.getUnReadMsgCount() <= 0) {
				return;
			}
			values.put("unread_message_count", conv.getUnReadMsgCount() - 1);
			long updatedRaws = db.update("conversation", values, "_id=?",
					new String[] { "" + msg.getConversationId() });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG,
						"markReadMsgCountConversation failed not found,msgKeyId="
								+ msg.getKeyId());
			}
		} else {
			Log.i(TAG,
					"markReadMsgCountConversation db is null,msgKeyId="
							+ msg.getKeyId());
		}
	}

	/**
	 * Records the message as the conversation's latest: local_date takes the message time, moving
	 * the conversation in getAllConversations order, message_id points at it, message_count grows
	 * by one and, when countUnread is set, unread_message_count too. For example, counts 4 and 1
	 * become 5 and 2 for an incoming message. The counts are read and then written back; the
	 * method is synchronized, so two calls to it cannot interleave.
	 */
	private synchronized void increaseConversation(CustomMessage msg, boolean countUnread) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("local_date", msg.getGlobalMsgTime());
			values.put("message_id", msg.getGlobalMsgId());
			Conversation conv = getConversationByKeyId(msg.getConversationId());
			values.put("message_count", conv.getMsgCount() + 1);
			if (countUnread) {
				values.put("unread_message_count", conv.getUnReadMsgCount() + 1);
			}
			long updatedRaws = db.update("conversation", values, "_id=?",
					new String[] { "" + msg.getConversationId() });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG,
						"increaseConversation failed not found,msgKeyId="
								+ msg.getKeyId());
			}
		} else {
			Log.i(TAG,
					"increaseConversation db is null,msgKeyId="
							+ msg.getKeyId());
		}
	}

	/**
	 * Collects messages with status 15 before the update, then changes every status 15 row to 2 in
	 * one statement and sets status 2 on each collected object, broadcasting its change. The
	 * returned list holds those collected messages.
	 */
	public List<Message> markAllSendingMessagesToFailed() {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		List<Message> msgs = getMessagesByStatus(15);
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("status", 2);
			long updatedRaws = db.update("message", values, "status=?",
					new String[] { "15" });
			if (updatedRaws > -1) {
				for (int i = 0; i < msgs.size(); i++) {
					msgs.get(i).setStatus(2);
					MessagingApi.sendMessageStatusChangeBroadcast(msgs.get(i));
				}
			} else {
				Log.e(TAG, "markAllSendingMessagesToFailed failed not found");
			}
		} else {
			Log.i(TAG, "markAllSendingMessagesToFailed db is null");
		}
		return msgs;
	}

    /**
     * Returns the first group_member row for this pair, or null when there is none, no database is
     * available or parsing fails.
     */
    public GroupMember getGroupMembersByUserId(String conversationId, String userId) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getReadDb();
        if (db != null) {
            String sql = "SELECT * FROM group_member WHERE conversation_id=? and user_id=?";
            Cursor cursor = db.rawQuery(sql,
                    new String[] { "" + conversationId, userId });
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "getGroupMembersByUserId cursor is null");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return null;
            }
            // The row count is kept before parsing so repeated rows can be detected below.
            int num = cursor.getCount();
            Log.i(TAG, "getGroupMembersByUserId cursor   " + num);
            GroupMember member = null;
            boolean isNull = true;
            if (cursor.moveToFirst()) {
                try {
                    member = parseGroupMemberFromCuror(cursor);
                    isNull = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With duplicate rows, every matching row is removed and a single row is inserted
                // again for the pair. The member parsed before that is still returned.
                if (num > 1) {
                 // fix multiple adding group member
                    deleteGroupMember(conversationId, userId);
                    insertGroupMember(conversationId, userId);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return isNull ? null : member;
        }
        Log.i(TAG, "getGroupMembersByUserId db is null");
        return null;
    }
	
	/**
	 * Returns every member row for the conversation in table order; the list is empty, never null,
	 * when there are none or no database is available, and a parse error stops the loop with the
	 * members read so far.
	 */
	public List<GroupMember> getGroupMembersByConversationId(String conversationId){
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getReadDb();
		List<GroupMember> lists = new ArrayList<GroupMember>();
		if (db != null) {
            String sql = "SELECT * FROM group_member WHERE conversation_id=?";
            Cursor cursor = db.rawQuery(sql,
                    new String[] { "" + conversationId });
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "geGroupMembersByConversationId cursor is null");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return lists;
            }
            Log.i(TAG, "geGroupMembersByConversationId cursor   " + cursor.getCount());
            if (cursor.moveToFirst()) {
                try {
                	do{
                		GroupMember member = parseGroupMemberFromCuror(cursor);
                		lists.add(member);
                	}while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return lists;
        }
        Log.i(TAG, "geGroupMembersByConversationId db is null");
        return lists;
	}
	
	/**
	 * Returns all messages with the given status in no set order; markAllSendingMessagesToFailed
	 * asks for 15 and reSendAllFailedMsg for 2.
	 */
	public List<Message> getMessagesByStatus(int status) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getReadDb();
		List<Message> lists = new ArrayList<Message>();
		if (db != null) {
			String sql = "SELECT * FROM message WHERE status=?";
			Cursor cursor = db.rawQuery(sql, new String[] { "" + status });
			if (cursor == null || cursor.getCount() == 0) {
				Log.i(TAG, "getMessagesByStatus cursor is null");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return lists;
			}
			Log.i(TAG, "getMessagesByStatus cursor   " + cursor.getCount());
			if (cursor.moveToFirst()) {
				try {
					CustomMessage msg;
					do {
						msg = parseMessageFromCuror(cursor);
						lists.add(msg);
					} while (cursor.moveToNext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return lists;
		}
		Log.i(TAG, "getMessagesByStatus db is null,status=" + status);
		return lists;
	}

    /**
     * Returns one conversation's messages of a given type, newest first by local_date; the list is
     * empty, never null, when nothing matches.
     */
    public List<Message> getMessagesByType(int conversationKeyId, int msgType) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getReadDb();
        List<Message> lists = new ArrayList<Message>();
        if (db != null) {
            String sql = "SELECT * FROM message WHERE type=? and conversation_keyid=?"
                    + " order by local_date desc";
            Cursor cursor = db.rawQuery(sql, new String[] { msgType + "" , "" + conversationKeyId });
            if (cursor == null || cursor.getCount() == 0) {
                Log.i(TAG, "getMessagesByType cursor is null");
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return lists;
            }
            Log.i(TAG, "getMessagesByType cursor   " + cursor.getCount());
            if (cursor.moveToFirst()) {
                try {
                    CustomMessage msg;
                    do {
                        msg = parseMessageFromCuror(cursor);
                        lists.add(msg);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return lists;
        }
        Log.i(TAG, "getMessagesByType db is msgType,status=" + msgType);
        return lists;
    }
    
	/**
	 * Sets only message_read; unread counters on the conversation are left to messageRead and
	 * conversationRead.
	 */
	public void markMsgRead(int id) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("message_read", 1);
			long updatedRaws = db.update("message", values, "_id=?",
					new String[] { "" + id });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG, "markMsgRead failed not found,msgKeyId=" + id);
			}
		} else {
			Log.i(TAG, "markMsgRead db is null,msgKeyId=" + id);
		}
	}

	/**
	 * Changes only the status; with no timestamp and msgTime -1, neither date column is touched.
	 */
	public void updateMsgStatus(int id, int status) {
		updateMsgStatus(id,status,null,-1);
	}
	
	/**
	 * A non-empty server timestamp wins and is converted from UTC to local text; otherwise a
	 * positive msgTime in epoch milliseconds is formatted. Either way local_date and server_date
	 * get the same value, and because paging sorts on local_date this can move the message within
	 * its conversation. With neither, only the status changes.
	 */
	public void updateMsgStatus(int id, int status, String timestamp,long msgTime) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("status", status);
			if(!TextUtils.isEmpty(timestamp)){
				String localTimestamp = parseTimeStamp(timestamp);
				values.put("local_date", localTimestamp);
				values.put("server_date", localTimestamp);
			}else if(msgTime > 0){
				String localTimestamp = dateFormat(new Date(msgTime));
				values.put("local_date", localTimestamp);
				values.put("server_date", localTimestamp);
			}
			
			long updatedRaws = db.update("message", values, "_id=?",
					new String[] { "" + id });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG, "updateMsgStatus failed not found,msgKeyId=" + id);
			}
		} else {
			Log.i(TAG, "updateMsgStatus db is null,msgKeyId=" + id);
		}
	}

	/**
	 * Sets status 15 in the database if the message exists and returns the message as loaded, so
	 * the returned object still carries its earlier status; null when no message has this key.
	 */
	public Message resendMsg(int id) {
		Message msg = getMessageByKeyId(id);
		if (null != msg) {
			updateMsgStatus(id,15);
		}
		return msg;
	}
	
	/**
	 * Deletes each message by key in its own statement, then reloads the newest remaining message
	 * (getMessages with no anchor and page size 1) and points the conversation at it. When nothing
	 * remains, the conversation keeps its old message_id; message_count and unread_message_count
	 * are not changed here.
	 */
	public void deleteMsgs(int conversationId,int[] msgIds){
		for(int i = 0; i < msgIds.length; i++){
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
			if (db != null) {
				db.delete("message", "_id" + " = '" + msgIds[i] + "'", null);
			} else {
				Log.i(TAG, "deleteMsgs db is null");
			}
		}
		List<Message> lastms = getMessages(conversationId, -1, 1, false);
		if(null != lastms && !lastms.isEmpty()) {
			updateConversationMsgId(lastms.get(0));
		}
	}

    public void deleteGroupMembers(String conversationId) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
                .getWriteDb();
        String table = "group_member";
        if (db != null) {
            db.delete(table, "conversation_id = ?",
                    new String[] { "" + conversationId });
        } else {
            Log.i(TAG, "deleteGroupMember db is null");
        }
    }

	/**
	 * Removes every row for this pair, including repeated ones.
	 */
	public void deleteGroupMember(String group, String memberid) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			db.delete("group_member", "conversation_id = ? and user_id = ?",
					new String[] { "" + group, "" + memberid });
		} else {
			Log.i(TAG, "deleteGroupMember db is null");
		}
	}

    /**
     * Removes every message whose conversation_keyid is this _id; the conversation row and its
     * counters stay as they are.
     */
    public void deleteAllMessages(int conversationId) {
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
        if (db != null) {
            db.delete("message", "conversation_keyid" + " = '" + conversationId + "'", null);
        } else {
            Log.i(TAG, "deleteAllMessages db is null");
        }
    }
	
	/**
	 * A null UUID makes getMessageByKeyIdOrUUId look the message up by _id.
	 */
	public Message getMessageByKeyId(int msgKeyId) {
		return getMessageByKeyIdOrUUId(msgKeyId, null);
	}
	
	/**
	 * Uses flag 0, so for non-group chats only conversations whose conversationFlag is 0 are
	 * counted.
	 */
	public int getCountOfAllUnreadMsg(int chatType) {
		return getCountOfAllUnreadMsg(chatType, 0);
	}
	
	/**
	 * Sums unread counts over the list getAllConversations returns, which leaves out conversations
	 * with no last message, no draft and a type other than 3. chatType -1 counts every listed
	 * conversation; 2 counts groups; any other value counts non-group conversations whose
	 * conversationFlag equals flag. For example, chatType 1 with flag 0 adds up single chats with
	 * flag 0 only. Each call runs the full conversation query, with one message lookup per row,
	 * and the sort.
	 */
	public int getCountOfAllUnreadMsg(int chatType,int flag) {
		List<Conversation> allConvs = getAllConversations();
		int count = 0;
		if (chatType == -1) {
		  	for (int i = 0, size = allConvs.size(); i < size; i++) {
		  		count += allConvs.get(i).getUnReadMsgCount();
		  	}
		  	return count;
		} else {
			boolean queryGroup = false;
			if (chatType == 2) {
				queryGroup = true;
			}
		  	for (int i = 0, size = allConvs.size(); i < size; i++) {
				Conversation temConv = allConvs.get(i);
				if (temConv.isGroup() && queryGroup) {
					count +=  temConv.getUnReadMsgCount();
				} else if (!temConv.isGroup() & !queryGroup) {
				    if (flag == temConv.conversationFlag) {
					    count += temConv.getUnReadMsgCount();
				    }
				}
			}
		  	return count;
		}
	}

	/**
	 * Returns null for key -1 with no UUID, for no match, for no database or when the row fails to
	 * parse; with several matches only the first row is used.
	 */
	public Message getMessageByKeyIdOrUUId(int msgKeyId, String msgUUId) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getReadDb();
		if (db != null) {
			Cursor cursor;
			if(TextUtils.isEmpty(msgUUId)) {//如果msgUUId不为空，则使用msgUUId，否则使用msgKeyId
				if(msgKeyId == -1) {
					return null;
				}
				String sql = "SELECT * FROM message WHERE _id=?";
				cursor = db.rawQuery(sql, new String[] { "" + msgKeyId });
			} else {
				String sql = "SELECT * FROM message WHERE message_id=?";
				cursor = db.rawQuery(sql, new String[] { "" + msgUUId });
			}
			if (cursor == null || cursor.getCount() == 0) {
				Log.i(TAG, "getMessageByKeyIdOrUUId cursor is null");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return null;
			}
			Log.i(TAG, "getMessageByKeyIdOrUUId cursor   " + cursor.getCount());

			CustomMessage msg = null;
			if (cursor.moveToFirst()) {
				try {
					msg = parseMessageFromCuror(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return msg;
		}
		Log.i(TAG, "getMessageByKeyIdOrUUId db is null,msgKeyId=" + msgKeyId + ",msgUUID=" + msgUUId);
		return null;
	}

	/**
	 * Ignores startPoint and pageSize and always reads up to the 100 newest messages of the
	 * conversation, inserting each at the front so the list ends up oldest first. Unlike the
	 * four-argument version, it returns null when no database is available.
	 */
	public List<Message> getMessages(int conversationKeyId, int startPoint, int pageSize) {
		Log.e(TAG, "getMessages not call this method!!!");
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getReadDb();
		List<Message> lists = new ArrayList<Message>();
		if (db != null) {
			String sql = "SELECT * FROM message WHERE conversation_keyid=?" +
			  " order by local_date desc limit 100";
			Cursor cursor = db.rawQuery(sql, new String[] { "" + conversationKeyId });
			if (cursor == null || cursor.getCount() == 0) {
				Log.i(TAG, "getMessages cursor is null");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return lists;
			}
			Log.i(TAG, "getMessages cursor   " + cursor.getCount());
			if (cursor.moveToFirst()) {
				try {
					CustomMessage msg;
					do {
						msg = parseMessageFromCuror(cursor);
						lists.add(0, msg);
					} while (cursor.moveToNext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return lists;
		}
		Log.i(TAG, "getMessages db is null,conversationId=" + conversationKeyId);
		return null;
	}

	/**
	 * startPoint -1 means no anchor, and then the newest pageSize messages come back; any other
	 * value is an anchor message's _id. Ties between messages stored in the same second are broken
	 * by _id, and pageSize is written straight into LIMIT.
	 */
	public List<Message> getMessages(int conversationKeyId, int startPoint, int pageSize, boolean isTopLoad) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getReadDb();
		List<Message> lists = new ArrayList<Message>();
		if (db != null) {
			String sql = null;
			if(startPoint != -1) {
				getMessageByKeyId(startPoint);
				// With an anchor, the inner query takes the newest pageSize rows whose local_date
				// is at or before the anchor's (isTopLoad), or the oldest pageSize rows whose
				// local_date is at or after it. The outer query then
				// returns them oldest first. For example, with pageSize 20 loading upward, up to
				// 20 rows come back ending at the anchor. The anchor is dropped below, so at most
				// 19 are returned. Values are inlined, so this query has no placeholder.
				sql = "select * from(select * from message where conversation_keyid = '" +
						conversationKeyId + "' and local_date " + (isTopLoad ? "<=" : ">=") + " (select local_date from message where _id = '"+startPoint+"') "+
						"order by local_date" + (isTopLoad ? " desc, _id desc" : ", _id") + " limit " + pageSize + ") order by local_date, _id";
			} else {
				// Newest first here; the loop below inserts each row at the front, so the list
				// ends up oldest first, the same order as the anchored query.
				sql = "SELECT * FROM message WHERE conversation_keyid=?" +
				  " order by local_date desc, _id desc limit " + pageSize;
			}
			// Arguments are passed only when the text holds a ? parameter, which is the case for
			// the query without an anchor.
			Cursor cursor = db.rawQuery(sql, (sql.indexOf("?") != -1 ? new String[] { "" + conversationKeyId } : null));
			if (cursor == null || cursor.getCount() == 0) {
				Log.i(TAG, "getMessages cursor is null");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return lists;
			}
			Log.i(TAG, "getMessages cursor   " + cursor.getCount());
			if (cursor.moveToFirst()) {
				try {
					Message msg;
					do {
						msg = parseMessageFromCuror(cursor);
						if(startPoint != -1) {
							if(msg != null && msg.getKeyId() != startPoint){
								lists.add(msg);
							}
						}else{
							lists.add(0, msg);
						}
					} while (cursor.moveToNext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return lists;
		}
		Log.i(TAG, "getMessages db is null,conversationId=" + conversationKeyId);
		return lists;
	}
	
	/**
	 * Leaves out conversations with no last message, no draft and a type other than 3.
	 */
	public List<Conversation> getAllConversations() {
		return getAllConversations(false);
	}
	
	/**
	 * 查看所有的conversences
	 * @param hasDraft 为true时返回所有会话，包括空会话
	 * @return the allconservations
	 */
	public List<Conversation> getAllConversations(boolean hasDraft) {
		List<Conversation> lists = new ArrayList<Conversation>();
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getReadDb();
		if (db != null) {
			// Sorting on local_date text matches time order; the pin sort below then moves pinned
			// conversations ahead of the rest.
			String sql = "SELECT * FROM conversation order by local_date desc";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor == null || cursor.getCount() == 0) {
				Log.i(TAG, "getAllConversations cursor is null");
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				return lists;
			}
			Log.i(TAG, "getAllConversations cursor   " + cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					Conversation conversation = parseConversationFromCuror(cursor);
					if (!hasDraft && (conversation.getLastMessage() == null || conversation.getLastMessage().getKeyId() == -1) 
					        && conversation.conversationType != 3
					        && TextUtils.isEmpty(conversation.getDraft())) {// skip empty conversations, except type 3
						continue;
					}
					lists.add(conversation);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			Log.i(TAG, "getAllConversations db is null");
		}
		// Collections.sort is stable, so two conversations that are both not pinned keep the
		// local_date desc order from the query. A pinned one goes ahead of an unpinned one. When
		// both are pinned, the one with the later set_top_time goes first. A pinned one goes
		// ahead of a side whose set_top_time is empty.
		// An unparsable set_top_time counts as the current time.
		Collections.sort(lists, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				if (!a.isTopUp && !b.isTopUp) {
					return 0;
				}
				if (a.isTopUp != b.isTopUp) {
					return a.isTopUp ? -1 : 1;
				}
				long result = 0;
				if(a.isTopUp){
					if (TextUtils.isEmpty(b.setTopTime)) {
						return -1;
					}
				}else if(TextUtils.isEmpty(a.setTopTime)){
					return 1;
				}
				result = parseDate(b.setTopTime) - parseDate(a.setTopTime);
				return result > 0 ? 1 : (result < 0 ? -1 : 0);
			}
		});
		return lists;
	}

	/**
	 * Deletes the conversation row by _id, then its messages by conversation_keyid; group_member
	 * rows, keyed by the conversation_id string, are not removed.
	 */
	public void deleteConversation(int conversationId) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			String sql = "_id" + " = " + conversationId;
			db.delete("conversation", sql, null);
			deleteAllMessages(conversationId);
		} else {
			Log.i(TAG, "deleteConversation db is null");
		}
	}
	
	/**
	 * Pinning stores the current time as set_top_time, so among pinned conversations the most
	 * recently pinned sorts first in getAllConversations. The conversation must exist when
	 * unpinning, since getConversationByKeyId is used without a null check.
	 */
	public void setConversationTop(int conversationId,boolean isTop) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			if(isTop) {
				values.put("set_top_time", dateFormat(new Date()));
			}else {
				Conversation conversation = getConversationByKeyId(conversationId);
				// Unpinning writes the conversation's own local_date into set_top_time. An
				// unparsable local_date becomes the current time.
				values.put("set_top_time", dateFormat(new Date(parseDate(conversation.getTime()))));
			}
			values.put("set_top", isTop ? 1 : 0);
			long updatedRaws = db.update("conversation", values, "_id=?",
					new String[] { "" + conversationId });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG, "setConversationTop failed not found,conversationId=" + conversationId);
			}
		} else {
			Log.i(TAG, "setConversationTop db is null,conversationId=" + conversationId);
		}
	}

	/**
	 * Keyed by the conversation_id string, unlike setConversationTop and conversationRead, which
	 * select by _id.
	 */
	public void setConversationMute(String conversationId, boolean isMute) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("mute", isMute ? 1 : 0);
			long updatedRaws = db.update("conversation", values, "conversation_id=?",
					new String[] { "" + conversationId });
			if (updatedRaws > -1) {
			} else {
				Log.e(TAG, "setConversationMute failed not found,conversationId=" + conversationId);
			}
		} else {
			Log.i(TAG, "setConversationMute db is null,conversationId=" + conversationId);
		}
	}

	/**
	 * Resets the conversation's unread count to 0, then marks all its unread messages read. update
	 * returns a row count, not a negative number, so the message update runs even when no
	 * conversation row matched.
	 */
	public void conversationRead(int conversationId) {
		SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
				.getWriteDb();
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("unread_message_count", 0);
			long updatedRaws = db.update("conversation", values, "_id=?",
					new String[] { "" + conversationId });
			if (updatedRaws > -1) {// update messages
				ContentValues messageValues = new ContentValues();
				messageValues.put("message_read", 1);
				db.update("message", messageValues,"conversation_keyid=? and message_read=?",new String[] { "" + conversationId, "0" });
			} else {
				Log.e(TAG, "conversationRead failed not found,conversationId=" + conversationId);
			}
		} else {
			Log.i(TAG, "conversationRead db is null,conversationId=" + conversationId);
		}
	}

	/**
	 * @param conversationId the conversation KeyId
	 * @param msgId the msg KeyId
	 * @return the message has read
	 */
	public Message messageRead(int conversationId, int msgId) {
		// The unread counter is lowered only when the stored message is still unread, and that
		// check must come before markMsgRead sets message_read. Status 12 and message_read are
		// written by key even when no message was found, which then changes no row; the returned
		// object, if any, gets status 12 but keeps its earlier read flag.
		Message msg = getMessageByKeyId(msgId);
		if (null != msg && msg.isRead() == false) {
			markReadMsgCountConversation(msg);
		}
		updateMsgStatus(msgId, 12);
		markMsgRead(msgId);
		if (null != msg) {
			msg.setStatus(12);
		}
		return msg;
	}

	/**
	 * Stores the draft in the content column; a non-empty draft keeps an otherwise empty
	 * conversation in getAllConversations(false). Returns the number of rows updated, 0 when no
	 * row has this _id, or -1 with no database.
	 */
	public synchronized int saveDraft(int conversationId, String draft) {
		synchronized (locker) {
			long result = -1;
			SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext)
					.getWriteDb();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("content", draft);
				result = db.update("conversation", values, "_id=?",
						new String[] { "" + conversationId });
				if (result > -1) {
				} else {
					Log.e(TAG, "saveDraft failed not found,conversationId="
							+ conversationId);
				}
			} else {
				Log.i(TAG, "saveDraft db is null,conversationId="
						+ conversationId);
			}
			return (int)result;
		}
	}

    /**
     * 通过设置操作等修改topic
     * @param id
     * @return
     */
    public synchronized int updateConversationTopicById(String id, String topic) {
        // Also sets local_date to now, which moves the conversation up among unpinned ones in
        // getAllConversations. Returns the number of rows updated, 0 when no row has this
        // conversation_id, or -1 when no database is available or the update threw.
        long result = -1;
        SQLiteDatabase db = SqliteUtils.getInstance(MessagingApi.mContext).getWriteDb();
        if (db != null) {
            db.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put("title", topic);
            initialValues.put("local_date", dateFormat(new Date()));
            try {
                result = db.update("conversation", initialValues, "conversation_id=?",
                        new String[] { "" + id });
            } catch (SQLException e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            Log.i(TAG, "updateConversationTopicById db is null");
        }
        return (int) result;
    }

    /**
     * Messages are sorted by their local time string ascending, since the yyyy-MM-dd HH:mm:ss form
     * sorts lexically in time order. The loop runs from the end, so the newest are resent first,
     * and only those the current account sent; each failed message (status 2) is resent once, its
     * change (back to sending) told to the open screens.
     */
    public void reSendAllFailedMsg() {
        // getMessagesByStatus returns a list even when nothing matches, so failedMsgs is not null
        // here.
        List<Message> failedMsgs = getMessagesByStatus(2);
        if (null != failedMsgs && !failedMsgs.isEmpty()) {
            Collections.sort(failedMsgs, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    String lhsDate = lhs.getGlobalMsgTime();
                    String rhsDate = rhs.getGlobalMsgTime();
                    // A message with an empty time string compares equal to any other.
                    if (TextUtils.isEmpty(lhsDate) || TextUtils.isEmpty(rhsDate)) {
						return 0;
					}
					return lhsDate.compareTo(rhsDate);
                }
            });
        }
        if (!failedMsgs.isEmpty()) {
            for (int i = failedMsgs.size() - 1; i >= 0; i--) {
                Message msg = failedMsgs.get(i);
                if (msg.isSender()) {
                    // Passes the conversation's _id and the message's _id.
                    MessagingApi.reSendMsg(msg.getConversationId(), msg.getKeyId(), false);
                }
            }
        }
    }

}
