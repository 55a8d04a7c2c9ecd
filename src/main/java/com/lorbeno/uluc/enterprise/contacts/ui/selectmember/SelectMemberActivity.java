/*
 * Shows the friend list that ReadFriendContactTask delivers through setAdapter and acts on a tap
 * in one of two modes taken from the launching intent. In share mode a tap resolves that friend's
 * conversation, hands the carried texts to sendSharedMessage, opens the matching chat screen and
 * closes; in select mode rows are checkable and the confirm button returns the checked friends.
 * sendSharedMessage is static and works with any ACTION_SEND intent: an EXTRA_STREAM is copied to
 * the cache, uploaded and its address sent, otherwise each text is sent, turned into a link
 * message body when it is JSON with a linkUrl. While the screen opens, the friend list is also
 * fetched from the server and handed to Save2MutliProvider.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.selectmember;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.chat.convert.MessageFileUploadManager;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.tools.ReadFriendContactTask;
import com.lorbeno.uluc.enterprise.contacts.tools.Save2MutliProvider;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.file.network.upload.UploadProgressListener;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;
import com.lorbeno.voip.api.ShareLinkMessage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends: in share mode one friend gets the shared texts / links and its chat opens; in
 * select mode (startForResult2) the chosen friends go back as "users".
 */
public class SelectMemberActivity extends BaseActivity implements ReadFriendContactTask.onContactReadFinishListener {

    private static final String TAG = "SelectMemberActivity";
    /**
     * Read with MODE_SHARE as the default in initView, so an intent without this extra opens in
     * share mode.
     */
    private static final String EXTRA_MODE = "select_mode";
    private static final String EXTRA_TEXTS = "multi_json_text";
    private static final int MODE_SHARE = 0;
    private static final int MODE_SELECT = 1;
    /**
     * Used both to build ReadFriendContactTask and to start its loader; the two uses must stay
     * equal.
     */
    private static final int LOADER_ID = 0x26;

    private int mode;
    private ListView listView;
    /**
     * Index i holds the friend shown in list row i; shareTo and returnSelected rely on this order,
     * which setAdapter sets.
     */
    private final List<PeopleEntity> friends = new ArrayList<>();
    private ReadFriendContactTask readTask;

    /**
     * Share links (JSON with title, content, imgUrl, linkUrl) to a friend picked here.
     */
    public static void shareLinkMsgs(Activity activity, ArrayList<String> links) {
        // Links and plain texts travel the same way; bodyOf later tells them apart by a linkUrl
        // key in each string.
        startShare(activity, links);
    }

    /**
     * Share plain texts to a friend picked here.
     */
    public static void shareTextMsgs(Activity activity, ArrayList<String> texts) {
        startShare(activity, texts);
    }

    private static void startShare(Activity activity, ArrayList<String> texts) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_SHARE);
        intent.putStringArrayListExtra(EXTRA_TEXTS, texts);
        activity.startActivity(intent);
    }

    /**
     * Pick friends for the caller; the result carries "users" (the chosen PeopleEntity list).
     */
    public static void startForResult2(Activity activity, int requestCode, Bundle bundle) {
        // The caller's bundle is copied before the mode is set, so a select_mode key in it cannot
        // switch the screen out of select mode.
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_MODE, MODE_SELECT);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends what the intent holds into the conversation: ACTION_SEND text/plain with
     * "multi_json_text" (or EXTRA_TEXT) as text or link messages, or an EXTRA_STREAM image,
     * uploaded first and sent as its address.
     */
    public static void sendSharedMessage(Activity activity, Conversation conversation, Intent intent) {
        // Nothing is sent and no message is shown when either argument is null.
        if (conversation == null || intent == null) {
            return;
        }
        // A stream wins over any texts: when both are present, only the file is sent.
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            File file = copyToCache(activity, stream);
            if (file == null) {
                Toast.makeText(activity, "无法读取要分享的文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The upload reports back through the listener: progress is ignored, finish sends the
            // returned address as an ordinary text body, and failed only shows a toast.
            MessageFileUploadManager.getInstance().upload(file, new UploadProgressListener() {
                @Override
                public void update(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void finish(String url) {
                    send(conversation, url);
                }

                @Override
                public void failed() {
                    Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // EXTRA_TEXT is used only when the list extra is absent; an empty list sends nothing, and
        // a missing or empty EXTRA_TEXT leaves texts empty.
        ArrayList<String> texts = intent.getStringArrayListExtra(EXTRA_TEXTS);
        if (texts == null) {
            texts = new ArrayList<>();
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        }
        // Each entry becomes its own message, in list order.
        for (String text : texts) {
            send(conversation, bodyOf(text));
        }
    }

    /**
     * Returns the link message body for JSON with a linkUrl key, else the text as given. For
     * example "hello" fails to parse and comes back unchanged, {"title":"a"} parses but lacks
     * linkUrl and also comes back unchanged, and a link JSON whose conversion yields null falls
     * back to the raw string.
     */
    private static String bodyOf(String text) {
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("linkUrl")) {
                String body = ShareLinkMessage.getShareLinkJson(json, null);
                if (body != null) {
                    return body;
                }
            }
        } catch (Exception e) {
            // plain text
        }
        return text;
    }

    /**
     * Stores the body in the conversation and sends it, as a typed message is.
     */
    private static void send(Conversation conversation, String body) {
        // Skips null or empty bodies, such as an empty upload address.
        if (TextUtils.isEmpty(body)) {
            return;
        }
        MessagingApi.sendTextMessage(conversation, body);
    }

    /**
     * Copies the content behind the uri into a new cache file and returns it, or returns null when
     * the resolver gives no stream or any read or write throws. The name uses the current time and
     * always ends in .jpg, whatever the content is.
     */
    private static File copyToCache(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end of the stream; each pass writes only the len bytes
                // just read.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_select_member;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SHARE);
        ((TextView) bind(R.id.select_member_title)).setText(mode == MODE_SELECT ? "选择好友" : "发送给");
        bind(R.id.select_member_back).setOnClickListener(v -> finish());
        TextView confirm = bind(R.id.select_member_confirm);
        listView = bind(R.id.select_member_list);
        listView.setEmptyView(bind(R.id.select_member_empty));
        // Select mode allows many checked rows and sends them on confirm; share mode hides confirm
        // and acts on the first tap.
        if (mode == MODE_SELECT) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            confirm.setOnClickListener(v -> returnSelected());
        } else {
            goneView(confirm);
            listView.setOnItemClickListener((parent, view, position, id) -> shareTo(friends.get(position)));
        }
        // The listener is registered before the loader starts and is removed again in onDestroy.
        readTask = new ReadFriendContactTask(this, LOADER_ID);
        readTask.registerListener(this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, readTask.getLoader());
        // Only a successful reply whose data is a JSONObject is handed on; anything else is
        // dropped without a message.
        ApiManager.getInstance().getFriendsUsers(this, data -> {
            if (data.success && data.data instanceof JSONObject) {
                Save2MutliProvider.save_Personnel_Friends((JSONObject) data.data);
            }
        });
    }

    /**
     * Replaces the whole friend list and rebuilds the adapter from display names in the same
     * order; letters is not used. The row layout follows the mode, with checkboxes only in select
     * mode.
     */
    @Override
    public void setAdapter(List<PeopleEntity> contactEntities, char[] letters) {
        friends.clear();
        friends.addAll(contactEntities);
        List<String> names = new ArrayList<>();
        for (PeopleEntity people : friends) {
            names.add(PeopleEntityQuery.getDisplayName(people));
        }
        int row = mode == MODE_SELECT ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<>(this, row, names));
    }

    /**
     * Builds a text-only ACTION_SEND intent from this screen's own texts, so sendSharedMessage
     * takes the text path, then opens the group or single chat for the conversation and closes
     * this screen. A null conversation stops here with a toast.
     */
    private void shareTo(PeopleEntity people) {
        Conversation conversation = MessagingApi.getConversation(people.user_id);
        if (conversation == null) {
            showToast("暂时无法发起会话");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putStringArrayListExtra(EXTRA_TEXTS, getIntent().getStringArrayListExtra(EXTRA_TEXTS));
        sendSharedMessage(this, conversation, intent);
        if (conversation.isGroup()) {
            GroupChatImActivity.launchToGroupChatIm(this, ((GroupConversation) conversation).getGroupID(),
                    conversation.conversationFlag);
        } else {
            SingleChatImActivity.launchToSingleChatIm(this, conversation.getContactNumber(),
                    conversation.conversationFlag);
        }
        finish();
    }

    /**
     * Collects friends at checked positions. For example, with three friends and rows 0 and 2
     * checked, users holds friends 0 and 2 in that order; with nothing checked, or no
     * checked-position array at all, users stays empty and only a toast is shown.
     */
    private void returnSelected() {
        ArrayList<PeopleEntity> users = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked != null && checked.get(i)) {
                users.add(friends.get(i));
            }
        }
        if (users.isEmpty()) {
            showToast("请选择好友");
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("users", users);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // readTask is null when initView never ran.
        if (readTask != null) {
            readTask.unregisterListener(this);
        }
    }
}
