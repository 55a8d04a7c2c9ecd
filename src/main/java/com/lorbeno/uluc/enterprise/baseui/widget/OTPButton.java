package com.lorbeno.uluc.enterprise.baseui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * "Get code" button. click starts a 60 second countdown, during which the button is disabled and
 * shows the seconds left, and asks the listener to send the request; cancelCountDown (e.g. when
 * the request fails) stops it and enables the button again at once.
 */
public class OTPButton extends AppCompatButton {

    /** The type passed to the listener: a code sent by SMS. */
    public static final String TYPE_SMS = "SMS";

    private static final long COUNT_DOWN_MILLIS = 60_000L;
    private static final String DEFAULT_TEXT = "获取验证码";

    private CountDownTimer timer;
    private CharSequence idleText;

    public interface OnRequestTypeListener {
        void clickType(String type);
    }

    public OTPButton(Context context) {
        this(context, null);
    }

    public OTPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText() == null || getText().length() == 0 ? DEFAULT_TEXT : getText();
        setText(idleText);
    }

    /**
     * Does nothing while a countdown runs; otherwise starts it and calls the listener.
     */
    public void click(OnRequestTypeListener listener) {
        if (timer != null) {
            return;
        }
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        setText(COUNT_DOWN_MILLIS / 1000 + "s");
        timer.start();
        if (listener != null) {
            listener.clickType(TYPE_SMS);
        }
    }

    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        reset();
    }

    private void reset() {
        timer = null;
        setEnabled(true);
        setText(idleText);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            reset();
        }
        super.onDetachedFromWindow();
    }
}
