/*
 * Stacks a hidden VideoView, a cover image and a centred play icon in one frame, and shows the
 * cover until a tap starts playback in place. A tap first reports the bound row position to the
 * listener, then plays; another tap while playing pauses. Completion, playback errors, a change of
 * URL and detaching from the window each hide the player and bring the cover back, and all but
 * completion also stop playback. The player's visibility also records a loaded, paused video, and
 * this decides whether the next tap resumes or loads afresh.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

/**
 * The video of a post: its cover picture with a play button; a tap plays the video in place and
 * tells the listener the row position.
 */
public class CircleVideoView extends FrameLayout implements View.OnClickListener {

    private final VideoView videoPlayer;
    private final ImageView coverIv;
    private final ImageView playIv;
    private String videoUrl;
    /**
     * Stays -1 until setPostion is called, so a view that was never given a position reports -1.
     */
    private int postion = -1;
    private OnPlayClickListener onPlayClickListener;

    public interface OnPlayClickListener {
        void onPlayClick(int pos);
    }

    public CircleVideoView(Context context) {
        this(context, null);
    }

    public CircleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoPlayer = new VideoView(context);
        videoPlayer.setVisibility(GONE);
        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        coverIv = new ImageView(context);
        coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverIv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playIv = new ImageView(context);
        playIv.setImageResource(android.R.drawable.ic_media_play);
        addView(playIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(this);
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showCover();
            }
        });
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showCover();
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog, and the cover returns instead.
                return true;
            }
        });
    }

    /** The video to play; stops the one of the previous binding. */
    public void setVideoUrl(String videoUrl) {
        // Rebinding the same URL leaves a playing or paused video untouched; only a different URL
        // stops the player and hides it.
        if (!TextUtils.equals(this.videoUrl, videoUrl)) {
            videoPlayer.stopPlayback();
            showCover();
        }
        this.videoUrl = videoUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        Glide.with(getContext()).load(videoImgUrl).centerCrop().into(coverIv);
    }

    /** Row position reported by the play click. */
    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    @Override
    public void onClick(View v) {
        // The player stays visible behind the play icon, and this is what lets the next tap
        // resume.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            playIv.setVisibility(VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (onPlayClickListener != null) {
            onPlayClickListener.onPlayClick(postion);
        }
        // A visible player means the video was paused, not finished or reset, so it resumes from
        // where it stopped instead of loading the URI again from the start.
        boolean paused = videoPlayer.getVisibility() == VISIBLE;
        coverIv.setVisibility(GONE);
        playIv.setVisibility(GONE);
        videoPlayer.setVisibility(VISIBLE);
        if (!paused) {
            videoPlayer.setVideoURI(Uri.parse(videoUrl));
        }
        videoPlayer.start();
    }

    private void showCover() {
        videoPlayer.setVisibility(GONE);
        coverIv.setVisibility(VISIBLE);
        playIv.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the view leaves the window, for example when its row scrolls
        // away, and resets the view to the cover.
        videoPlayer.stopPlayback();
        showCover();
        super.onDetachedFromWindow();
    }
}
