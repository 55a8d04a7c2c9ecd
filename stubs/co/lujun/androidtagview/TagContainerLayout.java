/*
 * Stand-in for AndroidTagView (co.lujun.androidtagview), which the package registry here does not
 * serve. Written from the app's call sites only: setTags, getTagView, setOnTagClickListener.
 *
 * Lays out one TagView per tag from left to right, wrapping onto a new line when a row is full.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one TagView per tag in left-to-right rows, starting a new row when the next tag would
 * pass the right padding edge. onMeasure and onLayout walk the children in the same order with the
 * same spacing, so their row breaks agree. This stub passes its AttributeSet only to the super
 * constructor and fixes both gaps at 8dp. AndroidTagView instead reads its spacing, border and
 * colour attributes from XML.
 */
public class TagContainerLayout extends ViewGroup {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final List<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalSpacing = Math.round(8 * density);
        verticalSpacing = Math.round(8 * density);
    }

    /** Replaces all tags with one TagView per string, in list order. */
    public void setTags(List<String> newTags) {
        removeAllViews();
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        for (int i = 0; i < tags.size(); i++) {
            addView(createTagView(i, tags.get(i)));
        }
        requestLayout();
    }

    /** The view of the tag at {@code position}, or null if there is none. */
    public TagView getTagView(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        View child = getChildAt(position);
        return child instanceof TagView ? (TagView) child : null;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    private TagView createTagView(final int position, final String text) {
        TagView view = new TagView(getContext(), text == null ? "" : text);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(position, text);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener == null) {
                    return false;
                }
                onTagClickListener.onTagLongClick(position, text);
                return true;
            }
        });
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        boolean anyLine = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int needed = lineWidth == 0 ? w : lineWidth + horizontalSpacing + w;
            if (lineWidth > 0 && needed > maxLineWidth) {
                // Close the current line and start a new one with this tag.
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, h);
            }
            anyLine = true;
        }
        if (anyLine) {
            widest = Math.max(widest, lineWidth);
            totalHeight += lineHeight;
        }
        int width = widthMode == MeasureSpec.EXACTLY
                ? widthSize
                : resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = (r - l) - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
