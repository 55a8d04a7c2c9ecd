/*
 * Row holder for a video post: it passes TYPE_VIDEO to CircleViewHolder, and initSubView swaps the
 * row's ViewStub for the video body layout and keeps the inflated CircleVideoView in videoView.
 */
package com.lorbeno.uluc.enterprise.moments.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.widgets.CircleVideoView;

/**
 * Row of a post with a video.
 */
public class VideoViewHolder extends CircleViewHolder {

    public CircleVideoView videoView;

    public VideoViewHolder(View itemView) {
        super(itemView, TYPE_VIDEO);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.moments_viewstub_videobody);
        View subView = viewStub.inflate();
        videoView = (CircleVideoView) subView.findViewById(R.id.videoView);
    }
}
