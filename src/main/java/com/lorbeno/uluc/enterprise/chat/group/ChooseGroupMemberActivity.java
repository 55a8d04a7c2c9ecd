/*
 * Lets the user pick several members of one group and returns them to the caller. initView reads
 * the group id and the people to exclude from the intent, sets up a multi-choice list and
 * registers a local broadcast receiver. loadMembers rebuilds the candidates from the locally
 * stored group members, and the receiver calls it again when a member broadcast for this group
 * arrives. returnSelected maps the checked rows back to candidates by position and returns them as
 * "invite_members".
 */
package com.lorbeno.uluc.enterprise.chat.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.ChatModule;
import com.lorbeno.uluc.enterprise.chat.convert.XmppConnection;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.voip.api.GroupMember;
import com.lorbeno.voip.api.MLoginApi;
import com.lorbeno.voip.api.MessagingApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks members of the group "group_id" (without me and the people in "memberList") and returns
 * them as "invite_members" (PeopleEntity list, subuser_id = member id).
 */
public class ChooseGroupMemberActivity extends BaseActivity {
    private String groupId;
    private ListView listView;
    /**
     * Index-aligned with the adapter's names: entry i is the person shown in row i, which
     * returnSelected relies on.
     */
    private final List<PeopleEntity> candidates = new ArrayList<>();
    /**
     * Holds both user_id and subuser_id of every person passed in, so a member is hidden whichever
     * of the two ids the group stores.
     */
    private final Set<String> excluded = new HashSet<>();

    private final BroadcastReceiver memberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts for this screen's group reload the list. With a null groupId, only a
            // broadcast without "group_to" matches.
            if (TextUtils.equals(groupId, intent.getStringExtra("group_to"))) {
                loadMembers();
            }
        }
    };

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_choose_group_member;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        groupId = getIntent().getStringExtra("group_id");
        // A missing or unexpected memberList leaves nothing more excluded; the exception is
        // printed and setup continues.
        try {
            Serializable list = getIntent().getSerializableExtra("memberList");
            if (list instanceof List) {
                for (Object item : (List<?>) list) {
                    if (item instanceof PeopleEntity) {
                        excluded.add(((PeopleEntity) item).subuser_id);
                        excluded.add(((PeopleEntity) item).user_id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bind(R.id.choose_member_back).setOnClickListener(v -> finish());
        bind(R.id.choose_member_confirm).setOnClickListener(v -> returnSelected());
        listView = bind(R.id.choose_member_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setEmptyView(bind(R.id.choose_member_empty));
        LocalBroadcastManager.getInstance(this).registerReceiver(memberReceiver,
                new IntentFilter("com.lorbeno.voip.groupMember"));
        // Shows the stored members at once; the receiver reloads the list when a matching member
        // broadcast arrives.
        loadMembers();
        if (!TextUtils.isEmpty(groupId) && MLoginApi.isLogin()) {
            // The member check runs off the main thread and starts only when there is a group id
            // and a logged-in account.
            new Thread(() -> XmppConnection.getInstance().checkGroupMember(groupId)).start();
        }
    }

    private void loadMembers() {
        // Both lists are rebuilt from scratch on each load, and a new adapter is set, so rows
        // never pile up across reloads.
        candidates.clear();
        List<String> names = new ArrayList<>();
        List<GroupMember> members = TextUtils.isEmpty(groupId) ? null : MessagingApi.getGroupMembers(groupId);
        if (members != null) {
            for (GroupMember member : members) {
                String id = member.getMemberId();
                // Skips members with no id, anyone the caller excluded, and the current account.
                // For example, with members A, B and me, and A excluded, only B is listed.
                if (TextUtils.isEmpty(id) || excluded.contains(id) || id.equals(MLoginApi.currentAccount.id)) {
                    continue;
                }
                // A member with no local contact becomes a bare entry keyed by its id. subuser_id
                // then falls back to the id, so each returned person has a contact key.
                PeopleEntity people = ChatModule.getPeople(id);
                if (people == null) {
                    people = new PeopleEntity();
                    people.user_id = id;
                }
                if (TextUtils.isEmpty(people.subuser_id)) {
                    people.subuser_id = id;
                }
                candidates.add(people);
                names.add(ChatModule.getUserName(id));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void returnSelected() {
        ArrayList<PeopleEntity> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            // checked may be null. Row i maps to candidates.get(i) because names and candidates
            // were filled in the same loop.
            if (checked != null && checked.get(i)) {
                chosen.add(candidates.get(i));
            }
        }
        if (chosen.isEmpty()) {
            // When nothing is checked, the screen stays open with a prompt instead of returning an
            // empty result.
            showToast("请选择成员");
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("invite_members", chosen);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initView registered, so it does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(memberReceiver);
        super.onDestroy();
    }
}
