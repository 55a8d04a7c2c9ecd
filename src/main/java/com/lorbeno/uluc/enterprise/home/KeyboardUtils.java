/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager reached from a view's
 * context. It also sets a single left or right compound drawable on a TextView at the drawable's
 * minimum size. Each keyboard helper does nothing when the service lookup returns null.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    /**
     * 打开软键盘
     */
    public static void showKeyboard(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because showSoftInput acts on the view that is meant to
            // receive input.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyboard(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view attached to the window works, since only its window token is used.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 切换软键盘，如果显示则隐藏，如果隐藏则显示
     */
    public static void toggleSoftInput(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // v only supplies the context; the toggle itself is not aimed at v.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }
    /**
     * A res of -1 clears all four compound drawables, not just the left one. Otherwise the bounds
     * are set to the drawable's minimum size, which setCompoundDrawables needs before it can draw.
     */
    public  static void setDrawableft(TextView tv,int res,Context context) {
        if (res == -1) {
            tv.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable dra = context.getResources().getDrawable(res);
        dra.setBounds(0, 0,dra.getMinimumWidth(), dra.getMinimumHeight());
        tv.setCompoundDrawables(dra, null, null, null);

    }


    /**
     * Same as setDrawableft but places the drawable on the right; -1 likewise clears every side.
     */
    public  static void setDrawabRight(TextView tv,int res,Context context) {
        if (res == -1) {
            tv.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable dra = context.getResources().getDrawable(res);
        dra.setBounds(0, 0,dra.getMinimumWidth(), dra.getMinimumHeight());
        tv.setCompoundDrawables(null, null,dra, null);

    }
}
