/*
 * Lists the people with new moments and opens a person's moment feed on tap. On first creation
 * initView moves FragmentMore.newMommetsItems into the local people list and empties the shared
 * one; after recreation it reads people back from the state that onSaveInstanceState wrote. The
 * count in the title and the rows of PeopleAdapter, which are built in code without a layout file,
 * both come from people.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.more.FragmentMore;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The people with new moments (FragmentMore.newMommetsItems); a tap opens their moments. Once
 * seen, the list is emptied.
 */
public class MomentCommentsActivity extends BaseActivity {

    /**
     * The only copy of these people once the shared list is emptied, which is why it goes into the
     * saved state.
     */
    private final List<PeopleEntity> people = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_moment_comments;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // a recreated screen takes its people from its saved state: the shared list is emptied already
        if (savedInstanceState != null) {
            // Read under the "people" key that onSaveInstanceState writes.
            people.addAll(savedInstanceState.<PeopleEntity>getParcelableArrayList("people"));
        } else {
            // Copied before the shared list is cleared; the other order would leave this screen
            // empty.
            people.addAll(FragmentMore.newMommetsItems);
            FragmentMore.newMommetsItems.clear();
        }
        ((TextView) bind(R.id.titleCenter)).setText(people.size() + " "
                + getString(R.string.new_message_count));

        RecyclerView recyclerView = bind(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PeopleAdapter());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a new ArrayList, the type the Bundle method takes.
        outState.putParcelableArrayList("people", new ArrayList<>(people));
    }

    /** One row per person: avatar and name. */
    private class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.Holder> {

        /**
         * Keeps the avatar and name views so binding needs no view lookups.
         */
        class Holder extends RecyclerView.ViewHolder {
            final ImageView avatar;
            final TextView name;

            Holder(LinearLayout row, ImageView avatar, TextView name) {
                super(row);
                this.avatar = avatar;
                this.name = name;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sizes are in dp: at density 2.0 the padding is 24 px and the avatar 80 by 80 px.
            int padding = dp(12);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(parent.getContext());
            row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(parent.getContext());
            name.setPadding(padding, 0, 0, 0);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(getResources().getColor(R.color.color_333333));
            row.addView(name);
            return new Holder(row, avatar, name);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final PeopleEntity entity = people.get(position);
            // Nickname first, then name, then "": an entity with no nickname and name "abc" shows
            // "abc".
            final String displayName = entity.nickname == null ? (entity.name == null ? "" : entity.name) : entity.nickname;
            holder.name.setText(displayName);
            // The fallback picture is chosen by ImageUtils from the display name.
            ImageUtils.loadCircleImage(MomentCommentsActivity.this, holder.avatar, entity.icon_url,
                    ImageUtils.getDefaultContactImageResource(displayName));
            // Set on every bind, so a recycled row opens the feed of the person it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feed gets the same display name as the row, nickname included when there
                    // is one.
                    UserFeedActivity.go2FeedPage(MomentCommentsActivity.this,
                            new User(entity.user_id, displayName, entity.icon_url));
                }
            });
        }

        @Override
        public int getItemCount() {
            return people.size();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels for this display, truncating: dp(12) is 24 at density 2.0 and 18
        // at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
