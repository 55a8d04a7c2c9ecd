/*
 * Shows a received friend request taken from the intent and lets the user answer it. initView
 * reads the person, fills the header and wires two buttons. Accept opens
 * AcceptFriendPrivaceActivity with the person and waits for its result. Refuse goes through
 * CardExchangePrivacySetActivity.refuseCardExchange and closes the screen when it calls back.
 * onActivityResult closes the screen when the accept step returns anything but a cancel.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.more.CardExchangePrivacySetActivity;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

/**
 * A received friend request (extra "AddNewFriendActicity"): accept (choosing what to share in
 * AcceptFriendPrivaceActivity) or refuse.
 */
public class AcceptNewFriendActicity extends BaseActivity {

    /**
     * Request code that ties the accept step's result back to onActivityResult.
     */
    private static final int REQUEST_ACCEPT = 0x22;

    private PeopleEntity people;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_new_friend;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        people = getIntent().getParcelableExtra("AddNewFriendActicity");
        bind(R.id.new_friend_back).setOnClickListener(v -> finish());
        ((TextView) bind(R.id.new_friend_title)).setText("好友验证");
        // Without a person there is nothing to show or answer, so the screen closes before any
        // field is read; the button lambdas below rely on people being non-null.
        if (people == null) {
            finish();
            return;
        }
        ImageUtils.loadCircleImage(this, (ImageView) bind(R.id.new_friend_avatar), people.icon_url,
                ImageUtils.getDefaultContactImageResource(people.subuser_id));
        ((TextView) bind(R.id.new_friend_name)).setText(PeopleEntityQuery.getDisplayName(people));
        ((TextView) bind(R.id.new_friend_company)).setText(people.companyName == null ? "" : people.companyName);
        ((TextView) bind(R.id.new_friend_mobile)).setText(people.mobile == null ? "" : people.mobile);
        TextView message = bind(R.id.new_friend_message);
        // A null or empty invite message shows a default request text; the add screen hides the
        // view in that case instead.
        message.setText(TextUtils.isEmpty(people.invite_message) ? "请求添加你为好友" : people.invite_message);

        TextView accept = bind(R.id.new_friend_action);
        accept.setText("接受");
        accept.setOnClickListener(v -> {
            Intent intent = new Intent(this, AcceptFriendPrivaceActivity.class);
            // The person is handed to the accept step under the key "mDetailEntity".
            intent.putExtra("mDetailEntity", people);
            startActivityForResult(intent, REQUEST_ACCEPT);
        });
        TextView reject = bind(R.id.new_friend_reject);
        reject.setText("拒绝");
        // Refusing passes false as the card flag, together with the request's card_info; the
        // callback closes the screen whatever data it receives.
        reject.setOnClickListener(v -> CardExchangePrivacySetActivity.refuseCardExchange(this, false,
                people.card_info, data -> finish()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as answered and closes this screen, so a
        // cancel leaves the user free to choose again.
        if (requestCode == REQUEST_ACCEPT && resultCode != RESULT_CANCELED) {
            finish();
        }
    }
}
