/*
 * Binds one row of the chat list from the shared message list, reading the message at its position
 * and the one before it. bind first decides whether to show the time line. For notices it then
 * shows a tip from ChatModule.getDigest and hides the bubble row; otherwise it rebuilds that row
 * with the avatar on the correct side, the sender name, either the text or an image, and the send
 * state for own messages. A click on the bubble or on the state text passes the bound message to
 * the listener.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.voip.api.CustomMessage;
import com.lorbeno.voip.api.ImageMessage;
import com.lorbeno.voip.api.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One message row: a time line when 5 minutes passed since the previous message, a grey tip for
 * notices (types 9 and 14), else a bubble, right for own messages with their send state, left
 * with avatar (and the sender's name in groups).
 */
class ChatMsgViewHolder extends MsgViewHolder {
    /**
     * 5 * 60 * 1000 = 300000 milliseconds.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;
    private final TextView time;
    private final TextView tip;
    private final LinearLayout row;
    private final ImageView avatar;
    private final LinearLayout column;
    private final TextView name;
    private final TextView body;
    private final ImageView image;
    private final TextView status;

    ChatMsgViewHolder(Context ctx, LayoutInflater inflater, View itemView,
                      OnMessageItemClickListener listener, ArrayList<Message> msgList) {
        super(ctx, inflater, 0, itemView, listener, msgList);
        time = getTextView(R.id.chat_msg_time);
        tip = getTextView(R.id.chat_msg_tip);
        row = (LinearLayout) getView(R.id.chat_msg_row);
        avatar = getImageView(R.id.chat_msg_avatar);
        column = (LinearLayout) getView(R.id.chat_msg_bubble_column);
        name = getTextView(R.id.chat_msg_name);
        body = getTextView(R.id.chat_msg_body);
        image = getImageView(R.id.chat_msg_image);
        status = getTextView(R.id.chat_msg_status);
        // One listener serves both the bubble and the state text. It reads msg at click time, so
        // after a rebind it reports the current message, and before the first bind it does
        // nothing.
        View.OnClickListener click = v -> {
            if (msg != null && onMessageItemClickListener != null) {
                onMessageItemClickListener.onClickMessage(v, msg);
            }
        };
        getView(R.id.chat_msg_bubble).setOnClickListener(click);
        status.setOnClickListener(click);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        long when = parseTime(msg.getGlobalMsgTime());
        long before = position > 0 ? parseTime(msgList.get(position - 1).getGlobalMsgTime()) : 0;
        // The first row compares against 0, so it shows its time whenever that time parsed; an
        // unparsable time (0) hides the line. Example: 10:00:00 before 10:05:00 gives 300000 ms,
        // which equals TIME_GAP, so the line shows; 10:04:59 would hide it.
        if (when > 0 && when - before >= TIME_GAP) {
            time.setVisibility(View.VISIBLE);
            time.setText(formatTime(when));
        } else {
            time.setVisibility(View.GONE);
        }
        // The early return leaves the avatar, name and status as an earlier binding set them,
        // hidden inside the gone row.
        if (msg.getType() == 9 || msg.getType() == 14) {
            tip.setVisibility(View.VISIBLE);
            tip.setText(ChatModule.getDigest(msg));
            row.setVisibility(View.GONE);
            return;
        }
        tip.setVisibility(View.GONE);
        row.setVisibility(View.VISIBLE);

        boolean mine = msg.isSender();
        // Rows are reused, so the children are re-added in the order for this side: bubble then
        // avatar for own messages, avatar then bubble for others.
        row.removeAllViews();
        if (mine) {
            row.addView(column);
            row.addView(avatar);
        } else {
            row.addView(avatar);
            row.addView(column);
        }
        column.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        // The name is visible only on others' messages in chat type 2, but its text is set in
        // every case.
        name.setVisibility(!mine && msg.getChatType() == 2 ? View.VISIBLE : View.GONE);
        name.setText(ChatModule.getUserName(msg.getSender()));
        PeopleEntity people = ChatModule.getPeople(msg.getSender());
        String icon = people == null ? null : people.icon_url;
        if (TextUtils.isEmpty(icon)) {
            // Loading null through Glide replaces any earlier request on this view, and the
            // default head is also set directly, so a recycled row never keeps another sender's
            // avatar.
            Glide.with(ctx).load((String) null).placeholder(R.mipmap.default_head).into(avatar);
            avatar.setImageResource(R.mipmap.default_head);
        } else {
            Glide.with(ctx).load(icon).placeholder(R.mipmap.default_head).into(avatar);
        }

        // Without an image URL the bubble falls back to the text digest.
        String imageUrl = imageOf(msg);
        if (imageUrl != null) {
            body.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(imageUrl).into(image);
        } else {
            image.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
            body.setText(ChatModule.getDigest(msg));
        }

        if (mine) {
            status.setVisibility(View.VISIBLE);
            // Own messages always show a state line, though its text may be empty.
            status.setText(statusText(msg.getStatus(), msg.getChatType()));
        } else {
            status.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the url field of the message's JSON data and falls back to the thumbnail path; returns
     * null when neither is set.
     */
    private static String imageOf(Message msg) {
        if (!(msg instanceof ImageMessage)) {
            return null;
        }
        JSONObject data = ((CustomMessage) msg).getJsonData();
        String url = data == null ? null : data.optString("url");
        if (TextUtils.isEmpty(url)) {
            url = ((ImageMessage) msg).getThumbPath();
        }
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * 15 is sending, 2 is failed (tap to resend, handled by the listener), 12 is read, and 3 and 5
     * are delivered. Read and delivered stay blank in chat type 2, and any other status shows
     * nothing.
     */
    private static String statusText(int status, int chatType) {
        switch (status) {
            case 15:
                return "发送中…";
            case 2:
                return "发送失败，点击重发";
            case 12:
                return chatType == 2 ? "" : "已读";
            case 3:
            case 5:
                return chatType == 2 ? "" : "已送达";
            default:
                return "";
        }
    }

    /**
     * Parses in the device time zone; empty or unparsable text gives 0, which bind treats as
     * having no time.
     */
    private static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares the calendar day of the time with today: a time from today shows only HH:mm, and
     * any other day shows the full date as well.
     */
    private static String formatTime(long when) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        boolean today = day.format(new Date(when)).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(when));
    }
}
