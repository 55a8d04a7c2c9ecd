package com.lorbeno.uluc.enterprise.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.lorbeno.uluc.enterprise.R;

/**
 * Loads pictures into ImageViews with Glide (plain, circular or with rounded corners) and gives
 * the default contact avatar.
 */
public final class ImageUtils {

    /** Corner radius of the rounded thumbnails, in dp. */
    private static final int THUMBNAIL_CORNER_DP = 4;

    private ImageUtils() {
    }

    /**
     * Loads a url or local file path as is, cropped to the view.
     */
    public static void loadImageByString(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads a small picture cropped to the view, showing the placeholder while loading and on
     * failure.
     */
    public static void loadThumbnail(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Like loadThumbnail, with slightly rounded corners.
     */
    public static void loadRoundRectThumbnail(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(context), new RoundTransform(context, THUMBNAIL_CORNER_DP))
                .into(imageView);
    }

    /**
     * Loads a picture cropped to the view with corners of radiusDp.
     */
    public static void loadRoundImage(Context context, ImageView imageView, String url, int placeholder,
                                      int error, int radiusDp) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .transform(new CenterCrop(context), new RoundTransform(context, radiusDp))
                .into(imageView);
    }

    /**
     * Loads a picture as a circle. A placeholder of 0 shows nothing while loading.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new CenterCrop(context), new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * Shows a drawable or color resource as a circle.
     */
    public static void loadCircleImage(Context context, ImageView imageView, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof ColorDrawable) {
            // A color fills an oval that takes the view's bounds.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(((ColorDrawable) drawable).getColor());
            imageView.setImageDrawable(circle);
        } else if (drawable instanceof BitmapDrawable) {
            RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(),
                    ((BitmapDrawable) drawable).getBitmap());
            circle.setCircular(true);
            imageView.setImageDrawable(circle);
        } else {
            Glide.with(context)
                    .load(resId)
                    .transform(new CenterCrop(context), new GlideCircleTransform(context))
                    .into(imageView);
        }
    }

    /**
     * Default avatar for a contact, whatever its id, number or name.
     */
    public static int getDefaultContactImageResource(String key) {
        return R.mipmap.default_head;
    }

    /**
     * Default avatar by type; every type, including -1, gives the same picture.
     */
    public static int getContactResource(int type) {
        return R.mipmap.default_head;
    }

    /**
     * Dims the view while it is pressed. Clicks still go through.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Glide transformation that rounds the corners of a bitmap.
     */
    private static class RoundTransform extends BitmapTransformation {

        private final float radius;

        RoundTransform(Context context, int radiusDp) {
            super(context);
            this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(result);
            canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return RoundTransform.class.getName() + radius;
        }
    }
}
