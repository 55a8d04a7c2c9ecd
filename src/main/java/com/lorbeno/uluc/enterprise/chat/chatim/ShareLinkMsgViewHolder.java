/*
 * Holds the views of a shared-link message row, looked up once in the constructor, and adds five
 * hidden detail rows to a container. Each row is tagged with its index and passes a tap, with the
 * holder's current message, to the item click listener.
 */
package com.lorbeno.uluc.enterprise.chat.chatim;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.voip.api.Message;

import java.util.ArrayList;

class ShareLinkMsgViewHolder extends MsgViewHolder {
    protected TextView content;
    protected View line;
    public ViewGroup shareLinkMsgListView;
    protected ImageView mIcon;
    protected TextView nameTv;//数据名字
    protected TextView orgTv;//组织
    protected ImageView logoIv;//数据logo
    protected TextView infoTv;//数据介绍
    protected TextView pdfTv;//pdf(从内容都不能判定是pdf，那么pdf内容显示什么？)
    protected TextView titleTv;//标题
    protected ImageView leftIv;//左侧icon
    protected TextView leftTv;//左侧标题

    /**
     * Number of detail rows inflated per holder; this class never adds more to the container.
     */
    public static final int MaxViewItemCount = 5;
    public static final int childIndexStart = 1;

    public ShareLinkMsgViewHolder(Context ctx, LayoutInflater inflater, int themeId, View itemView, OnMessageItemClickListener onMessageItemClickListener, ArrayList<Message> msgList) {
        super(ctx, inflater, themeId, itemView, onMessageItemClickListener, msgList);

        content = getTextView(R.id.content);
        line = getView(R.id.view_line);
        mIcon = getImageView(R.id.img_photo);
        nameTv = getTextView(R.id.text_name);
        orgTv = getTextView(R.id.text_org);
        logoIv = getImageView(R.id.image_logo);
        infoTv = getTextView(R.id.text_introduce);
        pdfTv = getTextView(R.id.text_pdf);
        titleTv = getTextView(R.id.text_title);
        leftIv = getImageView(R.id.image_app);
        leftTv = getTextView(R.id.tv_logo);

        // The cast expects the container id to be a ViewGroup; any other view type throws
        // ClassCastException here.
        shareLinkMsgListView = (ViewGroup) getView(R.id.publish_more_msg_info_container);
        for (int i = 0; i < MaxViewItemCount; i++) {
            // A null parent means the row's own layout_ attributes are not applied when it is
            // added to the container.
            View sourceView = inflater.inflate(R.layout.layout_item_publishmsg_detail2_inner_item, null);
            // The tag is the loop index as a string, so the third row gets "2".
            sourceView.setTag("" + i);
            sourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The msg field is read when the tap happens, so a reused holder reports the
                    // message it holds at that moment; with a null msg or listener the tap does
                    // nothing.
                    if (msg != null && ShareLinkMsgViewHolder.this.onMessageItemClickListener != null) {
                        ShareLinkMsgViewHolder.this.onMessageItemClickListener.onClickMessage(v, msg);
                    }
                }
            });
            // Each row starts GONE and takes no space until it is made visible.
            sourceView.setVisibility(View.GONE);
            shareLinkMsgListView.addView(sourceView);
        }
    }


}
