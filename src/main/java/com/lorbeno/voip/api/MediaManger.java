/*
 * Holds at most one looping ringtone player and one early-media player per instance. Each play
 * call first stops its own player, and the private release helper stops and frees a player and
 * returns null so the field is cleared in the same step. All public methods are synchronized on
 * the instance.
 */
package com.lorbeno.voip.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The sounds of calls: the ring of an incoming call (the phone's ringtone) and the local early
 * media (a raw resource, e.g. the ring-back tone while a placed call rings). Each loops until
 * stopped.
 */
public class MediaManger {
    private static final String TAG = "MediaManger";
    private static MediaManger instance;

    private final Context context;
    private MediaPlayer alarmRing;
    private MediaPlayer earlyMedia;

    private MediaManger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaManger getInstance(Context context) {
        // Rebuilds the singleton when a different application context is passed; the check
        // compares by identity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MediaManger(context);
        }
        return instance;
    }

    public synchronized void playAlarmRing() {
        // Stopping first keeps a repeated call from leaving an earlier player looping with no
        // reference to it.
        stopAlarmRing();
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            alarmRing = new MediaPlayer();
            alarmRing.setDataSource(context, uri);
            alarmRing.setLooping(true);
            alarmRing.prepare();
            alarmRing.start();
        } catch (Exception e) {
            Log.e(TAG, "no ringtone: " + e.getMessage());
            // Frees a player left half-built by the failure, so alarmRing ends up null.
            stopAlarmRing();
        }
    }

    public synchronized void stopAlarmRing() {
        alarmRing = release(alarmRing);
    }

    public synchronized void playLocalEarlyMedia(int rawRes) {
        stopLocalEarlyMedia();
        // create hands back an already prepared player, or null when the resource can't be played.
        earlyMedia = MediaPlayer.create(context, rawRes);
        if (earlyMedia == null) {
            Log.e(TAG, "can't play early media " + rawRes);
            return;
        }
        earlyMedia.setLooping(true);
        earlyMedia.start();
    }

    public synchronized void stopLocalEarlyMedia() {
        earlyMedia = release(earlyMedia);
    }

    private static MediaPlayer release(MediaPlayer player) {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states such as a failed prepare; catching
                // it lets release still run.
                player.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            player.release();
        }
        return null;
    }
}
