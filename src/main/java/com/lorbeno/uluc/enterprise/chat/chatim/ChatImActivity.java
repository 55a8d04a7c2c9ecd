/*
 * Runs a chat screen whose subclass supplies the conversation and its title. initView loads the
 * conversation, wires the input and the list, registers the local IM broadcasts, shows the newest
 * page and then calls onChatOpened. The messages list is kept oldest first and is the one source
 * the adapter reads; loadLatest, loadOlder and upsert change it, and each change is followed by
 * the matching adapter notify call. Sending stores the message through MessagingApi and upserts
 * it, and status broadcasts later update that row by key. onResume marks the messages read and
 * onPause saves the draft.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.utils.KeyBoardUtils;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.CustomMessage;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.Message;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The chat screen shared by single and group chats: the stored messages (pages of 20, older ones
 * when scrolled to the top), live updates from the IM broadcasts, an input box and send button.
 * Sent messages are stored first; a failed one is sent again by tapping it.
 */
public abstract class ChatImActivity extends BaseActivity implements OnMessageItemClickListener {
    /**
     * Keys of the intent extras written by start; subclasses read EXTRA_ID in loadConversation.
     */
    static final String EXTRA_ID = "chat_id";
    static final String EXTRA_FLAG = "conversation_flag";
    /**
     * Messages fetched per query; a shorter page from loadLatest marks the history as fully
     * loaded.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * A single static background thread shared by every chat screen, so read acknowledgements and
     * room joins run one at a time, in the order they were submitted, off the main thread.
     */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /**
     * Set in initView by loadConversation and possibly replaced by a subclass later; it stays null
     * only when initView ended the screen, which is why onResume and onPause check it.
     */
    protected Conversation conversation;
    /**
     * Oldest message at index 0; the same list instance is handed to every row holder, which also
     * reads the entry before its own position.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    private RecyclerView listView;
    private MsgAdapter adapter;
    private EditText input;
    private TextView stateView;
    private TextView titleView;
    /**
     * Guards loadOlder against running again while a load is in progress.
     */
    private boolean loadingOlder;
    /**
     * Once set, no more older pages are queried.
     */
    private boolean noOlder;

    /**
     * The conversation of the intent, created when missing; null ends the screen.
     */
    protected abstract Conversation loadConversation(Intent intent);

    protected abstract String getChatTitle();

    /**
     * Outside an activity, for example with an application context, startActivity needs
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    static void start(Context context, Class<?> cls, String id, int flag) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_FLAG, flag);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_chat_im;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        // On null the screen finishes before any view is bound or any receiver is registered.
        conversation = loadConversation(getIntent());
        if (conversation == null) {
            showToast("暂时无法打开会话");
            finish();
            return;
        }
        titleView = bind(R.id.chat_im_title);
        titleView.setText(getChatTitle());
        bind(R.id.chat_im_back).setOnClickListener(v -> finish());
        stateView = bind(R.id.chat_im_state);
        input = bind(R.id.chat_im_input);
        Button send = bind(R.id.chat_im_send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text has a non-blank character, the same test
                // sendText applies.
                send.setEnabled(s.toString().trim().length() > 0);
            }
        });
        send.setOnClickListener(v -> sendText());
        // Restores the text that onPause saved as the draft.
        if (!TextUtils.isEmpty(conversation.getDraft())) {
            input.setText(conversation.getDraft());
        }

        listView = bind(R.id.chat_im_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short history anchored at the bottom, next to the input
        // box.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag hides the keyboard so that more rows become visible.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyBoardUtils.closeInputMethod(ChatImActivity.this);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means scrolling toward older messages; once the list cannot scroll
                // up any further, the top has been reached and the next older page is fetched.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
                    loadOlder();
                }
            }
        });

        // Incoming messages and status changes share one receiver, which tells them apart by
        // action; login changes only refresh the offline banner. All of these registrations are
        // removed in onDestroy.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(messageReceiver, new IntentFilter("com.lorbeno.voip.messageIncoming"));
        manager.registerReceiver(messageReceiver, new IntentFilter("com.lorbeno.voip.messageStatusChange"));
        manager.registerReceiver(loginReceiver, new IntentFilter("com.lorbeno.voip.mloginStatusChange"));
        // The newest page is shown before the subclass hook runs.
        loadLatest();
        onChatOpened();
    }

    /**
     * Hook after the screen is set up (the group chat joins its room here).
     */
    protected void onChatOpened() {
    }

    /**
     * Does nothing until initView has bound the title view.
     */
    protected void setChatTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void loadLatest() {
        messages.clear();
        // Here -1 stands where loadOlder passes the key of the oldest shown message.
        List<Message> page = MessagingApi.getMessages(conversation.getConversationId(), -1, PAGE_SIZE, true);
        if (page != null) {
            messages.addAll(page);
        }
        // A page of 7 sets noOlder, so loadOlder never queries. A full page of 20 leaves it false
        // even when nothing older exists, and the first loadOlder call finds that out.
        noOlder = page == null || page.size() < PAGE_SIZE;
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void loadOlder() {
        // There is no anchor key when nothing is shown, so loading is skipped in that case too.
        if (loadingOlder || noOlder || messages.isEmpty()) {
            return;
        }
        loadingOlder = true;
        // Pages backward from the key of the oldest shown message, messages.get(0).
        List<Message> page = MessagingApi.getMessages(conversation.getConversationId(),
                messages.get(0).getKeyId(), PAGE_SIZE, true);
        if (page == null || page.isEmpty()) {
            noOlder = true;
        } else {
            List<Message> older = new ArrayList<>();
            for (Message msg : page) {
                // Messages already shown are dropped, so a key never appears twice in the list.
                if (indexOf(msg.getKeyId()) < 0) {
                    older.add(msg);
                }
            }
            // If every returned message was already shown, the history counts as ended; otherwise
            // another page may still follow, even after a short one.
            noOlder = older.isEmpty();
            // Inserting at index 0 keeps the oldest-first order, and notifying only that range
            // lets the list keep its current rows in place.
            messages.addAll(0, older);
            adapter.notifyItemRangeInserted(0, older.size());
        }
        loadingOlder = false;
    }

    /**
     * Searches from the newest end, where sent and incoming messages are appended; returns -1 when
     * the key is not shown.
     */
    private int indexOf(int keyId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getKeyId() == keyId) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToBottom() {
        if (!messages.isEmpty()) {
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    private void sendText() {
        String text = input.getText().toString();
        // Trimming only decides whether there is anything to send; the text is sent untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        Message msg = MessagingApi.sendTextMessage(conversation, text);
        // A null result keeps the typed text in the box so it can be sent again.
        if (msg == null) {
            showToast("发送失败");
            return;
        }
        input.setText("");
        upsert(msg);
    }

    /**
     * Adds a message of this conversation, or replaces the shown one with the same key.
     */
    private void upsert(Message msg) {
        // Messages with a negative key or from another conversation are ignored. Only a newly
        // added row scrolls the list down; a replaced row stays where it is.
        if (msg == null || msg.getKeyId() < 0 || msg.getConversationId() != conversation.getConversationId()) {
            return;
        }
        int index = indexOf(msg.getKeyId());
        if (index >= 0) {
            messages.set(index, msg);
            adapter.notifyItemChanged(index);
        } else {
            messages.add(msg);
            adapter.notifyItemInserted(messages.size() - 1);
            scrollToBottom();
        }
    }

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages arrive as the Serializable extra "message"; those of other conversations
            // are dropped.
            Message msg = (Message) intent.getSerializableExtra("message");
            if (msg == null || msg.getConversationId() != conversation.getConversationId()) {
                return;
            }
            // A status change only copies the new status onto the shown message with the same key
            // and keeps its other fields; unknown keys are ignored rather than added.
            if ("com.lorbeno.voip.messageStatusChange".equals(intent.getAction())) {
                int index = indexOf(msg.getKeyId());
                if (index >= 0) {
                    messages.get(index).setStatus(msg.getStatus());
                    adapter.notifyItemChanged(index);
                }
                return;
            }
            upsert(msg);
            // An incoming message is marked read at once only while the screen is resumed;
            // otherwise the next onResume does it.
            if (!msg.isSender() && isResumedNow) {
                markRead();
            }
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConnectionState();
        }
    };

    /**
     * Set in onResume and cleared in onPause; read by messageReceiver.
     */
    private boolean isResumedNow;

    @Override
    protected void onResume() {
        super.onResume();
        isResumedNow = true;
        // The null check covers a screen that initView ended early.
        if (conversation != null) {
            markRead();
            showConnectionState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumedNow = false;
        if (conversation != null && input != null) {
            // Saves the current text, which may be empty, as the draft that initView restores.
            MessagingApi.saveDraft(conversation.getConversationId(), input.getText().toString());
        }
        // A failure to close the keyboard must not stop the pause.
        try {
            KeyBoardUtils.closeInputMethod(this);
        } catch (Exception e) {
            // keyboard already closed
        }
    }

    private void showConnectionState() {
        // The banner is hidden while logged in or while a connection attempt is in progress, and
        // shown otherwise.
        boolean online = MLoginApi.isLogin() || MLoginApi.isConnecting;
        stateView.setVisibility(online ? View.GONE : View.VISIBLE);
    }

    /**
     * Marks the conversation read and tells the senders of unread single-chat messages.
     */
    private void markRead() {
        // Every unread incoming message is flagged read locally; chat type 2 messages are flagged
        // but get no acknowledgement.
        final List<Message> unread = new ArrayList<>();
        for (Message msg : messages) {
            if (!msg.isSender() && !msg.isRead()) {
                msg.setIsRead(true);
                if (msg.getChatType() != 2) {
                    unread.add(msg);
                }
            }
        }
        // The store's read state is updated even when no shown message was unread.
        MessagingApi.markConversationRead(conversation.getConversationId());
        // Acknowledgements need a login and run on WORKER; the loop works on its own list, not on
        // messages.
        if (!unread.isEmpty() && MLoginApi.isLogin()) {
            WORKER.execute(() -> {
                for (Message msg : unread) {
                    XmppConnection.getInstance().sendMessageAck(msg, "read");
                }
            });
        }
    }

    @Override
    public void onClickMessage(View view, Message msg) {
        // An own message in status 2 (failed) is set to 15, which the row shows as sending, and is
        // then resent from the store by key.
        if (msg.isSender() && msg.getStatus() == 2) {
            msg.setStatus(15);
            adapter.notifyItemChanged(indexOf(msg.getKeyId()));
            MessagingApi.reSendMsg(conversation.getConversationId(), msg.getKeyId(), true);
            return;
        }
        // A type 15 custom message opens its non-empty linkUrl through ACTION_VIEW; startActivity
        // throws when no app handles the link, and that case shows a toast.
        if (msg.getType() == 15 && msg instanceof CustomMessage) {
            JSONObject data = ((CustomMessage) msg).getJsonData();
            String link = data == null ? null : data.optString("linkUrl");
            if (!TextUtils.isEmpty(link)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    showToast("无法打开链接");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(messageReceiver);
        manager.unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * Rows of the message list.
     */
    private class MsgAdapter extends RecyclerView.Adapter<ChatMsgViewHolder> {
        @NonNull
        @Override
        public ChatMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_chat_im_message, parent, false);
            // Each holder gets this activity as its click listener and the shared messages list,
            // so it can read its message and the one before it.
            return new ChatMsgViewHolder(ChatImActivity.this, inflater, view, ChatImActivity.this, messages);
        }

        @Override
        public void onBindViewHolder(@NonNull ChatMsgViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
