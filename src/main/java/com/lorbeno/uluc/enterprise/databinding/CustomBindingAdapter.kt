package com.lorbeno.uluc.enterprise.databinding

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils

object CustomBindingAdapter {

    /**
     * if `circle`===true, use `placeholder`(if not null) instead of default placeholder.
     */
    @JvmStatic
    @BindingAdapter(
        value = ["android:src", "circle", "placeholder"],
        requireAll = false
    )
    /**
     * With requireAll = false, the generated binding passes false or null for attributes a layout
     * leaves unset, not these Kotlin defaults.
     */
    fun setImage(view: ImageView, url: String?, circle: Boolean = false, placeholder: Int? = R.mipmap.orgnanization_1) {
        if (circle)
            // A null placeholder falls back to the default placeholder here.
            ImageUtils.loadCircleImage(view.context, view, url, placeholder ?: R.mipmap.orgnanization_1)
        else
            ImageUtils.loadImageByString(view.context, view, url)
    }

    @JvmStatic
    @BindingAdapter(value = ["avatar"])
    fun setAvatar(view: ImageView, url: String?) {
        // Avatars are always loaded as circles, with default_head as the placeholder.
        ImageUtils.loadCircleImage(view.context, view, url, R.mipmap.default_head)
    }
}
