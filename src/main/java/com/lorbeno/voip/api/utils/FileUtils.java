package com.lorbeno.voip.api.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * File checks.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Whether path names an existing file (not a directory).
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
