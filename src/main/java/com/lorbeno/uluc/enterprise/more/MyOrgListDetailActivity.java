/*
 * Hosts the organisation list fragment FragmentOrgList under a title bar with a fixed title. The
 * right-hand action is hidden and the back button closes the screen. setFragment puts the fragment
 * into the container and keeps it in mFragment, so getFragment can hand it out.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.ui.org.view.FragmentOrgList;

public class MyOrgListDetailActivity extends BaseActivity {

    private BaseFragment mFragment;

    public BaseFragment getFragment() {
        return mFragment;
    }
    /**
     * fragmentClass must yield a BaseFragment or the cast fails; the class name serves as the
     * fragment's tag, so each class maps to one tag.
     */
    public Fragment setFragment(Class<?> fragmentClass, Bundle data) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        mFragment = (BaseFragment) getFragmentByTag(this, data, fragmentClass);
        tx.replace(R.id.main_fragment_container, mFragment, fragmentClass.getName());
        tx.setCustomAnimations(R.anim.left_in, R.anim.left_out);
        tx.commit();
        return mFragment;

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) bind(R.id.titleCenter)).setText("我的组织");
        bind(R.id.titleRight).setVisibility(View.GONE);
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrgListDetailActivity.this.finish();
            }
        });
        // Starts with an empty Bundle, so the fragment gets no arguments from this screen.
        setFragment(FragmentOrgList.class, new Bundle());
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.main_fragment_container_with_title_bar;
    }
}
