/*
 * Shows a small dialog of two text items for one comment. One copies its content to the clipboard;
 * the other deletes it and is visible only when the comment's user id equals the id of
 * DatasUtil.curUser and a presenter was given. Either tap performs its action, if any, and then
 * closes the dialog; delete hands the post position and comment id to the presenter.
 */
package com.lorbeno.uluc.enterprise.moments.widgets.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.mvp.presenter.CirclePresenter;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;

/**
 * Actions on one comment: copy its text, and delete it when the current user wrote it.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private final CirclePresenter mPresenter;
    private final CommentItem mCommentItem;
    /**
     * Position of the post in the list, passed to the presenter with the comment id.
     */
    private final int mCirclePosition;
    private final TextView copyTv;
    private final TextView deleteTv;

    public CommentDialog(Context context, CirclePresenter presenter, CommentItem commentItem, int circlePosition) {
        super(context);
        mContext = context;
        mPresenter = presenter;
        mCommentItem = commentItem;
        mCirclePosition = circlePosition;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(context.getResources().getColor(R.color.white));
        copyTv = createItem(context, R.string.moments_copy);
        deleteTv = createItem(context, R.string.delete);
        content.addView(copyTv);
        content.addView(deleteTv);
        // Ids are compared with equals, so the same id in different objects still matches; a null
        // comment or comment user hides delete.
        boolean mine = commentItem != null && commentItem.getUser() != null
                && DatasUtil.curUser.getId().equals(commentItem.getUser().getId());
        deleteTv.setVisibility(mine && presenter != null ? View.VISIBLE : View.GONE);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    private TextView createItem(Context context, int textRes) {
        // 14 dp converted to pixels; the left and right sides get twice that.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        TextView item = new TextView(context);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(context.getResources().getColor(R.color.color_333333));
        item.setText(textRes);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onClick(View v) {
        if (v == copyTv) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && mCommentItem != null) {
                // The clip's label is fixed and the content is copied as plain text; the toast
                // confirms the copy only when a clipboard service was found.
                clipboard.setPrimaryClip(ClipData.newPlainText("comment", mCommentItem.getContent()));
                Toast.makeText(mContext, R.string.moments_copied, Toast.LENGTH_SHORT).show();
            }
        } else if (v == deleteTv && mPresenter != null && mCommentItem != null) {
            mPresenter.deleteComment(mCirclePosition, mCommentItem.getId());
        }
        // Runs after every tap, including a copy that found no clipboard.
        dismiss();
    }
}
