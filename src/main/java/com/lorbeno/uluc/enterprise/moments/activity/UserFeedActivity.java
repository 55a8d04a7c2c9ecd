/*
 * Hosts the moments list of one user. go2FeedPage starts the screen only for a user with a
 * non-empty ID. initView titles it with the user's name and adds a FragmentMomentNew2 whose
 * setOrgId gets the user ID.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.FragmentMomentNew2;
import com.lorbeno.uluc.enterprise.moments.bean.User;

/**
 * The moments of one user (extra "user"), newest first.
 */
public class UserFeedActivity extends BaseActivity {

    private static final String EXTRA_USER = "user";

    public static void go2FeedPage(Context context, User user) {
        // With no user or no ID, nothing is started.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            return;
        }
        Intent intent = new Intent(context, UserFeedActivity.class);
        intent.putExtra(EXTRA_USER, user);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the chess game post's author: no game board is in the app, so the author's moments
     * (where the game was posted) are shown.
     */
    public static void startChessGame(BaseActivity activity, String userId) {
        // Builds a User from the ID alone, with empty strings for the other two fields.
        go2FeedPage(activity, new User(userId, "", ""));
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_user_feed;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        User user = (User) getIntent().getSerializableExtra(EXTRA_USER);
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) bind(R.id.titleCenter)).setText(user == null || TextUtils.isEmpty(user.getName())
                ? "" : user.getName());
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one. Without a user, the page stays empty.
        if (user == null || savedInstanceState != null) {
            return;
        }
        FragmentMomentNew2 fragment = new FragmentMomentNew2();
        // The user's ID is passed through setOrgId.
        fragment.setOrgId(user.getId());
        fragment.setType(null);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
