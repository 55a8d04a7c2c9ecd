/*
 * Stand-in for AndroidTagView (co.lujun.androidtagview), which the package registry here does not
 * serve. Written from the app's call sites only.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** One tag: a single line of text inside a rounded border. Created by TagContainerLayout. */
public class TagView extends TextView {

    /** Receives taps on the tags of a TagContainerLayout, by position in its tag list. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    static final int DEFAULT_BORDER_COLOR = 0xFFE7E7E7;
    static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;

    private final GradientDrawable shape = new GradientDrawable();
    private final int borderWidth;
    private int borderColor = DEFAULT_BORDER_COLOR;

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = Math.max(1, Math.round(density));
        setText(text);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(DEFAULT_TEXT_COLOR);
        int horizontal = Math.round(12 * density);
        int vertical = Math.round(5 * density);
        setPadding(horizontal, vertical, horizontal, vertical);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15 * density);
        shape.setColor(DEFAULT_BACKGROUND_COLOR);
        shape.setStroke(borderWidth, borderColor);
        setBackground(shape);
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    public void setTagBorderColor(int color) {
        borderColor = color;
        shape.setStroke(borderWidth, borderColor);
        invalidate();
    }
}
