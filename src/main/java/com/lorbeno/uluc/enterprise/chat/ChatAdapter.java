/*
 * Keeps two lists: all, the full set given to the constructor or updateList, and shown, the subset
 * matching the filter text, which every adapter method indexes. getView draws a row from shown,
 * reading names and avatar URLs from two caches keyed by contact number and filled lazily from
 * ChatModule; updateUserInfo empties them. The Filter only records text, and applyFilter rebuilds
 * shown from all on the main thread. The long-press dialog is kept in openMenu so that a row tap
 * or a new menu closes it first.
 */
package com.lorbeno.uluc.enterprise.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.chat.chatim.ChatModule;
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.GroupConversation;
import com.lorbeno.voip.api.MessagingApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Conversation rows for a ListView: avatar, name, last message (or draft), time and unread
 * badge. A tap clears the unread count (removeUnread) and goes to the OnItemClicListener, or
 * without one opens the chat; a long press offers deleting the conversation. Filterable by name.
 */
public class ChatAdapter extends BaseAdapter implements Filterable {

    /** Tap on a conversation row. */
    public interface OnItemClicListener {
        void onItemClick(Conversation conversation);
    }

    /** A row's unread messages were just marked read. */
    public interface OnConversationItemListener {
        void removeUnread(int position, Conversation conversation);
    }

    private final Activity context;
    private final int layoutRes;
    private final boolean pickMode;
    /**
     * all is filled by the constructor and updateList; shown is rebuilt from it by applyFilter,
     * while the delete menu removes from both directly.
     */
    private final List<Conversation> all = new ArrayList<>();
    private final List<Conversation> shown = new ArrayList<>();
    /**
     * Keys are contact numbers with "[private]" removed, so a private and a normal chat with the
     * same contact share one entry; icons may store null to mark a contact already looked up
     * without a photo.
     */
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, String> icons = new HashMap<>();
    private OnItemClicListener onItemClicListener;
    private OnConversationItemListener conversationItemListener;
    /**
     * The last text from the Filter, kept so updateList applies it again to new data.
     */
    private CharSequence filterText;
    private AlertDialog openMenu;
    private Filter filter;

    public ChatAdapter(Activity context, int layoutRes, List<Conversation> conversations) {
        this(context, layoutRes, conversations, false);
    }

    /**
     * pickMode: rows are picked (share targets) rather than managed, so no delete menu.
     */
    public ChatAdapter(Activity context, int layoutRes, List<Conversation> conversations, boolean pickMode) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.pickMode = pickMode;
        if (conversations != null) {
            all.addAll(conversations);
            shown.addAll(conversations);
        }
    }

    public void setOnItemClicListener(OnItemClicListener listener) {
        this.onItemClicListener = listener;
    }

    public void setConversationItemListener(OnConversationItemListener listener) {
        this.conversationItemListener = listener;
    }

    /**
     * Shows a copy of conversations, keeping the current filter.
     */
    public void updateList(List<Conversation> conversations) {
        // The caller's list is copied into all, so later changes to it do not reach the adapter;
        // null becomes an empty list.
        List<Conversation> copy = conversations == null ? new ArrayList<>() : new ArrayList<>(conversations);
        all.clear();
        all.addAll(copy);
        applyFilter();
    }

    /**
     * A contact's name or photo changed: forget what was cached for it and redraw.
     */
    public void updateUserInfo(PeopleEntity people) {
        // With a user_id only that key's cached name and photo are dropped; a null people or id
        // clears both caches entirely, and the next getView looks them up again.
        if (people != null && people.user_id != null) {
            names.remove(people.user_id);
            icons.remove(people.user_id);
        } else {
            names.clear();
            icons.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Closes the row menu if one is open.
     */
    public void closeCurrentSwipeView() {
        if (openMenu != null && openMenu.isShowing()) {
            openMenu.dismiss();
        }
        openMenu = null;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Conversation getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).getConversationId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is the layoutRes container with item_chat_conversation inflated into it; the
        // Holder searches the container, and recycled views get their Holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutRes, parent, false);
            View row = inflater.inflate(R.layout.item_chat_conversation, (ViewGroup) convertView, false);
            ((ViewGroup) convertView).addView(row);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Conversation conversation = getItem(position);
        // A null number becomes the key "", and the "[private]" marker is stripped so both chat
        // kinds look up the same contact.
        String key = conversation.getContactNumber() == null ? "" : conversation.getContactNumber().replace("[private]", "");
        holder.name.setText(nameOf(conversation, key));
        String draft = conversation.getDraft();
        // A non-empty draft wins over the last message, shown with the "[草稿]" prefix.
        holder.digest.setText(!TextUtils.isEmpty(draft) ? "[草稿]" + draft : ChatModule.getDigest(conversation.getLastMessage()));
        holder.time.setText(formatTime(conversation.getTime()));
        int unread = conversation.getUnReadMsgCount();
        // Muted conversations hide the badge even with unread messages; the text is capped, so 150
        // shows "99+" and 7 shows "7".
        holder.unread.setVisibility(unread > 0 && !conversation.isMute ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // Groups always get the default head because their icon is null.
        String icon = conversation.isGroup() ? null : iconOf(key);
        if (TextUtils.isEmpty(icon)) {
            holder.avatar.setImageResource(R.mipmap.default_head);
        } else {
            Glide.with(context).load(icon).placeholder(R.mipmap.default_head).into(holder.avatar);
        }
        // Listeners are set again on every bind because a recycled view still carries the previous
        // row's; each lambda captures this row's position and conversation.
        convertView.setOnClickListener(v -> onRowClick(position, conversation));
        // In pickMode the long press is removed and the row made not long-clickable, so no delete
        // menu appears.
        convertView.setOnLongClickListener(pickMode ? null : v -> {
            showMenu(conversation);
            return true;
        });
        convertView.setLongClickable(!pickMode);
        return convertView;
    }

    private void onRowClick(int position, Conversation conversation) {
        closeCurrentSwipeView();
        // Only with unread messages: mark the conversation read through MessagingApi, zero the
        // local count so the badge hides on redraw, then report the position within shown to the
        // listener.
        if (conversation.getUnReadMsgCount() > 0) {
            MessagingApi.markConversationRead(conversation.getConversationId());
            conversation.setUnreadCount(0);
            notifyDataSetChanged();
            if (conversationItemListener != null) {
                conversationItemListener.removeUnread(position, conversation);
            }
        }
        // A set listener takes over navigation; without one the adapter opens the chat itself,
        // casting to GroupConversation only when isGroup is true.
        if (onItemClicListener != null) {
            onItemClicListener.onItemClick(conversation);
        } else if (conversation.isGroup()) {
            GroupChatImActivity.launchToGroupChatIm(context, ((GroupConversation) conversation).getGroupID(),
                    conversation.conversationFlag);
        } else {
            SingleChatImActivity.launchToSingleChatIm(context, conversation.getContactNumber(),
                    conversation.conversationFlag);
        }
    }

    private void showMenu(Conversation conversation) {
        closeCurrentSwipeView();
        // Choosing the single item deletes through ChatModule and removes the same object from
        // both lists, so the row disappears without a reload even while filtered.
        openMenu = new AlertDialog.Builder(context)
                .setItems(new String[]{"删除会话"}, (dialog, which) -> {
                    ChatModule.deleteConversation(conversation);
                    all.remove(conversation);
                    shown.remove(conversation);
                    notifyDataSetChanged();
                })
                .create();
        openMenu.show();
    }

    /**
     * Group names are fetched every time; single chats are cached per key. A null name is not kept
     * as a hit, so it is looked up again on each call. The " [私密]" suffix for flag 1 is added
     * after caching, so the cache holds the plain name.
     */
    private String nameOf(Conversation conversation, String key) {
        if (conversation.isGroup()) {
            return ChatModule.getDisplayName(conversation);
        }
        String name = names.get(key);
        if (name == null) {
            name = ChatModule.getUserName(key);
            names.put(key, name);
        }
        return conversation.conversationFlag == 1 ? name + " [私密]" : name;
    }

    private String iconOf(String key) {
        // containsKey rather than a null check, so a contact without a photo is looked up only
        // once.
        if (!icons.containsKey(key)) {
            PeopleEntity people = ChatModule.getPeople(key);
            icons.put(key, people == null ? null : people.icon_url);
        }
        return icons.get(key);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss": a time on the current calendar day shows as hour and minute,
     * any other day as month-day; empty or unparseable text gives "".
     */
    private static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            boolean today = day.format(date).equals(day.format(new Date()));
            return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty text matches everything; otherwise a case-insensitive substring test on the display
     * name, which includes the " [私密]" suffix, or on the raw contact number. Calling nameOf here
     * also fills the name cache.
     */
    private boolean matches(Conversation conversation, String text) {
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        String key = conversation.getContactNumber() == null ? "" : conversation.getContactNumber();
        String lower = text.toLowerCase(Locale.getDefault());
        return nameOf(conversation, key.replace("[private]", "")).toLowerCase(Locale.getDefault()).contains(lower)
                || key.toLowerCase(Locale.getDefault()).contains(lower);
    }

    private void applyFilter() {
        shown.clear();
        // A null filter text becomes "", so every conversation in all is shown.
        String text = filterText == null ? "" : filterText.toString().trim();
        for (Conversation conversation : all) {
            if (matches(conversation, text)) {
                shown.add(conversation);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // performFiltering, run off the main thread by Filter, only passes the text along; the
            // matching, including ChatModule name lookups, happens in publishResults on the main
            // thread.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = constraint == null ? "" : constraint.toString();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filterText = (CharSequence) results.values;
                    applyFilter();
                }
            };
        }
        return filter;
    }

    /**
     * Holds the view lookups of one row so recycled rows skip findViewById.
     */
    private static class Holder {
        final ImageView avatar;
        final TextView name;
        final TextView digest;
        final TextView time;
        final TextView unread;

        Holder(View view) {
            avatar = view.findViewById(R.id.conv_avatar);
            name = view.findViewById(R.id.conv_name);
            digest = view.findViewById(R.id.conv_digest);
            time = view.findViewById(R.id.conv_time);
            unread = view.findViewById(R.id.conv_unread);
        }
    }
}
