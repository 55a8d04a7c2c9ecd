/*
 * Stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), which the package registry here
 * does not serve. Written from the app's call sites only: setPointViewVisible, setCanLoop,
 * setPages (chained) and setOnItemClickListener.
 *
 * A ViewPager shows one page per list item; each page view comes from a Holder supplied by the
 * CBViewHolderCreator. With looping on (and more than one item) the pages wrap around in both
 * directions. A row of dots at the bottom marks the current item.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    /** With looping, the pager gets this many copies of the list, starting in the middle. */
    private static final int LOOP_COPIES = 300;

    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_NORMAL = 0x80FFFFFF;
    private static final int DOT_STROKE = 0x33000000;

    private final ViewPager viewPager;
    private final LinearLayout pointLayout;
    private final BannerAdapter adapter = new BannerAdapter();
    private final float density;

    private List<? extends T> items = Collections.emptyList();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;
    private boolean pointViewVisible = true;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;

        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointLayout.setGravity(Gravity.CENTER);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pointParams.bottomMargin = dp(10);
        addView(pointLayout, pointParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    recenter();
                }
            }
        });
    }

    /** Shows or hides the row of page dots (it is shown only when there is more than one page). */
    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        pointViewVisible = visible;
        updatePoints();
        return this;
    }

    /** Whether paging wraps around from the last item to the first and back. */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return this;
        }
        int current = getCurrentItem();
        this.canLoop = canLoop;
        if (holderCreator != null) {
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(startPosition(current), false);
        }
        return this;
    }

    /**
     * Shows one page per item of {@code datas}, each built by a holder from {@code creator}. The
     * first page's view is created right away, before this returns.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<? extends T> datas) {
        holderCreator = creator;
        // A copy, so later changes to the caller's list cannot upset the pager.
        items = datas == null ? Collections.<T>emptyList() : new ArrayList<T>(datas);
        adapter.reset();
        if (creator != null && !items.isEmpty()) {
            adapter.prepare(0);
        }
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(startPosition(0), false);
        rebuildPoints();
        return this;
    }

    /** Told the list position of a tapped page. */
    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    private int getCurrentItem() {
        int count = items.size();
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    private boolean looping() {
        return canLoop && items.size() > 1;
    }

    private int startPosition(int item) {
        return looping() ? items.size() * (LOOP_COPIES / 2) + item : item;
    }

    /** Jumps back to the middle copy when a looping pager gets close to either end. */
    private void recenter() {
        if (!looping()) {
            return;
        }
        int count = items.size();
        int position = viewPager.getCurrentItem();
        if (position < count || position >= adapter.getCount() - count) {
            viewPager.setCurrentItem(startPosition(position % count), false);
        }
    }

    private void rebuildPoints() {
        pointLayout.removeAllViews();
        int size = dp(7);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            pointLayout.addView(dot, lp);
        }
        updatePoints();
    }

    private void updatePoints() {
        int count = pointLayout.getChildCount();
        pointLayout.setVisibility(pointViewVisible && count > 1 ? VISIBLE : GONE);
        int current = getCurrentItem();
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? DOT_SELECTED : DOT_NORMAL);
            dot.setStroke(Math.max(1, dp(1) / 2), DOT_STROKE);
            pointLayout.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    /** A page view and the holder that built it. */
    private static final class Page {
        final CBViewHolderCreator creator;
        final Holder holder;
        final View view;
        int boundPosition = -1;
        Object boundItem;

        Page(CBViewHolderCreator creator, Holder holder, View view) {
            this.creator = creator;
            this.holder = holder;
            this.view = view;
        }
    }

    private final class BannerAdapter extends PagerAdapter {

        private final Deque<Page> spare = new ArrayDeque<>();

        void reset() {
            spare.clear();
        }

        /** Builds and binds the page for {@code item} now, ready for the pager to take. */
        void prepare(int item) {
            Page page = newPage();
            if (page != null) {
                bind(page, item);
                spare.addFirst(page);
            }
        }

        private Page newPage() {
            Holder holder = holderCreator == null ? null : holderCreator.createHolder();
            if (holder == null) {
                return null;
            }
            View view = holder.createView(getContext());
            if (view == null) {
                return null;
            }
            return new Page(holderCreator, holder, view);
        }

        @SuppressWarnings("unchecked")
        private void bind(Page page, int item) {
            T data = items.get(item);
            if (page.boundPosition != item || page.boundItem != data) {
                page.holder.UpdateUI(getContext(), item, data);
                page.boundPosition = item;
                page.boundItem = data;
            }
        }

        @Override
        public int getCount() {
            if (holderCreator == null) {
                return 0;
            }
            return looping() ? items.size() * LOOP_COPIES : items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int item = position % items.size();
            Page page = takeSpare(item);
            if (page == null) {
                page = newPage();
            }
            if (page == null) {
                // A holder that yields no view still needs a page; leave it empty.
                page = new Page(null, null, new View(getContext()));
            } else {
                bind(page, item);
            }
            page.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
            ViewParent parent = page.view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(page.view);
            }
            container.addView(page.view);
            return page;
        }

        /** A spare page, preferably one already bound to {@code item}. */
        private Page takeSpare(int item) {
            for (Page page : spare) {
                if (page.boundPosition == item) {
                    spare.remove(page);
                    return page;
                }
            }
            return spare.pollFirst();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Page page = (Page) object;
            container.removeView(page.view);
            // Only pages of the current creator are kept for reuse.
            if (page.holder != null && page.creator == holderCreator) {
                spare.addLast(page);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((Page) object).view == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt whenever the list or the loop mode changes.
            return POSITION_NONE;
        }
    }
}
