package com.lorbeno.voip.api;

import android.content.Context;

import com.lorbeno.voip.rtcapi.rtcapij;

/**
 * Sets the engine up for this app.
 */
public class NetRtcFactory {

    /**
     * Gives the engine the app's folder for its files, then ends its set-up.
     */
    public static void InitNetRtc(Context context) {
        rtcapij.netrtc_set_config("data_path", context.getFilesDir().getPath());
        rtcapij.netrtc_init_done();
    }
}
