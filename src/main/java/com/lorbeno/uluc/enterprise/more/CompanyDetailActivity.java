/*
 * Passes the company_name and detail extras it was started with in a new Bundle to a FragmentTools
 * fragment, which it shows as its only content.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;

import com.lorbeno.uluc.enterprise.baseui.BaseFragmentActivity;
import com.lorbeno.uluc.enterprise.call.FragmentTools;

public class CompanyDetailActivity extends BaseFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putString("company_name", getIntent().getStringExtra("company_name"));
        bundle.putParcelable("detail",getIntent().getParcelableExtra("detail"));
        setFragment(FragmentTools.class,bundle);
    }
}
