/*
 * Shows phone contacts as PeopleEntity rows with an avatar, a name, a phone number and a letter
 * header, through MyBaseAdapter. Rows are split by subuser_id. A contact with one gets its display
 * name from PeopleEntityQuery, a formatted mobile number and a visible seal_chat_icon. A contact
 * without one shows its raw name and number, with the icon hidden. The header rule and the section
 * lookup work as in FriendAdapter.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.PhoneNumberUtils;

import java.util.ArrayList;

public class LocalContactsAdapter extends MyBaseAdapter<PeopleEntity> implements SectionIndexer {

    private final static String TAG = "LocalContactsAdapter";

    public LocalContactsAdapter(Context context) {
        super(context, R.layout.localcontact_list_item, new ArrayList<>());

    }


    @Override
    public void setHolder(MyHolder holder, PeopleEntity entity) {

        ImageView avatarView = (ImageView) holder.getView(R.id.contactitem_avatar_iv);
        TextView catalog = (TextView) holder.getView(R.id.contactitem_catalog);
        TextView name = (TextView) holder.getView(R.id.contactitem_nick);
        TextView phone = (TextView) holder.getView(R.id.phone);
        ImageView icon = (ImageView) holder.getView(R.id.seal_chat_icon);

        // entity must not be null here, since getLetter is called without a check.
        char letter = entity.getLetter();
        catalog.setText(String.valueOf(letter));

        // Example with letters A, B, B: rows 0 and 1 show a header and row 2 hides it.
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
        // The fallback avatar resource is chosen from the mobile number.
        ImageUtils.loadCircleImage(getContext(),
                avatarView, entity.icon_url,
                ImageUtils.getDefaultContactImageResource(entity.mobile));
        // TextUtils.isEmpty treats null and "" alike, so both count as having no subuser_id.
        if (TextUtils.isEmpty(entity.subuser_id)) {
            name.setText(entity.name);
            phone.setText(entity.mobile);
            icon.setVisibility(View.GONE);
        } else {
            name.setText(PeopleEntityQuery.getDisplayName(entity));
            phone.setText(PhoneNumberUtils.formatMobile(entity.mobile));
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first row whose letter equals the section code, or 0 if none does.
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
