/*
 * Shows a list of image URLs one per page in a ViewPager, starting at a given index, with an
 * "n/total" title. startImagePagerActivity packs the URLs, the start index and the tapped
 * thumbnail's size into the Intent; initView reads them back, builds one ImageView per page for
 * Glide to fill and keeps the title in step with the selected page. Tapping any picture finishes
 * the activity.
 */
package com.lorbeno.uluc.enterprise.moments.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pages of a post's pictures, starting at the tapped one; a tap closes it.
 */
public class ImagePagerActivity extends BaseActivity {

    private static final String EXTRA_URLS = "imgurls";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_IMAGE_SIZE = "imagesize";

    /** Size of the tapped thumbnail, used while the picture loads. */
    public static class ImageSize implements Serializable {
        /**
         * Serializable so it can travel as an Intent extra; the size is used only when width and
         * height are both above zero.
         */
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static void startImagePagerActivity(Context context, List<String> imgUrls, int position, ImageSize imageSize) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Copied into a new ArrayList, which this Intent extra needs; null becomes an empty list.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(imgUrls == null ? new ArrayList<String>() : imgUrls));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_IMAGE_SIZE, imageSize);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A missing URL list gives zero pages and an empty title.
        final List<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS) == null
                ? new ArrayList<String>() : getIntent().getStringArrayListExtra(EXTRA_URLS);
        final ImageSize imageSize = (ImageSize) getIntent().getSerializableExtra(EXTRA_IMAGE_SIZE);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        final TextView indicator = bind(R.id.titleCenter);
        ViewPager viewPager = bind(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With a usable size, a second request scaled to the thumbnail's size shows as the
                // thumbnail while the full picture loads; otherwise only the full picture is
                // requested.
                if (imageSize != null && imageSize.width > 0 && imageSize.height > 0) {
                    Glide.with(ImagePagerActivity.this).load(urls.get(index))
                            .thumbnail(Glide.with(ImagePagerActivity.this).load(urls.get(index)).override(imageSize.width, imageSize.height).fitCenter())
                            .fitCenter().into(imageView);
                } else {
                    Glide.with(ImagePagerActivity.this).load(urls.get(index)).fitCenter().into(imageView);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                // Pages leaving the pager's kept range are removed; instantiateItem builds them
                // anew when they return.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Pages are counted from 0 and the title from 1: the third of five pages shows
                // "3/5".
                indicator.setText((index + 1) + "/" + urls.size());
            }
        });
        // An out-of-range start index is ignored and the pager stays on the first page.
        if (position >= 0 && position < urls.size()) {
            viewPager.setCurrentItem(position);
        }
        // Set here as well so the title shows the starting page whether or not onPageSelected
        // fired for it.
        indicator.setText(urls.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + urls.size());
    }
}
