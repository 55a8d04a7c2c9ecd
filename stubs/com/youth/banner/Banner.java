/*
 * Stand-in for the youth Banner 1.x library (com.youth.banner), which the package registry here
 * does not serve. Written from the app's call sites only: the chained setters used by the app,
 * then start().
 *
 * An endlessly looping image carousel: a ViewPager shows one page per item of setImages(), each
 * drawn by the ImageLoader; it can turn pages by itself (paused while touched) and shows either a
 * row of dots or an "n/total" counter along the bottom edge.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Banner extends FrameLayout {

    /** The pager holds this many copies of the image list and starts in the middle one. */
    private static final int LOOP_COPIES = 300;
    private static final int DEFAULT_DELAY_MS = 2000;

    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_NORMAL = 0x88FFFFFF;

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final TextView numberView;
    private final ImagePagerAdapter adapter = new ImagePagerAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;

    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener onBannerListener;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private boolean autoPlay = true;
    private int delayTime = DEFAULT_DELAY_MS;
    private boolean started;
    private boolean playing;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (images.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = middle(0);
                    viewPager.setCurrentItem(next, false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLayout.setGravity(Gravity.CENTER_VERTICAL);
        dotLayout.setVisibility(GONE);
        addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        numberView = new TextView(context);
        numberView.setTextColor(Color.WHITE);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        numberView.setPadding(dp(8), dp(2), dp(8), dp(2));
        GradientDrawable numberBackground = new GradientDrawable();
        numberBackground.setColor(0x66000000);
        numberBackground.setCornerRadius(dp(10));
        numberView.setBackground(numberBackground);
        numberView.setVisibility(GONE);
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    recenter();
                }
            }
        });
    }

    /** One of the BannerConfig styles: no indicator, dots, or a page counter. */
    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** Page animation; the class is instantiated with its no-argument constructor. */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        ViewPager.PageTransformer instance = null;
        if (transformer != null) {
            try {
                instance = transformer.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                instance = null;
            }
        }
        viewPager.setPageTransformer(true, instance);
        return this;
    }

    /** Whether the banner turns its pages by itself once started. */
    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        // In this stub the flag acts at once, stopping the timer or restarting it after start().
        // Banner 1.x only stores the flag here and reads it when start() runs or when the banner
        // is touched.
        if (!isAutoPlay) {
            stopAutoPlay();
        } else if (started) {
            startAutoPlay();
        }
        return this;
    }

    /** Time between automatic page turns, in milliseconds. */
    public Banner setDelayTime(int delayTime) {
        // A delay of zero or less becomes 2000 ms in this stub. Banner 1.x keeps the value it is
        // given.
        this.delayTime = delayTime > 0 ? delayTime : DEFAULT_DELAY_MS;
        return this;
    }

    /** Pages kept alive on each side of the current one (at least 1). */
    public Banner setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(Math.max(1, limit));
        return this;
    }

    /** BannerConfig.LEFT, CENTER or RIGHT: where the dots sit along the bottom edge. */
    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    /** The items to show; each is handed to the ImageLoader as the image to display. */
    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        if (viewPager.getAdapter() != null) {
            // The page count may have changed; the pager must hear of it at once.
            adapter.notifyDataSetChanged();
            buildIndicator();
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.onBannerListener = listener;
        return this;
    }

    /** Builds the pages from the current settings and starts turning them if auto play is on. */
    public Banner start() {
        stopAutoPlay();
        started = true;
        adapter.clearSpare();
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(middle(0), false);
        buildIndicator();
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(turnPage);
        if (images.size() > 1) {
            playing = true;
            handler.postDelayed(turnPage, delayTime);
        }
    }

    private void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (started && autoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private int middle(int item) {
        return images.size() > 1 ? images.size() * (LOOP_COPIES / 2) + item : item;
    }

    /** Jumps back to the middle copy when the pager gets close to either end. */
    private void recenter() {
        int count = images.size();
        if (count <= 1) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (position < count || position >= adapter.getCount() - count) {
            viewPager.setCurrentItem(middle(position % count), false);
        }
    }

    private int currentImage() {
        return images.isEmpty() ? 0 : viewPager.getCurrentItem() % images.size();
    }

    private void buildIndicator() {
        dotLayout.removeAllViews();
        dotLayout.setVisibility(GONE);
        numberView.setVisibility(GONE);
        if (images.size() <= 1) {
            return;
        }
        switch (bannerStyle) {
            case BannerConfig.CIRCLE_INDICATOR:
            case BannerConfig.CIRCLE_INDICATOR_TITLE:
            case BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE: {
                int size = dp(8);
                for (int i = 0; i < images.size(); i++) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.leftMargin = dp(3);
                    lp.rightMargin = dp(3);
                    dotLayout.addView(new View(getContext()), lp);
                }
                int horizontal;
                switch (indicatorGravity) {
                    case BannerConfig.LEFT:
                        horizontal = Gravity.LEFT;
                        break;
                    case BannerConfig.RIGHT:
                        horizontal = Gravity.RIGHT;
                        break;
                    default:
                        horizontal = Gravity.CENTER_HORIZONTAL;
                        break;
                }
                LayoutParams lp = (LayoutParams) dotLayout.getLayoutParams();
                lp.gravity = Gravity.BOTTOM | horizontal;
                lp.setMargins(dp(10), 0, dp(10), dp(10));
                dotLayout.setLayoutParams(lp);
                dotLayout.setVisibility(VISIBLE);
                break;
            }
            case BannerConfig.NUM_INDICATOR:
            case BannerConfig.NUM_INDICATOR_TITLE: {
                LayoutParams lp = (LayoutParams) numberView.getLayoutParams();
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.setMargins(0, 0, dp(10), dp(10));
                numberView.setLayoutParams(lp);
                numberView.setVisibility(VISIBLE);
                break;
            }
            default:
                break;
        }
        updateIndicator();
    }

    private void updateIndicator() {
        int current = currentImage();
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? DOT_SELECTED : DOT_NORMAL);
            dotLayout.getChildAt(i).setBackground(dot);
        }
        if (numberView.getVisibility() == VISIBLE) {
            numberView.setText((current + 1) + "/" + images.size());
        }
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    private final class ImagePagerAdapter extends PagerAdapter {

        private final Deque<ImageView> spare = new ArrayDeque<>();

        void clearSpare() {
            spare.clear();
        }

        @Override
        public int getCount() {
            if (!started || images.isEmpty()) {
                return 0;
            }
            return images.size() > 1 ? images.size() * LOOP_COPIES : 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int index = position % images.size();
            ImageView view = spare.pollFirst();
            if (view == null) {
                view = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
                if (view == null) {
                    view = new ImageView(getContext());
                }
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(index), view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerListener != null) {
                        onBannerListener.OnBannerClick(index);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
            spare.addLast(view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever start() is called again.
            return POSITION_NONE;
        }
    }
}
