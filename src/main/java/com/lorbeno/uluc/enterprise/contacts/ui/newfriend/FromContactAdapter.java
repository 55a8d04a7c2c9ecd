/*
 * Adapts a list of address-book people to ListView rows. setData copies the given list into the
 * adapter's own list and refreshes. getView reuses or inflates a row, fills name, formatted mobile
 * and avatar, and shows a letter header only on the first row of each run of equal letters. Row
 * taps go to the listener given at construction, which may be null.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.newfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the phone's address book (name, number, a letter header per letter run); a tap goes
 * to the listener.
 */
public class FromContactAdapter extends BaseAdapter {

    /**
     * Row taps of the address book, next to the request callbacks.
     */
    public interface OnFriendClickListener extends RequestFriendListener {
        /**
         * Receives the person of the tapped row.
         */
        void onItemClickListener(PeopleEntity entity);
    }

    private final Context context;
    private final OnFriendClickListener listener;
    /**
     * The adapter's own copy, so later changes to the list passed to setData do not reach the
     * rows.
     */
    private final List<PeopleEntity> list = new ArrayList<>();

    public FromContactAdapter(Context context, OnFriendClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<PeopleEntity> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PeopleEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.localcontact_list_item, parent, false);
        final PeopleEntity entity = list.get(position);
        TextView catalog = view.findViewById(R.id.contactitem_catalog);
        char letter = entity.getLetter();
        catalog.setText(String.valueOf(letter));
        // A header shows when the letter differs from the previous row's letter, which assumes the
        // list is ordered by letter. For letters A, A, B, headers show at positions 0 and 2;
        // unsorted data can give one letter several headers.
        boolean header = position == 0 || list.get(position - 1).getLetter() != letter;
        // Visibility is set both ways because a reused row may carry the previous row's state.
        catalog.setVisibility(header ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.contactitem_nick)).setText(entity.name);
        ((TextView) view.findViewById(R.id.phone)).setText(PhoneNumberUtils.formatMobile(entity.mobile));
        view.findViewById(R.id.seal_chat_icon).setVisibility(View.GONE);
        ImageUtils.loadCircleImage(context, (ImageView) view.findViewById(R.id.contactitem_avatar_iv),
                entity.icon_url, ImageUtils.getDefaultContactImageResource(entity.mobile));
        // A new listener on each bind captures this row's entity, so a reused view never reports
        // the person it showed before.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClickListener(entity);
            }
        });
        return view;
    }
}
