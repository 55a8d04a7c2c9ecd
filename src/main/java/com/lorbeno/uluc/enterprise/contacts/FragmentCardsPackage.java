/*
 * Hosts two tabs, personal cards (FragmentCards) and organization cards (FragmentOrgCards), in a
 * ViewPager linked to a SlidingTabLayout. Selecting a page makes that page's fragment reload its
 * cards from the server. Page start and end are reported to TCAgent around the view's lifetime,
 * and an RxBus String stream is subscribed only to log what arrives. It also declares
 * SearchCallback, a one-method interface for passing search text.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tendcloud.tenddata.TCAgent;
import com.lorbeno.uluc.enterprise.MainActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.ui.org.view.FragmentOrgList;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.RxBus;

import java.util.ArrayList;

public class FragmentCardsPackage extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FragmentCardsPackage";
    FragmentOrgList fragmentOrgList;
    private MyPagerAdapter mAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tableLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Per-tab text keyed by page index; initView sets an empty entry for each tab.
     */
    SparseArray<String> keywords = new SparseArray<>();
    MainActivity mainActivity;
    /**
     * Titles follow mFragments order: index 0 personal cards, index 1 organization cards.
     */
    private final String[] mTitles = {"个人名片", "组织名片" };

    @Override
    public int getRootLayoutId() {
        return R.layout.contacts_cards_package_layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHidden(boolean hidden) {
        super.onHidden(hidden);
        // Restores the status bar colour each time this fragment is shown again.
        if( !hidden){
            changeTheStatusBarColor(R.color.colorPrimary_light);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onPageEnd in onDestroyView under the same label.
        TCAgent.onPageStart(getActivity(), "手机联系人");
    }

    @Override
    public void initView(Bundle saveState) {



        tableLayout = bind(R.id.id_stickynavlayout_indicator);
        viewPager = bind(R.id.id_stickynavlayout_viewpager);
        // Order matters: onPageSelected casts index 0 to FragmentCards and every other index to
        // FragmentOrgCards.
        mFragments.add(new FragmentCards());
        mFragments.add(new FragmentOrgCards());
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < mFragments.size(); i++) {
            keywords.put(i, "");
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {




                // A third tab would need its own branch, or the else cast would throw.
                if (position == 0) {
                    ((FragmentCards) mFragments.get(position)).loadCardsData(false);
                }else {
                    ((FragmentOrgCards)mFragments.get(position)).loadCardsData(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 2 covers both neighbours, so with two tabs neither page is destroyed when
        // switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        tableLayout.setViewPager(viewPager);
        tableLayout.setCurrentTab(0);



        // Both branches are empty, so each String event is only logged; an error is logged without
        // rethrowing.
        addDisposable(RxBus.getDefault().toObservable(String.class).subscribe((change) -> {

            Log.i(TAG, "change info:" + change);
            if ("change company state".equals(change)) {
            } else {
                if ("change contacts model".equals(change)) {
                }
            }

        }, (throwable) -> {
            Log.e(TAG, "change company state error!");
        }));
    }


    @Override
    protected void settingConfigHasChanged() {
        super.settingConfigHasChanged();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TCAgent.onPageEnd(getActivity(), "手机联系人");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, " onResume ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    EditText mSearch_edittext;
    private String mSearchWord;

    /**
     * instantiateItem records the instance the pager actually shows (new or restored), so the casts
     * in onPageSelected address the pages the pager shows.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        // 必须重写的构造函数

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Counts come from mFragments, so mTitles must have at least as many entries or this
            // throws.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for this position; otherwise super.instantiateItem returns the existing one.
            return mFragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }


    }

    /**
     * An implementor receives the current search text and narrows what it shows by it.
     */
    public interface SearchCallback {
        void filterSearch(String text);
    }

}
