/*
 * Fills the text post row's stub with the link body layout and keeps its three views, so text rows
 * carry the same structure as link rows.
 */
package com.lorbeno.uluc.enterprise.moments.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 * Row of a text-only post; it has the link body too, kept hidden.
 */
public class TextViewHolder extends CircleViewHolder {

    public LinearLayout urlBody;
    public ImageView urlImageIv;
    public TextView urlContentTv;

    public TextViewHolder(View itemView) {
        super(itemView, TYPE_TEXT);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // Inflating replaces the stub, so the link views exist on text rows too.
        viewStub.setLayoutResource(R.layout.moments_viewstub_urlbody);
        View subView = viewStub.inflate();
        urlBody = (LinearLayout) subView.findViewById(R.id.urlBody);
        urlImageIv = (ImageView) subView.findViewById(R.id.urlImageIv);
        urlContentTv = (TextView) subView.findViewById(R.id.urlContentTv);
    }
}
