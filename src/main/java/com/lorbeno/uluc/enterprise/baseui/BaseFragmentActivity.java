/*
 * Hosts one fragment page in the activity_base_fragment container. launch stores the page class in
 * the intent as a Serializable extra, and initView reads it back and hands it to setFragment,
 * which puts that fragment into the container.
 */
package com.lorbeno.uluc.enterprise.baseui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorbeno.uluc.enterprise.R;

/**
 * A screen that shows one fragment, set by setFragment; started by launch, it shows the page it is
 * given.
 */
public class BaseFragmentActivity extends BaseActivity {

    private static final String EXTRA_PAGE = "page_class";

    public static void launch(Context context, Class<? extends Fragment> page) {
        context.startActivity(new Intent(context, BaseFragmentActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_base_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setFragment((Class<?>) getIntent().getSerializableExtra(EXTRA_PAGE), null);
    }

    /**
     * The class name is used as the transaction tag, so the page can be found again by tag.
     * replace removes whatever fragment the container held before.
     */
    public Fragment setFragment(Class<?> fragmentClass, Bundle data) {
        Fragment fragment = getFragmentByTag(this, data, fragmentClass);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment, fragmentClass.getName())
                .commit();
        return fragment;
    }
}
