package com.lorbeno.uluc.enterprise.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.PinInputView;
import com.lorbeno.uluc.enterprise.utils.Log;

/**
 * 面对面名片
 */

public class FaceToFaceCardActivity extends BaseActivity implements View.OnClickListener{


    private PinInputView pinInputView;
    private TextView titleCenter;
    private TextView rightTextView;

    @Override
    public void initView(Bundle savedInstanceState) {

        // Both lookups return the same back view, which gets the click listener and the dark arrow
        // icon.
        bind(R.id.left_back).setOnClickListener(this);
        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back_black);
        bind(R.id.title_bar_container).setBackgroundColor(getResources().getColor(R.color.colorPrimary_light));
        setStatusTextColor(true, this);

        titleCenter = bind(R.id.titleCenter);
        titleCenter.setTextColor(getResources().getColor(R.color.color_333333));
        titleCenter.setText("创建交换码");

        rightTextView = bind(R.id.titleRight);
        rightTextView.setText("创建");
        rightTextView.setTextColor(getResources().getColor(R.color.color_333333));
        // The back arrow and this right text share the activity as click listener, so onClick
        // tells them apart by view id.
        rightTextView.setOnClickListener(this);

        pinInputView = bind(R.id.pinInputView);
        // The listener fires with the whole entered code once the pin view is full; here that code
        // is only logged.
        pinInputView.setOnFullListener(new PinInputView.OnFullListener() {
            @Override
            public void OnFull(String code) {
                Log.i(TAG, "pin code="+code);
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_face_to_face_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
        }
    }
}
