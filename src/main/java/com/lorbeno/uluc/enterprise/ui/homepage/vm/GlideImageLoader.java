package com.lorbeno.uluc.enterprise.ui.homepage.vm;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.ui.homepage.model.Banner;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the home banner's pictures with Glide; a page is a Banner.ListBean or an image URL.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Object image = path instanceof Banner.ListBean ? ((Banner.ListBean) path).getImage() : path;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(String.valueOf(image)).into(imageView);
    }
}
