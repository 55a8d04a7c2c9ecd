/*
 * Shows a person the user may add as a friend and starts the request. initView reads the person
 * from the intent and draws the header with showPeople. When the person has neither a name nor a
 * nickname it calls load, which fetches the profile by id and redraws the header. The add button
 * opens SettingPrivaceActivity with the person, and a non-cancelled result from it closes this
 * screen. The refuse button of the shared layout is hidden.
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
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * A person to add as a friend (extra "AddNewFriendActicity"): who it is, then the privacy step
 * (SettingPrivaceActivity) that sends the request.
 */
public class AddNewFriendActicity extends BaseActivity {

    /**
     * Request code that ties the privacy step's result back to onActivityResult.
     */
    private static final int REQUEST_PRIVACY = 0x21;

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
        ((TextView) bind(R.id.new_friend_title)).setText("添加好友");
        // Without a person the screen toasts and closes before any field is read, since the code
        // below and load dereference people.
        if (people == null) {
            showToast("没有要添加的人");
            finish();
            return;
        }
        showPeople(people);
        // A person with neither a name nor a nickname counts as known only by id. The header is
        // drawn first with whatever fields are present and redrawn once load's answer arrives.
        if (TextUtils.isEmpty(people.name) && TextUtils.isEmpty(people.nickname)) {
            load();
        }
        TextView action = bind(R.id.new_friend_action);
        action.setText("添加好友");
        action.setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingPrivaceActivity.class);
            intent.putExtra("mDetailEntity", people);
            startActivityForResult(intent, REQUEST_PRIVACY);
        });
        // The layout is shared with the accept screen; adding has no refuse action.
        goneView(bind(R.id.new_friend_reject));
    }

    /** A person known only by id: who it is, from findUserById. */
    private void load() {
        // subuser_id is used when non-empty, otherwise user_id.
        String id = !TextUtils.isEmpty(people.subuser_id) ? people.subuser_id : people.user_id;
        // The request runs on the io scheduler and its answer is handled on the main thread, where
        // the header views may be touched.
        addDisposable(ApiManager.getInstance().findUserById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // The body is parsed as JSON inside the success consumer. A parse exception
                    // thrown there is routed by RxJava to the error consumer, which toasts its
                    // message.
                    JSONObject answer = new JSONObject(body.string());
                    JSONObject user = answer.optJSONObject("data");
                    // Only code 100000 together with a data object counts as success; otherwise
                    // the server's message is toasted and the person stays unchanged.
                    if (answer.optInt("code") != 100000 || user == null) {
                        showToast(answer.optString("message"));
                        return;
                    }
                    // optString gives "" for a missing key, so an absent field replaces the
                    // earlier value with empty text rather than null.
                    people.name = user.optString("username");
                    people.icon_url = user.optString("avatar");
                    people.companyName = user.optString("organizationName");
                    people.mobile = user.optString("phoneNumber");
                    showPeople(people);
                }, e -> showToast(e.getMessage())));
    }

    /** Fills the shared person header of the new-friend screens. */
    void showPeople(PeopleEntity entity) {
        ImageUtils.loadCircleImage(this, (ImageView) bind(R.id.new_friend_avatar), entity.icon_url,
                ImageUtils.getDefaultContactImageResource(entity.subuser_id));
        ((TextView) bind(R.id.new_friend_name)).setText(PeopleEntityQuery.getDisplayName(entity));
        ((TextView) bind(R.id.new_friend_company)).setText(entity.companyName == null ? "" : entity.companyName);
        ((TextView) bind(R.id.new_friend_mobile)).setText(entity.mobile == null ? "" : entity.mobile);
        // A null company or mobile shows as empty text. Once the message view has been hidden, a
        // later call does not show it again, because the other branch only sets text.
        TextView message = bind(R.id.new_friend_message);
        if (TextUtils.isEmpty(entity.invite_message)) {
            goneView(message);
        } else {
            message.setText(entity.invite_message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED means the request step ended, so this screen
        // closes; a cancel keeps it open.
        if (requestCode == REQUEST_PRIVACY && resultCode != RESULT_CANCELED) {
            finish();
        }
    }
}
