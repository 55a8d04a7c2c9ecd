/*
 * Turns an EditText into a four-box code field. The EditText keeps the real text, and onDraw
 * paints the boxes and digits itself from getText. An InputFilter caps the length at four and the
 * selection menu and long press are disabled. A TextWatcher redraws on every change and reports
 * the code whenever four characters are present.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Four-digit code input drawn as four boxes, one digit per box. When the last digit is typed the
 * OnFullListener gets the whole code.
 */
public class PinInputView extends AppCompatEditText {

    private static final int PIN_LENGTH = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnFullListener onFullListener;

    public interface OnFullListener {
        void OnFull(String code);
    }

    public PinInputView(Context context) {
        this(context, null);
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter truncates any input beyond four characters, so the text never has more
        // characters than there are boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        // With onCreateActionMode returning false, the copy/paste toolbar never appears, which
        // goes together with the disabled long press.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(24 * density);
        // The 56dp minimum height leaves room for the boxes, whose side is limited by the inner
        // height.
        setMinHeight((int) (56 * density));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Fires on every change that leaves four characters. Typing the fourth digit calls
                // it once, and deleting one digit and typing again calls it again.
                if (s.length() == PIN_LENGTH && onFullListener != null) {
                    onFullListener.OnFull(s.toString());
                }
            }
        });
    }

    public void setOnFullListener(OnFullListener listener) {
        this.onFullListener = listener;
    }

    /**
     * super.onDraw is never called, so the characters appear only in the boxes painted here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 12 * density;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box side is the smaller of the inner height and each box's share of the width. A
        // 1080 px wide view with no padding at density 3 has a 36 px gap, giving (1080 − 108) / 4
        // = 243, which is then capped by the height.
        float size = Math.min(height, (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (PIN_LENGTH - 1)) / PIN_LENGTH);
        if (size <= 0) {
            return;
        }
        float total = size * PIN_LENGTH + gap * (PIN_LENGTH - 1);
        // The row of boxes is centred horizontally on the full view width.
        float left = (getWidth() - total) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < PIN_LENGTH; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // The box at index length is the next one to fill and is outlined blue while the view
            // has focus. After four digits no box matches, so all of them stay grey.
            boxPaint.setColor(i == length && isFocused() ? 0xFF1E6FD9 : 0xFFCCCCCC);
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
            if (i < length) {
                float y = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), y, textPaint);
            }
        }
    }
}
