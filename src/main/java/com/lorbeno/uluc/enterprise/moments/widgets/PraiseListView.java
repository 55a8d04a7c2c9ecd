/*
 * Shows the names from a list of like items as one text: a leading symbol, then comma-separated
 * names, each covered by a NameSpan that reports its index. Link movement is set in both
 * constructors because ClickableSpan taps are only delivered through it.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.moments.bean.FavortItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the people who liked a post, each one tappable.
 */
public class PraiseListView extends TextView {

    private List<FavortItem> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public PraiseListView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<FavortItem> datas) {
        this.datas = datas == null ? new ArrayList<FavortItem>() : datas;
        SpannableStringBuilder builder = new SpannableStringBuilder("\u2665 ");
        for (int i = 0; i < this.datas.size(); i++) {
            FavortItem item = this.datas.get(i);
            String name = item.getUser() == null ? "" : item.getUser().getName();
            if (i > 0) {
                builder.append(", ");
            }
            // Each span covers just its name, not the separator: for names "A" and "Bo" the text
            // has length 7, with spans from 2 to 3 and from 5 to 7.
            int start = builder.length();
            builder.append(name == null ? "" : name);
            builder.setSpan(new NameSpan(i), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The whole text is rebuilt on every call, so old spans and names never linger.
        setText(builder);
    }

    /** Blue tappable name of the like at position. */
    private class NameSpan extends ClickableSpan {
        /**
         * Index into the like list, fixed when the span is made; the listener itself is read only
         * on tap.
         */
        private final int position;

        NameSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(position);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.light_blue));
            // Drops the default link underline so the names show as coloured text.
            ds.setUnderlineText(false);
        }
    }
}
