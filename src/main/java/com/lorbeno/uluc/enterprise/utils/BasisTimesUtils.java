package com.lorbeno.uluc.enterprise.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, "time ago" texts and a year/month/day picker dialog.
 */
public class BasisTimesUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;

    private final DatePickerDialog datePickerDialog;

    private BasisTimesUtils(DatePickerDialog datePickerDialog) {
        this.datePickerDialog = datePickerDialog;
    }

    /**
     * Receives the picked date, month counted from 1.
     */
    public interface OnDatePickerListener {

        void onConfirm(int year, int month, int day);

        void onCancel();
    }

    /**
     * Shows a date picker opened on year, month (from 1) and day. themeLight picks a light or a
     * dark dialog; an empty title keeps the picker's own. The result allows hiding the day column.
     */
    public static BasisTimesUtils showDatePickerDialog(Context context, boolean themeLight, String title,
                                                       int year, int month, int day,
                                                       final OnDatePickerListener listener) {
        int themeId = themeLight ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK;
        final DatePickerDialog dialog = new DatePickerDialog(context, themeId, null, year, month - 1, day);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        // The buttons are set here rather than through OnDateSetListener, so cancel is reported
        // and confirm reads the picker once.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DatePicker picker = dialog.getDatePicker();
                        if (listener != null) {
                            listener.onConfirm(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
        dialog.show();
        return new BasisTimesUtils(dialog);
    }

    /**
     * Hides the day column of the picker, leaving year and month.
     */
    public BasisTimesUtils setDayGone() {
        DatePicker picker = datePickerDialog.getDatePicker();
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View dayView = dayId != 0 ? picker.findViewById(dayId) : null;
        if (dayView != null) {
            dayView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * yyyy-MM-dd of a millisecond time.
     */
    public static String getStringTimeOfYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * yyyy年MM月dd日 of a millisecond time.
     */
    public static String getStringTimeOfYMD2(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /**
     * yyyy-MM-dd HH:mm:ss:SSS of a millisecond time.
     */
    public static String getStringTimeOfSSS(long time) {
        return format("yyyy-MM-dd HH:mm:ss:SSS", time);
    }

    /**
     * Minutes between two times, whichever comes first.
     */
    public static long getTimeDiffMin(long time1, long time2) {
        return Math.abs(toMillis(time1) - toMillis(time2)) / MINUTE;
    }

    /**
     * How long ago a timestamp (10-digit seconds or 13-digit milliseconds, as text) was: 刚刚
     * within a minute, then N分钟前, N小时前, N天前 within a month, else yyyy-MM-dd. Text that is
     * not a number gives "".
     */
    public static String getTimeStateNew(String longTime) {
        if (TextUtils.isEmpty(longTime)) {
            return "";
        }
        String text = longTime.trim();
        if (text.contains(".")) {
            text = text.substring(0, text.indexOf('.'));
        }
        long time;
        try {
            time = toMillis(Long.parseLong(text));
        } catch (NumberFormatException e) {
            return "";
        }
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < MONTH) {
            return diff / DAY + "天前";
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Times below 10^12 are taken as seconds.
     */
    private static long toMillis(long time) {
        return time < 1000000000000L ? time * 1000L : time;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
