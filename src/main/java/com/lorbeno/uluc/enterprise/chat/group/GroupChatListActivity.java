/*
 * Hosts ChatListFragment, opening it in one of several modes chosen by the static launchers. Each
 * launcher builds a Bundle of flags, stores it as the "data_key" extra and starts this activity,
 * and initView then hands that Bundle to the fragment.
 */
package com.lorbeno.uluc.enterprise.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorbeno.uluc.enterprise.baseui.BaseFragmentActivity;
import com.lorbeno.uluc.enterprise.chat.ChatListFragment;

public class GroupChatListActivity extends BaseFragmentActivity {
    @Override
    public void initView(Bundle savedInstanceState) {
        // Each launcher below puts its flag Bundle under "data_key", so this extra decides which
        // mode the fragment opens in.
        setFragment(ChatListFragment.class, getIntent().getBundleExtra("data_key"));
    }

    public static void launchSecretChat(Activity activity) {
        Intent intent = new Intent(activity, GroupChatListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPrivate", true);
        intent.putExtra("data_key", bundle);
        activity.startActivity(intent);
    }

    public static void launchShareToGroup(Activity activity, String shareInfo) {
        Intent intent = new Intent(activity, GroupChatListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("shareMode", true);
        bundle.putString("shareInfo", shareInfo);
        intent.putExtra("data_key", bundle);
        activity.startActivity(intent);
    }

    /**
     * Reuses the given intent, keeping its extras, to open the conversation list in share mode.
     */
    public static void launchShareToConversations(Activity activity, Intent intent) {
        // setClass redirects the caller's intent here while its other extras travel along with the
        // share flag.
        intent.setClass(activity, GroupChatListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("shareMode", true);
        // Any "data_key" extra the caller already set is replaced by this Bundle.
        intent.putExtra("data_key", bundle);
        activity.startActivity(intent);
    }

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, GroupChatListActivity.class);
        Bundle bundle = new Bundle();
        // The plain group list sets only this flag, without the private or share flags.
        bundle.putBoolean("group_chats", true);
        intent.putExtra("data_key", bundle);
        activity.startActivity(intent);
    }
}
