package com.lorbeno.uluc.enterprise.chat.chatim;

import android.view.View;

import com.lorbeno.voip.api.Message;

/**
 * Click on a message row (or a part of it) of the chat screen.
 */
public interface OnMessageItemClickListener {
    void onClickMessage(View view, Message msg);
}
