/*
 * Serves as a search hub: it titles the screen, hides the right title action, and routes each tap
 * either back, to one of three category search screens, or to a results screen that receives the
 * typed query in a Bundle.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenter;
    private EditText searchEt;

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = (TextView) bind(R.id.titleCenter);
        titleCenter.setText("搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);

        searchEt = (EditText) bind(R.id.edit_search);

        // All four action views share this activity as their listener, so onClick tells them apart
        // by view id.
        bind(R.id.text_ensure).setOnClickListener(this);
        bind(R.id.text_moment).setOnClickListener(this);
        bind(R.id.text_org).setOnClickListener(this);
        bind(R.id.text_bussiness).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_bussiness:
                lunchActivity(BussinessSearchActivity.class);
                break;
            case R.id.text_ensure:
                // Only an empty field is rejected; a query made of spaces alone passes and is sent
                // as typed.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    showToast("请输入搜索内容");
                } else {
                    Bundle bundle = new Bundle();
                    // The query is stored under the literal key "searcgEt", so a screen reading it
                    // must use that exact spelling.
                    bundle.putString("searcgEt", searchEt.getText().toString());
                    lunchActivityNoFinish(AllSearchDataActivity.class, bundle);
                }
                break;
            case R.id.text_moment:
                lunchActivity(MomentSearchActivity.class);
                break;

            case R.id.text_org:
                lunchActivity(OrgSearchActivity.class);
                break;
        }

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_search_all;
    }
}
