/*
 * Renders a list of comments as one TextView child each, stacked vertically, and forwards taps and
 * long presses with the comment's index. setDatas clears and rebuilds every child from the list,
 * and getView composes each line with coloured names from appendName. Each child's listeners
 * capture the index when the child is built but read the listener fields only when fired, so
 * listeners may be set before or after the data.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under a post, one child view per comment ("name: text" or
 * "name reply name: text"), tappable and long-pressable.
 */
public class CommentListView extends LinearLayout {

    private List<CommentItem> mDatas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setDatas(List<CommentItem> datas) {
        // Null is treated as an empty list; otherwise the caller's list itself is kept.
        mDatas = datas == null ? new ArrayList<CommentItem>() : datas;
        // All old children are removed first, so rebinding never leaves rows from an earlier list.
        removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            addView(getView(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View getView(final int position) {
        CommentItem item = mDatas.get(position);
        int nameColor = getResources().getColor(R.color.light_blue);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(builder, item.getUser(), nameColor);
        User replyUser = item.getToReplyUser();
        if (replyUser != null) {
            // With a reply target the line reads like "Ann reply Bob: hi", using the moments_reply
            // string; otherwise it reads "Ann: hi". Only the names carry the colour span.
            builder.append(' ').append(getResources().getString(R.string.moments_reply)).append(' ');
            appendName(builder, replyUser, nameColor);
        }
        // A null content still yields the ": " separator.
        builder.append(": ").append(item.getContent() == null ? "" : item.getContent());

        TextView textView = new TextView(getContext());
        // 2 dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        textView.setText(builder);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true only when a listener consumed the long press keeps the ordinary
                // click from also firing after it; with no listener the click handler runs as
                // usual.
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
                return false;
            }
        });
        return textView;
    }

    private static void appendName(SpannableStringBuilder builder, User user, int color) {
        String name = user == null || user.getName() == null ? "" : user.getName();
        // The span runs from the builder's length before the append to its length after, so it
        // covers just this name even when text precedes it.
        int start = builder.length();
        builder.append(name);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
