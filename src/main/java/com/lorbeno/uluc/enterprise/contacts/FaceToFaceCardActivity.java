/*
 * Screen for creating a face-to-face card exchange code: the user types a code into a
 * PinInputView, and tapping the title bar's right action opens the exchange web page for that
 * code. The view's full-input callback is the only writer of pinCode, and the click handler only
 * reads it, so creating works only after the view has reported a full entry.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.PinInputView;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

/**
 * 面对面名片
 */

public class FaceToFaceCardActivity extends BaseActivity implements View.OnClickListener{


    private PinInputView pinInputView;
    private TextView titleCenter;
    private TextView rightTextView;
    /** The full four-digit code once entered; null until then. */
    private String pinCode;

    @Override
    public void initView(Bundle savedInstanceState) {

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
        rightTextView.setOnClickListener(this);

        pinInputView = bind(R.id.pinInputView);
        // The callback fires once the view is filled, so partial input never reaches pinCode. A
        // later full entry overwrites the stored code.
        pinInputView.setOnFullListener(new PinInputView.OnFullListener() {
            @Override
            public void OnFull(String code) {
                Log.i(TAG, "pin code="+code);
                pinCode = code;
            }
        });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_face_to_face_info;
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the title's right text share this handler, so the view id picks
        // the action.
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            // A tap on this action before the view has reported a full code does nothing.
            case R.id.titleRight:
                // The face-to-face page meets the others who entered the same code; its
                // toSetPrivacy sends the exchange with the chosen privacy.
                if (pinCode != null) {
                    // The session token is appended straight after the card URL, and the code
                    // follows as a query parameter. For example, code 1234 makes the URL end in
                    // "&code=1234".
                    WebViewActivity.open(this, Uri.parse(ApiManager.getCardUrl("face_to_face") + SPUtil.getToken()
                            + "&code=" + pinCode), "面对面交换名片", true);
                }
                break;
        }
    }
}
