/*
 * Draws a column of index letters and maps touches back to a letter. choose is the highlight set
 * from outside by refresh and touched is the letter under the finger; either one is drawn blue and
 * bold, while keyList only affects the colours. onDraw and onTouchEvent share the same layout
 * maths built on itemHeight, so a touch at a given y lands on the letter drawn there.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical letter index beside a ListView. Touching or sliding over it reports each newly touched
 * letter to the OnTouchingLetterChangedListener. refresh highlights the letter of the list's
 * first visible row; letters that have no key in the list set with refreshKeyList are drawn grey.
 */
public class LetterListView extends View {

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Null until refreshKeyList is called. While it is null, every letter is drawn in the normal
     * grey.
     */
    private Map<String, Integer> keyList;
    /**
     * -1 means no letter. Any index outside letters never matches, so nothing is highlighted.
     */
    private int choose = -1;
    private int touched = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public void setLetters(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        // Both indexes are cleared because they could point at a different letter, or past the
        // end, in the new array.
        choose = -1;
        touched = -1;
        requestLayout();
        invalidate();
    }

    public String[] getLetters() {
        return letters;
    }

    /**
     * Highlights the letter at index.
     */
    public void refresh(int index) {
        if (choose != index) {
            choose = index;
            invalidate();
        }
    }

    /**
     * Letter to first position of the list; letters missing from it are drawn grey.
     */
    public void refreshKeyList(HashMap<String, Integer> keyList) {
        this.keyList = keyList;
        invalidate();
    }

    private float itemHeight() {
        float density = getResources().getDisplayMetrics().density;
        int count = Math.max(1, letters.length);
        // Each row gets an equal share of the padded height, capped at 22dp. A 300 px tall view at
        // density 2 with 27 letters gives 300 / 27 ≈ 11.1 px, under the 44 px cap. Math.max(1, …)
        // keeps the divisor from being zero when letters is empty.
        return Math.min((getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count, 22 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float item = itemHeight();
        // When the cap applies, the letters fill less than the full height, and top centres the
        // block vertically inside the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - item * letters.length) / 2f;
        // The text size is 80% of the row height, but never more than 12dp.
        paint.setTextSize(Math.min(item * 0.8f, 12 * density));
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            boolean highlighted = i == choose || i == touched;
            if (highlighted) {
                paint.setColor(0xFF1E6FD9);
            } else if (keyList != null && !keyList.containsKey(letters[i])) {
                paint.setColor(0xFFBBBBBB);
            } else {
                paint.setColor(0xFF666666);
            }
            paint.setFakeBoldText(highlighted);
            // drawText's y is the baseline. Adding half a row and subtracting the midpoint of
            // ascent and descent puts the glyph's vertical centre on the row's centre.
            float y = top + item * i + item / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        int action = event.getAction();
        // Lifting or cancelling the touch clears the touch highlight and the background, but
        // leaves choose as it is.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            setBackgroundColor(0x00000000);
            invalidate();
            return true;
        }
        float item = itemHeight();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - item * letters.length) / 2f;
        // Example: with top 10 and item 20, a touch at y 75 gives (75 − 10) / 20 = 3.25, so letter
        // 3, "D". Touches above or below the column clamp to the first or last letter.
        int index = (int) ((event.getY() - top) / item);
        index = Math.max(0, Math.min(letters.length - 1, index));
        // The listener fires only when the finger moves onto a new letter, not on every move
        // event.
        if (index != touched) {
            touched = index;
            setBackgroundColor(0x22000000);
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
            }
            invalidate();
        }
        return true;
    }
}
