/*
 * Binds each meeting record to one list row: the row's text view shows the meeting name, and its
 * image view loads the cover image with Glide.
 */
package com.lorbeno.uluc.enterprise.business.meeting;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class MeetingAdapter extends BaseQuickAdapter<MeetingEntity, BaseViewHolder> {
    public MeetingAdapter(int layoutResId, List<MeetingEntity> data) {
        super(layoutResId, data);
    }

    public MeetingAdapter(List<MeetingEntity> data) {
        super(data);
    }

    public MeetingAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingEntity item) {

        ImageView imageView= (ImageView) helper.getView(R.id.image);
        TextView textView =helper.getView(R.id.text_name);
        textView.setText(item.meetingName);
        // mContext comes from the base adapter. If the cover fails to load, the image view shows
        // the light blue colour instead.
        Glide.with(mContext).load(item.coverImg).error( R.color.light_blue).into(imageView);


    }
}
