/*
 * Builds a vertical pair of a link-enabled text and a switch line, and folds the text to
 * MAX_LINES. setText resets to the folded state and decides, after layout, whether the switch is
 * needed. The switch's click toggles the expanded flag through setExpand, which changes the line
 * limit and the switch label together.
 */
package com.lorbeno.uluc.enterprise.moments.widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 * Post text folded to a few lines, with a "full text" / "fold" switch below it. The text is the
 * child R.id.contentText, the switch R.id.textPlus.
 */
public class ExpandTextView extends LinearLayout {

    /** Lines shown while folded. */
    public static final int MAX_LINES = 6;

    private final TextView contentText;
    private final TextView textPlus;
    private boolean expanded;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        contentText = new TextView(context);
        contentText.setId(R.id.contentText);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentText.setTextColor(getResources().getColor(R.color.color_333333));
        // Needed so that clickable spans in the text react to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setMaxLines(MAX_LINES);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textPlus = new TextView(context);
        textPlus.setId(R.id.textPlus);
        textPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textPlus.setTextColor(getResources().getColor(R.color.light_blue));
        textPlus.setText(R.string.moments_expand);
        textPlus.setVisibility(GONE);
        textPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpand(!expanded);
            }
        });
        addView(textPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the text folded; the switch appears when it needs more than MAX_LINES lines.
     */
    public void setText(CharSequence text) {
        // Every new text starts folded, so a recycled view does not keep the expanded state of its
        // previous text.
        expanded = false;
        contentText.setMaxLines(MAX_LINES);
        contentText.setText(text);
        textPlus.setText(R.string.moments_expand);
        textPlus.setVisibility(GONE);
        // The line count is only known once the text is laid out, so the check is posted to run
        // afterwards: text of 8 lines shows the switch, while 6 lines or fewer keep it hidden.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                textPlus.setVisibility(contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE);
            }
        });
    }

    private void setExpand(boolean expand) {
        expanded = expand;
        // Integer.MAX_VALUE lifts the line limit entirely when expanded.
        contentText.setMaxLines(expand ? Integer.MAX_VALUE : MAX_LINES);
        textPlus.setText(expand ? R.string.moments_collapse : R.string.moments_expand);
    }
}
