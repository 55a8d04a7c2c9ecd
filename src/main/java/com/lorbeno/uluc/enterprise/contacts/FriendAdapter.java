/*
 * Feeds PeopleEntity rows into a list through MyBaseAdapter, showing an avatar, a display name and
 * a letter header. The header shows on the first row and wherever an entity's letter differs from
 * the previous row, so groups come out right only when the list is ordered by letter. The
 * SectionIndexer methods map a letter to the first row that has it.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends MyBaseAdapter<PeopleEntity> implements SectionIndexer {
    protected String TAG = "FriendAdapter";
    private final Context mcontext;

    public FriendAdapter(Context context) {
        super(context, R.layout.item_contact, new ArrayList<>());
        mcontext = context;

    }

    public FriendAdapter(Context context, int layoutId) {
        super(context, layoutId, new ArrayList<>());
        mcontext = context;

    }

    public FriendAdapter(Context context, int layoutId, List<PeopleEntity> data) {
        super(context, layoutId, data);
        mcontext = context;
    }


    public void setData(List<PeopleEntity> data) {
        updateList(data);
    }

    @Override
    public void setHolder(MyHolder holder, PeopleEntity entity) {

        ImageView avatarView = (ImageView) holder.getView(R.id.contactitem_avatar_iv);
        TextView catalog = (TextView) holder.getView(R.id.contactitem_catalog);
        TextView name = (TextView) holder.getView(R.id.contactitem_nick);
        // A null entity leaves the row's views as they were last bound.
        if (entity == null) {
            return;
        }
        char letter = entity.getLetter();
        catalog.setText(String.valueOf(letter));

        // Example with letters A, A, B: rows 0 and 2 show their letter header and row 1 hides it.
        if (holder.getPosition() == 0) {
            catalog.setVisibility(View.VISIBLE);
        } else {
            int preIndex = holder.getPosition() - 1;
            if (preIndex < getList().size() && preIndex >= 0) {
                char lastAlpha = getList().get(preIndex).getLetter();
                if (letter == lastAlpha) {
                    catalog.setVisibility(View.GONE);
                } else {
                    catalog.setVisibility(View.VISIBLE);
                }
            } else {
                catalog.setVisibility(View.GONE);
            }
        }

        // The fallback avatar resource is chosen from subuser_id.
        ImageUtils.loadCircleImage(mcontext,
                avatarView, entity.icon_url,
                ImageUtils.getDefaultContactImageResource(entity.subuser_id));


        name.setText(PeopleEntityQuery.getDisplayName(entity));
    }


    /**
     * A linear scan for the first row whose letter equals the section code, returning 0 when none
     * matches. Example: letters A, B, B with section 'B' give 1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getList().size(); i++) {
            char first = getList().get(i).getLetter();
            if (Character.valueOf(first) == section) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


}
