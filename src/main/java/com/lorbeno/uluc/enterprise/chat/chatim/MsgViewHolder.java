/*
 * Base row holder for the chat message list. The constructor stores the context, inflater, theme
 * id, click listener and the shared message list. bind(position) records which message the row
 * shows in msg, and the getView, getTextView and getImageView helpers look up child views of the
 * row.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.voip.api.Message;

import java.util.ArrayList;

/**
 * Base of the message row holders: keeps the list, the click listener and the bound message,
 * and looks up views of the row.
 */
class MsgViewHolder extends RecyclerView.ViewHolder {
    protected Context ctx;
    protected LayoutInflater inflater;
    protected int themeId;
    protected OnMessageItemClickListener onMessageItemClickListener;
    protected ArrayList<Message> msgList;
    protected Message msg;

    public MsgViewHolder(Context ctx, LayoutInflater inflater, int themeId, View itemView,
                         OnMessageItemClickListener onMessageItemClickListener, ArrayList<Message> msgList) {
        super(itemView);
        this.ctx = ctx;
        this.inflater = inflater;
        this.themeId = themeId;
        this.onMessageItemClickListener = onMessageItemClickListener;
        this.msgList = msgList;
    }

    /**
     * Binds the message at position of msgList.
     */
    public void bind(int position) {
        // Reads from the shared list, so position must be a valid index of msgList; an
        // out-of-range index throws.
        msg = msgList.get(position);
    }

    protected View getView(int id) {
        return itemView.findViewById(id);
    }

    protected TextView getTextView(int id) {
        View view = itemView.findViewById(id);
        // Returns null both when the id is not found and when the view is not a TextView, so
        // callers must null-check the result.
        return view instanceof TextView ? (TextView) view : null;
    }

    protected ImageView getImageView(int id) {
        View view = itemView.findViewById(id);
        return view instanceof ImageView ? (ImageView) view : null;
    }
}
