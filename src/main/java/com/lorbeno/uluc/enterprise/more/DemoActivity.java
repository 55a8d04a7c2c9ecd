/*
 * Shows the organization-info layout under a custom title bar with a fixed center title. initView
 * wires the views through bind, hides the right title text and recolors the bar and its center
 * title. getRootLayoutId supplies the layout, and onClick closes the screen when the back icon is
 * tapped.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

public class DemoActivity extends BaseActivity implements View.OnClickListener{


    private RelativeLayout titltLayout;
    private TextView rightTextView;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The activity registers itself as the back icon's listener, so taps reach onClick below.
        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = (TextView) bind(R.id.titleRight);
        // GONE removes the right title from the layout rather than only hiding it.
        rightTextView.setVisibility(View.GONE);
        titltLayout = (RelativeLayout) bind(R.id.titlebar);
        setStatusTextColor(false,this);
        ((ImageView)bind(R.id.left_back)).setImageResource(R.mipmap.back);
        titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));
        ((TextView)bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        ((TextView)bind(R.id.titleCenter)).setText("谁看过我");
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }

    @Override
    public void onClick(View v) {
        // Only the back icon uses this listener, so clicks from other ids do nothing.
        if(v.getId() == R.id.left_back){
            finish();
        }
    }
}
