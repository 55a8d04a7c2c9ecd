/*
 * Adds icon handling to an EditText. init sets up the icons, background and padding, and a
 * TextWatcher calls updateIcons on every change so the clear icon shows only while there is text.
 * onTouchEvent treats a release near the right edge as a tap on that icon and clears the field,
 * which fires the watcher again and removes the icon.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Single-line search box: a search icon on the left and, while there is text, a clear icon on the
 * right that empties the field. Callers listen with addTextChangedListener.
 */
public class SearchView extends AppCompatEditText {

    private Drawable searchIcon;
    private Drawable clearIcon;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int size = dp(16);
        searchIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_search);
        if (searchIcon != null) {
            // setCompoundDrawables draws each drawable with its own bounds, so both icons get
            // explicit 16dp bounds here.
            searchIcon.setBounds(0, 0, size, size);
        }
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, size, size);
        }
        setCompoundDrawablePadding(dp(6));
        // The theme's EditText underline is replaced by a rounded grey box.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F5F5F5"));
        bg.setCornerRadius(dp(16));
        setBackground(bg);
        setPadding(dp(12), dp(6), dp(12), dp(6));
        updateIcons();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcons();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateIcons() {
        boolean hasText = getText() != null && getText().length() > 0;
        // The clear icon is also left off when the field is disabled.
        setCompoundDrawables(searchIcon, null, hasText && isEnabled() ? clearIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable. Null means the clear icon is not
        // showing, so the touch passes through unchanged.
        Drawable right = getCompoundDrawables()[2];
        // The hit area runs from 8dp left of the icon to the view's right edge. At density 2, a
        // 600 px view with 24 px right padding and a 32 px icon accepts x ≥ 600 − 24 − 32 − 16 =
        // 528.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width() - dp(8)) {
            setText("");
            // Returning true without calling super skips the EditText's own handling of this
            // release.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
