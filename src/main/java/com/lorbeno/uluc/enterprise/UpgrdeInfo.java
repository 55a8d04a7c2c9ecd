package com.lorbeno.uluc.enterprise;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about this device for the device binding of the account.
 */
public class UpgrdeInfo {

    private static String uuid;

    private UpgrdeInfo() {
    }

    /**
     * A stable id of this device: the Android id, or a random id for this process when there is
     * none.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(App.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        }
        return uuid;
    }

    /** The maker of the device. */
    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    /** The model name of the device. */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
