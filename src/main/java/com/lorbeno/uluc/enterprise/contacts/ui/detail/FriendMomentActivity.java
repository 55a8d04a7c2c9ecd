/*
 * Hosts a single moments feed in a ViewPager, either for a user or for a hot channel. initView
 * reads the extras "HotChannelEntity", "userId" and "type". It picks the title and then builds one
 * FragmentMomentNew2 configured with an id, the type and a hot flag. A channel entity, when
 * present, overrides the user: its id replaces userId and its category name replaces the title.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.FragmentMomentNew2;
import com.lorbeno.uluc.enterprise.home.HotChannelEntity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;

public class FriendMomentActivity extends BaseActivity implements View.OnClickListener {


    private HotChannelEntity entity;


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_friend_moment;
    }

    private MyPagerAdapter mAdapter;
    private ViewPager viewPager;
    private TextView titleCenter;

    /**
     * Pages for MyPagerAdapter; each entry needs a matching title in mTitles at the same index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * One title for the one page; adding a fragment without a title here makes getPageTitle throw
     * for that position, e.g. position 1 with this one-element array.
     */
    private final String[] mTitles = {"XXX"};

    private String userId;
    private String type;

    private boolean isHot = false;

    @Override
    public void initView(Bundle savedInstanceState) {

        //返回按钮
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);

        bind(R.id.titleRight).setVisibility(View.GONE);


        entity = (HotChannelEntity) getIntent().getSerializableExtra("HotChannelEntity");
        userId = getIntent().getStringExtra("userId");
        type = getIntent().getStringExtra("type");

        // TextUtils.isEmpty guards against a missing extra before equals, so a null userId gets
        // the friend title ("friend's moments") rather than the own title ("my moments").
        if (!TextUtils.isEmpty(userId) && userId.equals(SPUtil.getUserID())) {
            titleCenter.setText("我的动态");
        } else {
            titleCenter.setText("好友动态");
        }
        // Checked after the user title so the channel's category name overwrites it; from here on
        // the fragment gets the channel id, not the user id.
        if (entity != null) {
            userId = entity.id;
            isHot = true;
            titleCenter.setText(entity.categoryName);
        }

        viewPager = bind(R.id.container);

        FragmentMomentNew2 fmn = new FragmentMomentNew2();
        // The id is set before the fragment is attached, so it must already be final here,
        // including the channel override above.
        fmn.setOrgId(userId);
        fmn.setType(type);
        fmn.setHot(isHot);
        mFragments.add(fmn);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;

        }
    }


    /**
     * Serves pages straight from mFragments; getItem returns the same pre-built instance each
     * time, so the configuration set in initView is what the page uses.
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
            return mTitles[position];
        }


        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


}
