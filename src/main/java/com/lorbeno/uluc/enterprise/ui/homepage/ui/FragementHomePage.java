/*
 * Builds a home screen with a collapsing app bar whose toolbar fades as it scrolls, a server-fed
 * image carousel, a row of shortcut entries, and a scrollable tab strip over seven FrgamentCommon
 * pages. onCreateView binds the views and creates the page fragments in the same order as titles.
 * It then wires the pop-up menu, toolbar fading, pull-to-refresh, tabs and carousel.
 * Pull-to-refresh and the "momentupdate" event both reach page fragments through setRefersh. Most
 * shortcuts open WebViewActivity on the H5 base URL with the stored token appended. Status-bar
 * styling is driven by forwarding lifecycle calls to an immersion proxy.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionOwner;
import com.gyf.immersionbar.components.SimpleImmersionProxy;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.lorbeno.uluc.enterprise.MainActivity;
import com.lorbeno.uluc.enterprise.QrScanActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup;
import com.lorbeno.uluc.enterprise.business.findfriend.FindFriendActivity;
import com.lorbeno.uluc.enterprise.business.search.OrgListActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.ui.homepage.vm.GlideImageLoader;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragementHomePage extends BaseFragment implements SimpleImmersionOwner {

    /**
     * Page fragments are kept in fields so the refresh listener can call the one that matches the
     * selected tab index; the fields are assigned in onCreateView.
     */
    private FrgamentCommon attentionFrg;
    private FrgamentCommon wallFrg;
    private FrgamentCommon activityFrg;
    private FrgamentCommon funTimeFrg;
    private FrgamentCommon EnglishFrg;
    private FrgamentCommon suppyChainFrg;
    private FrgamentCommon internationLtradeFrg;
    private FrgamentCommon cityCardFrg;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbarlayout)
    CollapsingToolbarLayout toolbarlayout;
    @BindView(R.id.tv_check_company)
    TextView tvCheckCompany;
    @BindView(R.id.tv_add)
    ImageView tvAdd;

    @BindView(R.id.iv_sxb)
    ImageView ivSxb;
    @BindView(R.id.mcv_sxb)
    MaterialCardView mcvSxb;
    @BindView(R.id.iv_xdq)
    ImageView ivXdq;
    @BindView(R.id.mcv_xdq)
    MaterialCardView mcvXdq;

    @BindView(com.holdingfuture.flutterapp.R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tablayout)
    XTabLayout tablayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    //弹窗
    TitlePopup titlePopup;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Receives the lifecycle and visibility callbacks forwarded below and calls back this class's
     * immersionBarEnabled and initImmersionBar to style the status bar.
     */
    private SimpleImmersionProxy mSimpleImmersionProxy = new SimpleImmersionProxy(this);


    /**
     * Tab labels indexed by pager position. Their order must match the order in which fragments
     * are added to frgamentCommons, and their count also sets the pager's offscreen limit.
     */
    private String[] titles = new String[]{"关注", "动态文章", "活动会议", "开心一刻", "实用英语", "供应链", "国际贸易"};
    /**
     * Carousel items from the last successful response. The click listener reads this list by
     * carousel position, so it is refilled together with setImages.
     */
    ArrayList<com.lorbeno.uluc.enterprise.ui.homepage.model.Banner.ListBean> banners = new ArrayList<>();
    /**
     * Pager pages in tab order; the adapter takes both its count and its items from this list.
     */
    List<FrgamentCommon> frgamentCommons = new ArrayList<>();
    @BindView(R.id.tv_find_friend)
    TextView tvFindFriend;
    @BindView(R.id.tv_find_mai)
    TextView tvFindMai;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.tv_xdq)
    TextView tvXdq;
    @BindView(R.id.tv_sxb)
    TextView tvSxb;
    @BindView(R.id.tv_find_more)
    TextView tvFindMore;

    public static final FragementHomePage newInstance() {
        return new FragementHomePage();
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is nulled after unbinding, so a later call finds nothing to release.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Paired with unregister in onStop, events arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
        // Only the "momentupdate" type is handled; any other type falls through the switch with no
        // effect.
        switch (event.getEventType()) {
            case "momentupdate":
                try {
                    // Tab 0 is selected first, so the autoRefresh below, which runs the listener
                    // set in setToolBar, dispatches to the first page; the wall page is also
                    // refreshed directly.
                    tablayout.getTabAt(0).select();
                    wallFrg.setRefersh();
                    refreshLayout.autoRefresh();
                } catch (Exception e) {
                    throw e;
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound right after the superclass creates the root, because every init step
        // below touches bound views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Cleared first so that a recreated view does not append a second set of pages.
        frgamentCommons.clear();
        // Each fragment is assigned to its field and appended in one step. List index equals tab
        // position, so index 1 is WALL and gets the second title, "动态文章".
        frgamentCommons.add(attentionFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.ATTENTION));
        frgamentCommons.add(wallFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.WALL));
        frgamentCommons.add(activityFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.ACTIVITY));
        frgamentCommons.add(funTimeFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.FUN_TIME));
        frgamentCommons.add(EnglishFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.ENGLISH));
        frgamentCommons.add(suppyChainFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.SUPPLY_CHAIN));
        frgamentCommons.add(internationLtradeFrg = FrgamentCommon.newInstance(FrgamentCommon.Type.INTERNATIONAL_TRADE));


        // All of these steps run after binding and after the page list is filled, because
        // initTab's adapter and the refresh listener read that list and those fields.
        initPopWindow();

        setToolBar();
        initTab();
        initBanner();
        return view;
    }

    private void setToolBar() {
        // On each app bar offset change, the toolbar background goes from transparent to opaque
        // white. The toolbar's own alpha falls to zero at half the scroll range and then rises
        // again.
        appbar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int scrollRange = Math.abs(verticalOffset);
            // The alpha is |offset| / totalScrollRange. For example, range 400 and offset -100
            // give 0.25, so an opaque white background gets alpha (int)(255*0.25) = 63.
            float alpha = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
            toolbar.setBackgroundColor(changeAlpha(getResources().getColor(R.color.white), alpha));

            // Half the range uses integer division, so 401 gives 200. With range 400, scrollRange
            // 100 gives (200-100)/200 = 0.5 and 300 gives (300-200)/200 = 0.5. Exactly 200 matches
            // neither branch and keeps the previous alpha.
            if (scrollRange < appBarLayout.getTotalScrollRange() / 2) {
                float toolbarAlpha = (appBarLayout.getTotalScrollRange() / 2 - scrollRange * 1.0f) / (appBarLayout.getTotalScrollRange() / 2);
                toolbar.setAlpha(toolbarAlpha);
            } else if (scrollRange > appBarLayout.getTotalScrollRange() / 2) {
                float tbAlpha = (scrollRange - appBarLayout.getTotalScrollRange() / 2) * 1.0f / (appBarLayout.getTotalScrollRange() / 2);
                toolbar.setAlpha(tbAlpha);
            }
        });
        // A pull-to-refresh is forwarded only to the page of the currently selected tab.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            switch (tablayout.getSelectedTabPosition()) {
                case 0:
                    attentionFrg.setRefersh();
                    break;
                case 1:
                    wallFrg.setRefersh();
                    break;
                case 2:
                    activityFrg.setRefersh();
                    break;
                case 3:
                    funTimeFrg.setRefersh();
                    break;
                case 4:
                    EnglishFrg.setRefersh();
                    break;
                case 5:
                    suppyChainFrg.setRefersh();
                    break;
                case 6:
                    internationLtradeFrg.setRefersh();
                    break;
                case 7:
                    cityCardFrg.setRefersh();
                    break;
            }

            // The header is closed as soon as the selected page's setRefersh call returns.
            refreshlayout.finishRefresh();
        });
        // Load-more is switched off, so only pull-down refresh is offered.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Keeps only the alpha channel of color, scaled by fraction, and always returns white RGB. For
     * example, an opaque color with fraction 0.5 gives alpha 127, truncated from 127.5.
     */
    public int changeAlpha(int color, float fraction) {
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, 255, 255, 255);
    }

    private void initTab() {
        // An offscreen limit of 7, the title count, keeps every page alive on both sides of the
        // current one, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setCurrentItem(0);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances from frgamentCommons rather than creating new
                // ones.
                return frgamentCommons.get(position);
            }

            @Override
            public int getCount() {
                return frgamentCommons.size();
            }

            // State saving and restoring only delegate to the default adapter behaviour.
            @Override
            public Parcelable saveState() {
                return super.saveState();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                super.restoreState(state, loader);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Scrollable mode lets the seven tabs run wider than the screen.
        tablayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
        // Tabs are created from the adapter's count and its getPageTitle values.
        tablayout.setupWithViewPager(viewPager);
    }

    private void initBanner() {
        // The banner list arrives through this callback, and nothing is put into the carousel
        // until a response succeeds.
        ApiManager.getInstance().getBanner(getActivity(), orderData -> {
            if (orderData.success) {
                // Old items are cleared first, so repeated loads do not stack.
                banners.clear();
                // orderData.data is turned back into JSON text with toString and then parsed by
                // Gson into the Banner model.
                com.lorbeno.uluc.enterprise.ui.homepage.model.Banner bannerData = new Gson().fromJson(orderData.data.toString(),
                        com.lorbeno.uluc.enterprise.ui.homepage.model.Banner.class);
                banners.addAll(bannerData.getList());
                //设置样式，里面有很多种样式可以自己都看看效果
                banner.setBannerStyle(1);
                //设置图片加载器，图片加载器在下方
                banner.setImageLoader(new GlideImageLoader());

                //设置轮播的动画效果,内含多种特效，可点入方法内查找后内逐一体验
                banner.setBannerAnimation(Transformer.Default);
//设置是否为自动轮播
                banner.isAutoPlay(true);
//设置轮播间隔时间
                banner.setDelayTime(3000);
//设置预加载页面的个数
                banner.setOffscreenPageLimit(banners.size());
//设置指示器的指示点位置
                banner.setIndicatorGravity(6);
//设置图片
                banner.setImages(banners);
                // The click position indexes banners, the same list passed to setImages.
                banner.setOnBannerListener(position -> {
                    String bannerUrl = banners.get(position).getUrl();
                    // Items with an empty or null URL do nothing when tapped.
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        Uri target = Uri.parse(bannerUrl);
                        // The token is appended only to links on the H5 host and scheme. A URL
                        // that already has a query gets "&token=", and otherwise "?token=" starts
                        // the query.
                        if (isH5Url(target)) {
                            target = Uri.parse(bannerUrl + (bannerUrl.contains("?") ? "&" : "?") + "token=" + SPUtil.getToken());
                        }
                        WebViewActivity.open(getActivity(), target, null, true);
                    }
                });
                //轮播图片加载及点击监听
                banner.start();
            } else {
                // On failure the server's message is shown in a toast; 0 is the short duration.
                Toast.makeText(getContext(), orderData.msg, 0).show();
            }
        });
    }

    /**
     * Matches only when both hosts exist and the host and scheme equal those of the H5 base URL,
     * ignoring case. Path and port are not compared.
     */
    private boolean isH5Url(Uri uri) {
        // String.valueOf turns a null base URL into the text "null", which parses with no host, so
        // the check then returns false.
        Uri h5 = Uri.parse(String.valueOf(ApiManager.getInstance().getH5WebUrl()));
        return uri.getHost() != null && h5.getHost() != null
                && uri.getHost().equalsIgnoreCase(h5.getHost())
                && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(h5.getScheme());
    }

    private void initPopWindow() {
        titlePopup = new TitlePopup(getActivity(), -2, -2);
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TitlePopup.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * Rebuilds the menu on every call: cleanAction empties it before the four items are added
     * again, so positions 0 to 3 match the switch cases in add order.
     */
    public void showPopWindow(View view) {
        if (titlePopup != null) {
            titlePopup.cleanAction();
            titlePopup.setStyle(1);
            titlePopup.setItemOnClickListener((item, position) -> {
                switch (position) {
                    case 0:
                        // Permissions are checked through PackageManager for this package. The
                        // scanner opens only when camera and audio are both granted; otherwise
                        // both are requested together.
                        PackageManager packageManager = getActivity().getPackageManager();
                        String pkgName = getActivity().getPackageName();

                        boolean canCall = (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(
                                Manifest.permission.CAMERA, pkgName));
                        boolean recordCall = (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(
                                Manifest.permission.RECORD_AUDIO, pkgName));

                        if (canCall && recordCall) {
                            startActivity(new Intent(getActivity(), QrScanActivity.class));
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                    39321);
                        }
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MomentsShareActivity.class));
                        break;
                    case 2:
                        // Both publish pages are built from the H5 base URL, a path, the current
                        // token and hideNav=1.
                        String meetUrl = ApiManager.getInstance().getH5WebUrl() + "wap/meeting.html#/releaseMeeting?token=" + SPUtil.getToken() + "&hideNav=1";
                        WebViewActivity.open(getContext(), Uri.parse(meetUrl), "发布会议", false);
                        break;
                    case 3:
                        String activityUrl = ApiManager.getInstance().getH5WebUrl() + "wap/activity.html#/releaseActivity?token=" + SPUtil.getToken() + "&hideNav=1";
                        WebViewActivity.open(getContext(), Uri.parse(activityUrl), "发布活动", false);
                        break;
                }
            });
            titlePopup.addAction(new ActionItem(getActivity(), R.string.scan_barcode, R.mipmap.icon_menu_scan_bar));
            titlePopup.addAction(new ActionItem(getActivity(), R.string.moments_share, R.mipmap.icon_menu_moment));
            titlePopup.addAction(new ActionItem(getActivity(), R.string.meeting_share, R.mipmap.icon_menu_meeting));
            titlePopup.addAction(new ActionItem(getActivity(), R.string.activity_share, R.mipmap.icon_menu_activity));
            titlePopup.show(view);
        }
    }

    @OnClick({R.id.tv_add, R.id.tv_check_company, R.id.mcv_xdq, R.id.mcv_sxb, R.id.tv_find_friend, R.id.tv_find_mai, R.id.tv_search, R.id.tv_find_more})
    public void onViewClicked(View view) {
        // Each bound id maps to one shortcut. Web destinations are the H5 base URL plus a path,
        // with the current token in the query.
        switch (view.getId()) {
            case R.id.tv_add:
                showPopWindow(toolbar);
                break;
            case R.id.tv_check_company:
                startActivity(new Intent(getActivity(), OrgListActivity.class));
                break;
            case R.id.mcv_xdq:
                // Both organisation cards open the same organizeCard page, differing only in their
                // fixed organizationId values.
                String XdqUrl = ApiManager.getInstance().getH5WebUrl() + "wap/common.html#/organizeCard?organizationId=2f6b400857054c13bf00a43f01ee1f0c" + "&token=" + SPUtil.getToken();
                WebViewActivity.open(getContext(), Uri.parse(XdqUrl), "", true);
                break;
            case R.id.mcv_sxb:
                String SxbUrl = ApiManager.getInstance().getH5WebUrl() + "wap/common.html#/organizeCard?organizationId=960482b6e8ef4f3bb51f061012271943" + "&token=" + SPUtil.getToken();
                WebViewActivity.open(getContext(), Uri.parse(SxbUrl), "", true);
                break;
            case R.id.tv_find_friend:
                startActivity(new Intent(getActivity(), FindFriendActivity.class));
                break;
            case R.id.tv_find_mai:
                // The web shortcuts differ in path and title; only find_mai and search pass false
                // and a title of their own.
                String maiUrl = ApiManager.getInstance().getH5WebUrl() + "wap/organization.html#/?token=" + SPUtil.getToken();
                WebViewActivity.open(getContext(), Uri.parse(maiUrl), "脉团", false);
                break;
            case R.id.tv_search:
                String searchUrl = ApiManager.getInstance().getH5WebUrl() + "wap/home.html#/searchIndex?token=" + SPUtil.getToken();
                WebViewActivity.open(getContext(), Uri.parse(searchUrl), "", false);
                break;
            case R.id.tv_find_more:
                // Acts only when the fragment is hosted by MainActivity, and posts the call to the
                // UI thread.
                if (getActivity() instanceof MainActivity)
                    getActivity().runOnUiThread(() -> {
                        ((MainActivity) getActivity()).go2AppMarketPage();
                    });
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This and the following overrides forward lifecycle and visibility changes to the
        // immersion proxy, which uses them to decide when initImmersionBar runs.
        mSimpleImmersionProxy.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSimpleImmersionProxy.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mSimpleImmersionProxy.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mSimpleImmersionProxy.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSimpleImmersionProxy.onConfigurationChanged(newConfig);
    }

    @Override
    public int getRootLayoutId() {
        // Root layout for this screen. Every id bound above must exist in it, or ButterKnife fails
        // at bind time.
        return R.layout.fragment_home_page;
    }

    @Override
    public boolean immersionBarEnabled() {
        // Always true, so the proxy always applies initImmersionBar.
        return true;
    }

    @Override
    public void initImmersionBar() {
        // Dark status-bar icons over a fully transparent status bar.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarAlpha(0f).transparentStatusBar()
                .init();
    }
}
