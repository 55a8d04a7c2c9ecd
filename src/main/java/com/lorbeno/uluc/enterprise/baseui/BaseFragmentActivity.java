package com.lorbeno.uluc.enterprise.baseui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorbeno.uluc.enterprise.R;

/**
 * A screen that shows one fragment, set by setFragment.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_base_fragment;
    }

    public Fragment setFragment(Class<?> fragmentClass, Bundle data) {
        Fragment fragment = getFragmentByTag(this, data, fragmentClass);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment, fragmentClass.getName())
                .commit();
        return fragment;
    }
}
