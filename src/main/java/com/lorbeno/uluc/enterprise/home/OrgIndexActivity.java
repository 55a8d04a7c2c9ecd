/*
 * Shows an organisation's home page: a header with logo, name, follower count and
 * industry/address, a follow button, and a tabbed pager of content fragments. initView reads the
 * ids from the launching intent, builds the fragment and title lists that MyPagerAdapter serves by
 * position, then starts getOrgInfo. A successful response is stored in orgInfoEntity and pushed
 * into the header and the description fragment by setUi. The follow button switches between
 * followOrg and deleteFollowOrg based on the stored followed flag; each call, on success, updates
 * that flag and the button label and posts a "follows" event on the default EventBus.
 */
package com.lorbeno.uluc.enterprise.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 单位主页
 */

public class OrgIndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both come from the intent; a non-empty exhibitionId adds the extra materials tab, and
     * followOrg resets a null or empty value to "" before sending it.
     */
    private String orgId;
    private String exhibitionId;
    /**
     * Initial description shown in the first tab until the server copy arrives; an empty or
     * missing extra becomes "".
     */
    private String orgDesc;
    private Button btn;

    private TextView titleTextView;
    private ImageView logoImage;
    private TextView nameTv;
    private TextView typeTv;
    private TextView countTv;
    private TextView addressTv;

    private SlidingTabLayout tableLayout;
    private ViewPager viewPager;
    private MyPagerAdapter mAdapter;
    /**
     * mFragments and mTitles must stay the same length and in the same order, because the adapter
     * reads both by the same position index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList();
    /**
     * Description page; setUi reloads it, so it must point at the fragment that is actually
     * attached, which instantiateItem keeps current.
     */
    private FragmentWebView fragmentWebView;
    /**
     * Stays null until getOrgInfo succeeds; the follow callbacks update its followed flag so the
     * next click picks the opposite action.
     */
    private OrgInfoEntity orgInfoEntity;


    @Override
    public void initView(Bundle savedInstanceState) {
        exhibitionId = getIntent().getStringExtra("exhibitionId");
        orgId = getIntent().getStringExtra("orgId");
        orgDesc = getIntent().getStringExtra("orgDesc");
        // TextUtils.isEmpty treats null as empty, so a missing extra also ends up as "".
        if (TextUtils.isEmpty(orgDesc)){
            orgDesc = "";
        }

        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("单位主页");
        bind(R.id.titleRight).setVisibility(View.GONE);
        logoImage = bind(R.id.image_logo);
        nameTv = bind(R.id.text_name);
        typeTv = bind(R.id.text_type);
        countTv = bind(R.id.text_count);
        addressTv = bind(R.id.text_address_b);
        btn = bind(R.id.btn_focus);
        btn.setOnClickListener(this);
        tableLayout = bind(R.id.id_stickynavlayout_indicator);
        viewPager = bind(R.id.id_stickynavlayout_viewpager);

        // 简介
        mFragments.add(fragmentWebView = FragmentWebView.getInstance(orgDesc));

        // Titles match the fragments added in order: with an exhibition id there are 3 pages
        // (description, exhibition materials, moments), otherwise 2 (description, moments).
        if (!TextUtils.isEmpty(exhibitionId)) {
            mTitles.add("单位信息");
            mTitles.add("展会资料");
            mTitles.add("单位动态");

            //资料
            mFragments.add(ExhEbookFragment.getInstance(orgId, exhibitionId));
        }else{
            mTitles.add("单位信息");
            mTitles.add("单位动态");
        }
        // 单位动态
        FragmentMomentNew fmn = new FragmentMomentNew();
        fmn.setOrgId(orgId);
        mFragments.add(fmn);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With at most 3 pages, a limit of 3 keeps every page alive while swiping, so none are
        // destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(3);
        tableLayout.setViewPager(viewPager);
        tableLayout.setCurrentTab(0);

        // Called after the adapter is set up, so fragmentWebView already exists when setUi reloads
        // it.
        getOrgInfo(orgId);
    }

    /**
     * Loads organisation details behind a loading dialog; the dialog is closed on both error and
     * completion.
     */
    private void getOrgInfo(String organizationId) {
        showDialog("加载中");
        // Work runs on the io scheduler and results come back on the main thread; throttleFirst
        // passes the first emission in any 2-second window and drops the rest.
        ApiManager.getInstance().getOrgInfo(organizationId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeDialog();
                        // On failure only a log line is written: the header keeps its layout
                        // defaults and orgInfoEntity stays null, so the follow button does
                        // nothing.
                        String message = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, message);
                    }

                    @Override
                    public void onComplete() {
                        closeDialog();
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            // The body is read once here as a whole string; any read or JSON error
                            // falls into the catch below and leaves the screen unchanged.
                            String result = value.string();
                            Log.i(TAG, "单位信息:"+result);
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a code of 100000 updates the screen; any other code is dropped
                            // without a log line beyond the raw response.
                            if (100000 == jsonObject.optInt("code")) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // If "data" is absent, optJSONObject returns null, and the
                                // resulting exception on toString is caught and logged below.
                                orgInfoEntity = JsonUtil.parseObject(data.toString(), OrgInfoEntity.class);
                                setUi(orgInfoEntity);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Fills the header from the parsed entity and replaces the intent's description in the first
     * tab with the server's copy.
     */
    private void setUi(OrgInfoEntity orgInfoEntity) {
        fragmentWebView.setReload(orgInfoEntity.getOrganizationDescription());
        Glide.with(this).load(orgInfoEntity.getLogoPath()).error(R.color.light_blue).into(logoImage);
        nameTv.setText(orgInfoEntity.getOrganizationName());
        // An empty count shows as 0; for example a count of "12" gives "12位关注者", and an empty one
        // gives "0位关注者".
        countTv.setText((TextUtils.isEmpty(orgInfoEntity.getFollowedCount())?0:orgInfoEntity.getFollowedCount())+"位关注者");
        // The button shows the action a click will take, matching the branch chosen in onClick.
        if (orgInfoEntity.getFollowed()){
            btn.setText("取消关注");
        }else {
            btn.setText("关注");
        }
        // Without basic info only the default industry text is shown, with no address part.
        if (orgInfoEntity.getHfOrganizationBasicInfo() != null) {
            String industry = orgInfoEntity.getHfOrganizationBasicInfo().getIndustry();
            String address = orgInfoEntity.getHfOrganizationBasicInfo().getAddress();
            industry = TextUtils.isEmpty(industry)?"未知行业":industry;
            address = TextUtils.isEmpty(address)?"未知地址":address;
            // Joins the two parts with "."; for example an empty industry and an address "A" give
            // "未知行业.A".
            industry += "."+address;
            typeTv.setText(industry);
        } else {
            typeTv.setText("未知行业");
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_org_index;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.btn_focus:
                // 单位信息未加载成功时不处理
                if (orgInfoEntity == null) {
                    break;
                }
                if (orgInfoEntity.getFollowed()){
                    deleteFollowOrg();
                }else {
                    followOrg();
                }
                break;
        }
    }

    /**
     * Sends a follow request with orgId and exhibitionId, without a loading dialog; errors are
     * only logged.
     */
    private void followOrg() {
        // Turns a null or empty id into "" before it goes into the request.
        if (TextUtils.isEmpty(exhibitionId)){
            exhibitionId = "";
        }
        ApiManager.getInstance().followOrg(orgId,exhibitionId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, message);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String result = value.string();
                            Log.i(TAG, "关注:"+result);
                            JSONObject jsonObject = new JSONObject(result);
                            if (100000 == jsonObject.optInt("code")) {
                                // The local flag is updated only after the server confirms, so a
                                // failed request leaves the button as it was.
                                orgInfoEntity.setFollowed(true);
                                btn.setText("取消关注");

                                // 通知
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("follows");
                                // Posted after each confirmed follow or unfollow; all subscribers
                                // to the default EventBus receive the same "follows" event type
                                // either way.
                                EventBus.getDefault().post(carrier);

                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Mirrors followOrg for unfollowing, but sends only orgId.
     */
    private void deleteFollowOrg() {
        ApiManager.getInstance().deleteFollowOrg(orgId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, message);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String result = value.string();
                            Log.i(TAG, "取消关注:"+result);
                            JSONObject jsonObject = new JSONObject(result);
                            if (100000 == jsonObject.optInt("code")) {
                                // Reverts the flag and label so the next click calls followOrg
                                // again.
                                orgInfoEntity.setFollowed(false);
                                btn.setText("关注");

                                // 通知
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("follows");
                                EventBus.getDefault().post(carrier);

                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Serves the pre-built fragments and titles by position; page count is the fragment list size.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // When the pager reuses a fragment already held by the FragmentManager, super returns
            // that instance rather than the list entry, so the field is reassigned to keep setUi
            // reloading the visible description page.
            if (item instanceof FragmentWebView) {
                fragmentWebView = (FragmentWebView) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
