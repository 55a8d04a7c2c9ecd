/*
 * Decides whether a path names an image by matching the text after its last dot, ignoring case,
 * against a fixed set of image extensions.
 */
package com.lorbeno.uluc.enterprise.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Media kinds of files, told by their extension.
 */
public final class MediaFile {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));

    private MediaFile() {
    }

    /**
     * Whether path names an image file.
     */
    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A path with no dot, or one ending in a dot such as "photo.", has no extension and is not
        // an image.
        if (dot < 0 || dot == path.length() - 1) {
            return false;
        }
        return IMAGE_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
