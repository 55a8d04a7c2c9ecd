/*
 * Builds the phone field in code as one horizontal row: the code label, a 1dp divider, then an
 * EditText that takes the remaining width. countryCode holds the code without a plus sign, and
 * setCountryCode strips any plus before showCountryCode redraws the label with one.
 */
package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Phone number input with its country code in front ("+86" by default). Tapping the code runs the
 * code listener (normally a country picker), whose result is given back with setCountryCode.
 * getCountryCode returns the digits only, e.g. "86".
 */
public class EditViewPlus extends LinearLayout {

    private static final String DEFAULT_COUNTRY_CODE = "86";

    private final TextView codeView;
    private final EditText editText;
    /**
     * Stored without a leading "+", both as the default and after setCountryCode. showCountryCode
     * adds exactly one plus when drawing.
     */
    private String countryCode = DEFAULT_COUNTRY_CODE;

    public EditViewPlus(Context context) {
        this(context, null);
    }

    public EditViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        codeView = new TextView(context);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        codeView.setTextColor(0xFF333333);
        codeView.setGravity(Gravity.CENTER);
        codeView.setPadding(dp(8), dp(8), dp(8), dp(8));
        addView(codeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        LayoutParams dividerLp = new LayoutParams(dp(1), dp(18));
        dividerLp.rightMargin = dp(8);
        addView(divider, dividerLp);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // TYPE_CLASS_PHONE brings up the phone keypad.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(0xFF333333);
        editText.setPadding(0, dp(8), 0, dp(8));
        // A width of 0 with weight 1 makes the field fill whatever space the code label and
        // divider leave.
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        showCountryCode();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setCodeListener(OnClickListener listener) {
        codeView.setOnClickListener(listener);
    }

    /**
     * Accepts "86" or "+86"; an empty code keeps the current one.
     */
    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Example: " ++44 " trims to "++44", the loop strips both plus signs, and "44" is stored
        // and shown as "+44". A code of only "+" strips to empty and is ignored, so the old code
        // stays.
        String trimmed = code.trim();
        while (trimmed.startsWith("+")) {
            trimmed = trimmed.substring(1);
        }
        if (!trimmed.isEmpty()) {
            countryCode = trimmed;
            showCountryCode();
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The typed phone number, without the country code.
     */
    public Editable getText() {
        return editText.getText();
    }

    private void showCountryCode() {
        codeView.setText("+" + countryCode);
    }

    private int dp(float value) {
        // Converts dp to pixels with rounding. At density 2.75, dp(8) is 8 × 2.75 + 0.5 = 22.5,
        // which casts to 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
