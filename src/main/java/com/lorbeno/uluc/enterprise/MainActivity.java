package com.lorbeno.uluc.enterprise;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after sign-in: the top-level pages in one container, switched by hide / show from
 * the tab bar.
 */
public class MainActivity extends BaseActivity {

    private final List<Fragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private int currentPage = -1;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        MainActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(this);
    }

    /**
     * Adds a page under a tab; pages kept by the fragment manager are reused after a restart.
     */
    private void addPage(String title, Fragment page) {
        int index = pages.size();
        Fragment kept = getSupportFragmentManager().findFragmentByTag(pageTag(index));
        pages.add(kept != null ? kept : page);
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> showPage(index));
        ((LinearLayout) bind(R.id.main_tabs)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
    }

    private static String pageTag(int index) {
        return "page" + index;
    }

    void showPage(int index) {
        if (index == currentPage) {
            return;
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.get(i);
            if (i == index && !page.isAdded()) {
                tx.add(R.id.main_container, page, pageTag(i));
            } else if (i == index) {
                tx.show(page);
            } else if (page.isAdded()) {
                tx.hide(page);
            }
            tabs.get(i).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.colorPrimary : R.color.tab_text));
        }
        tx.commitAllowingStateLoss();
        currentPage = index;
    }

    /**
     * Runs once fine location is granted.
     */
    void requestPermission() {
        Log.i(TAG, "location permission granted");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
