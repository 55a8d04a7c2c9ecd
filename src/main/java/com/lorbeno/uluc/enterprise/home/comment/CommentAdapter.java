/*
 * Renders comment rows by filling each from a CommentEntity: avatar, name, text and time, a delete
 * button only on the signed-in user's own comments, and a footer previewing the latest reply. The
 * showReply flag decides whether the reply button is visible or only keeps its space. Clicks on
 * the reply button, the whole row and the delete button are registered with the base adapter for
 * the host to handle. highlight colours the replier's name prefix in the preview.
 */
package com.lorbeno.uluc.enterprise.home.comment;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    public CommentAdapter(int layoutResId) {
        super(layoutResId);
    }

    public CommentAdapter(int layoutResId, List<CommentEntity> data) {
        super(layoutResId, data);

    }

    public CommentAdapter(List<CommentEntity> data) {
        super(data);
    }

    private boolean showReply=true;

    /**
     * True keeps the reply button visible and false makes it INVISIBLE rather than GONE, so row
     * layout does not shift; rows bound afterwards pick it up.
     */
    public void setHideReply(boolean showReply) {
        this.showReply = showReply;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentEntity item) {
        ImageView image=helper.getView(R.id.image);
        TextView nameTv=helper.getView(R.id.text_name);
        TextView contentTv=helper.getView(R.id.text_content);
        LinearLayout layoutBottom = helper.getView(R.id.layout_bottom);

        TextView countTv = helper.getView(R.id.text_count);
        TextView firstReplyTv = helper.getView(R.id.text_first_reply);
        TextView replyTv=helper.getView(R.id.text_reply);
        TextView timeTv = helper.getView(R.id.timeTv);
        TextView deleteBtn = helper.getView(R.id.deleteBtn);

        String userName = item.userName;

        ImageUtils.loadThumbnail(mContext,image,item.avatar,R.mipmap.default_head);

        nameTv.setText(!TextUtils.isEmpty(userName) ? userName : "未知用户名");
        contentTv.setText(item.content);
        // createTime is read as epoch milliseconds and formatted in the device locale as a 24-hour
        // time with weekday, date and abbreviated month.
        timeTv.setText(DateUtils.formatDateTime(App.getInstance(),item.createTime,
                DateUtils.FORMAT_SHOW_TIME |DateUtils.FORMAT_SHOW_WEEKDAY |DateUtils.FORMAT_SHOW_YEAR
                        |DateUtils.FORMAT_NO_YEAR |DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_24HOUR
                        |DateUtils.FORMAT_ABBREV_MONTH));
        // item.userId is dereferenced directly, so a null userId throws here.
        if(item.userId.equals(SPUtil.getUserID())){
            deleteBtn.setVisibility(View.VISIBLE);
        }else {
            deleteBtn.setVisibility(View.GONE);
        }
        // The footer shows only when replyCount is a non-empty string other than "0", and
        // latestReply is then read, so it must be present whenever replies are counted.
        if (!TextUtils.isEmpty(item.replyCount)&& !"0".equals(item.replyCount)) {
            layoutBottom.setVisibility(View.VISIBLE);
            countTv.setText("共" + item.replyCount +"条回复>");

            String uName = item.latestReply.userName;
            if(TextUtils.isEmpty(uName))
                uName = "未知用户";
            // the user name is matched literally, not as a regular expression
            firstReplyTv.setText(highlight(mContext,uName+"："+ item.latestReply.content,Pattern.quote(uName+"："),"#09C389",0,0));
        } else {
            layoutBottom.setVisibility(View.GONE);
        }

        if (showReply)
            replyTv.setVisibility(View.VISIBLE);
        else
            replyTv.setVisibility(View.INVISIBLE);

        helper.addOnClickListener(R.id.text_reply);
        helper.addOnClickListener(R.id.layout_all);
        helper.addOnClickListener(R.id.deleteBtn);
    }

    public  SpannableString highlight( Context context,String pattern, String str ,
                                      String maskColor, int addBegin,int addEnd) {
        SpannableString opStr = new SpannableString(pattern);
        Pattern p = Pattern.compile(str);
        Matcher mat = p.matcher(pattern);
        while(mat.find()){
            // The text to colour arrives as pattern and the regex as str. addBegin and addEnd
            // widen each span; with 0 and 0 the span is exactly the match, so "Ann：hi" with the
            // quoted "Ann：" colours indices 0 to 4.
            opStr.setSpan(new ForegroundColorSpan(Color.parseColor(maskColor)), mat.start()-addBegin, mat.end()+addEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return opStr;
    }
}
