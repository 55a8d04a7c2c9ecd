package com.lorbeno.uluc.enterprise.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's small standard dialogs: confirm/cancel, a list of choices and the sign-in reward.
 */
public final class DialogManager {

    private DialogManager() {
    }

    /**
     * Confirm/cancel dialog. An empty title shows none; either listener may be null, and both
     * buttons close the dialog.
     */
    public static void showOKCancelDialog(Context context, String title, String message,
                                          DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * List of choices. The keyboard opened from anchor (may be null) is hidden first; a tap
     * closes the dialog and reports the item's position to the listener.
     */
    public static void showItemsDialog(Context context, String title, String[] items, View anchor,
                                       final AdapterView.OnItemClickListener listener) {
        if (anchor != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
            }
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(listView);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        final AlertDialog dialog = builder.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Tells the user the daily sign-in earned score points.
     */
    public static void showSignedDialog(Activity activity, int score) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("签到成功")
                .setMessage("恭喜获得" + score + "积分")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
