package com.lorbeno.uluc.enterprise.call;

import android.content.Context;
import android.os.Vibrator;

import com.lorbeno.voip.api.CallApi;

/**
 * The screen of an incoming one-to-one call is not in the tree; the conference screens only stop
 * the vibration of an incoming call.
 */
public class IncomingCallActivity {

    public static void stopVibrate() {
        Vibrator vibrator = (Vibrator) CallApi.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
