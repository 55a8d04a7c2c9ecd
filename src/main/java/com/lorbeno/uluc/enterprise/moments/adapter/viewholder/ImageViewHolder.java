/*
 * Fills the post row's stub with the picture body and keeps its MultiImageView.
 */
package com.lorbeno.uluc.enterprise.moments.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;

/**
 * Row of a post with pictures (nine-grid).
 */
public class ImageViewHolder extends CircleViewHolder {

    public MultiImageView multiImageView;

    public ImageViewHolder(View itemView) {
        super(itemView, TYPE_IMAGE);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // The layout must be set before inflate, and a ViewStub can be inflated only once, which
        // happens in the super constructor.
        viewStub.setLayoutResource(R.layout.comments_viewstub_imgbody);
        View subView = viewStub.inflate();
        multiImageView = (MultiImageView) subView.findViewById(R.id.multiImagView);
    }
}
