/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner), which the package registry here
 * does not serve. Written from the app's call sites only.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image. Subclasses implement {@link #displayImage} (for example with an image
 * library); {@link #createImageView} may be overridden to supply a custom ImageView.
 */
public abstract class ImageLoader {

    /** Shows {@code path} (whatever object was passed to Banner.setImages) in {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view a banner page shows its image in. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
