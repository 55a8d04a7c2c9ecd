/*
 * Row holder for a post that shares a link: it passes TYPE_URL to CircleViewHolder, and
 * initSubView swaps the row's ViewStub for the link body layout and keeps its views for the
 * adapter to fill.
 */
package com.lorbeno.uluc.enterprise.moments.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 * Row of a post sharing a link: the link's picture and title.
 */
public class URLViewHolder extends CircleViewHolder {

    public LinearLayout urlBody;
    public ImageView urlImageIv;
    public TextView urlContentTv;

    public URLViewHolder(View itemView) {
        super(itemView, TYPE_URL);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // The layout must be set before inflate(), because inflating replaces the stub in the row,
        // so this runs only once per stub.
        viewStub.setLayoutResource(R.layout.moments_viewstub_urlbody);
        View subView = viewStub.inflate();
        urlBody = (LinearLayout) subView.findViewById(R.id.urlBody);
        urlImageIv = (ImageView) subView.findViewById(R.id.urlImageIv);
        urlContentTv = (TextView) subView.findViewById(R.id.urlContentTv);
    }
}
