/*
 * Base holder of a post row. The constructor makes sure the row has the post layout, lets the
 * subclass fill the ViewStub through initSubView, then looks up the shared views. initSubView runs
 * inside the super constructor, before the subclass's own field initializers. Any initializer on a
 * field set there would therefore overwrite it.
 */
package com.lorbeno.uluc.enterprise.moments.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.widgets.CommentListView;
import com.lorbeno.uluc.enterprise.moments.widgets.ExpandTextView;
import com.lorbeno.uluc.enterprise.moments.widgets.PraiseListView;
import com.lorbeno.uluc.enterprise.moments.widgets.SnsPopupWindow;

/**
 * Views of one post row: author, text, actions, likes and comments. Subclasses fill the
 * row's ViewStub with the body of their type (link, images, video, text).
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Row type codes; ImageViewHolder passes TYPE_IMAGE and TextViewHolder passes TYPE_TEXT to the
     * constructor.
     */
    public static final int TYPE_URL = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_TEXT = 4;

    public int viewType;

    public View itemLayout;
    public ImageView headIv;
    public TextView nameTv;
    public TextView urlTipTv;
    public ExpandTextView contentTv;
    public TextView timeTv;
    public TextView locationTv;
    public TextView deleteBtn;
    public ImageView snsBtn;
    public TextView commentTv;
    public TextView likeTv;
    public TextView translateTv;
    public ProgressBar progressBar;
    public LinearLayout digCommentBody;
    public PraiseListView praiseListView;
    public CommentListView commentList;
    public View digLine;
    public SnsPopupWindow snsPopupWindow;

    public CircleViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        // A row layout without the post views gets the full post row.
        if (itemView.findViewById(R.id.headIv) == null && itemView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) itemView;
            group.removeAllViews();
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.moments_circle_item, group, true);
        }
        ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.viewStub);
        // A layout without viewStub gets no body, and the subclass's fields stay null.
        if (viewStub != null) {
            initSubView(viewType, viewStub);
        }

        itemLayout = itemView.findViewById(R.id.itemLayout);
        // Falls back to the whole row when there is no itemLayout.
        if (itemLayout == null) {
            itemLayout = itemView;
        }
        // Any id missing from the layout leaves its field null.
        headIv = (ImageView) itemView.findViewById(R.id.headIv);
        nameTv = (TextView) itemView.findViewById(R.id.nameTv);
        urlTipTv = (TextView) itemView.findViewById(R.id.urlTipTv);
        contentTv = (ExpandTextView) itemView.findViewById(R.id.contentTv);
        timeTv = (TextView) itemView.findViewById(R.id.timeTv);
        locationTv = (TextView) itemView.findViewById(R.id.locationTv);
        deleteBtn = (TextView) itemView.findViewById(R.id.deleteBtn);
        snsBtn = (ImageView) itemView.findViewById(R.id.snsBtn);
        commentTv = (TextView) itemView.findViewById(R.id.commentTv);
        likeTv = (TextView) itemView.findViewById(R.id.likeTv);
        translateTv = (TextView) itemView.findViewById(R.id.translateTv);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        digCommentBody = (LinearLayout) itemView.findViewById(R.id.digCommentBody);
        praiseListView = (PraiseListView) itemView.findViewById(R.id.praiseListView);
        commentList = (CommentListView) itemView.findViewById(R.id.commentList);
        digLine = itemView.findViewById(R.id.digLine);

        // Each holder creates its own popup window.
        snsPopupWindow = new SnsPopupWindow(itemView.getContext());
    }

    /** Inflates the body of this row type into viewStub and keeps its views. */
    public abstract void initSubView(int viewType, ViewStub viewStub);
}
