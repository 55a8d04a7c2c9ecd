/*
 * Finds the body text, title and photo views of a published-message row once, in the constructor,
 * through the base holder's lookup helpers, and keeps them in protected fields for code that fills
 * the row.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.voip.api.Message;

import java.util.ArrayList;

class Publish1MsgViewHolder extends MsgViewHolder {
    protected TextView content;
    protected TextView title;
    protected ImageView mIcon;

    public Publish1MsgViewHolder(Context ctx, LayoutInflater inflater, int themeId, View itemView, OnMessageItemClickListener onMessageItemClickListener, ArrayList<Message> msgList) {
        // The superclass constructor has to run before the lookups below, which use its helpers.
        super(ctx, inflater, themeId, itemView, onMessageItemClickListener, msgList);

        content = getTextView(R.id.content);
        title = getTextView(R.id.title);
        mIcon = getImageView(R.id.img_photo);
    }

}
