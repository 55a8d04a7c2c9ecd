/*
 * Shows a received business card's details read-only and turns taps on its rows into phone, mail,
 * web or map actions. initView reads the CardEntity extra, binds the text views and click targets,
 * and then calls setUi to fill them. setUi picks the matching card side from hfCardDetails.
 * onClick reads the text that setUi displayed, so every action uses the shown value, or an empty
 * string if nothing was set.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.utils.AppUtils;

public class FriendCardInfoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for the Parcelable CardEntity; a starter must put the card under this key
     * for initView to find it.
     */
    public static final String CARDINFO = "cardInfo";
    private TextView titleTextView;
    private CardEntity cardEntity;

    private TextView nameTv;
    private TextView companyTv;
    private TextView jobTv;
    private TextView mobileTv;
    private TextView landlineTv;
    private TextView faxTv;
    private TextView addressTv;
    private TextView mailTv;
    private TextView webTv;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_friend_card_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Null when the extra is missing; setUi then returns without touching the views, so every
        // field keeps its layout default.
        cardEntity = getIntent().getParcelableExtra(CARDINFO);

        nameTv = bind(R.id.edit_name);
        companyTv = bind(R.id.edit_company);
        jobTv = bind(R.id.edit_job);
        mobileTv = bind(R.id.edit_phone);
        landlineTv = bind(R.id.edit_landline);
        faxTv = bind(R.id.edit_fax);
        addressTv = bind(R.id.edit_address);
        mailTv = bind(R.id.edit_mail);
        webTv = bind(R.id.edit_company_web);

        // onClick handles taps on edit_phone and edit_landline the same as taps on their
        // layout_ rows.
        initListener(FriendCardInfoActivity.this, R.id.edit_phone, R.id.edit_landline, R.id.layout_mail, R.id.layout_web, R.id.layout_phone, R.id.layout_landline, R.id.layout_address);

        //返回按钮
        bind(R.id.left_back).setOnClickListener(this);
        // The title is set here in code and the right-hand title button is hidden, because this
        // screen has no header action.
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText(getResources().getString(R.string.card_detail));
        bind(R.id.titleRight).setVisibility(View.GONE);

        setUi();
    }

    /**
     * Fills all nine fields from one entry of hfCardDetails. showBack picks the wanted side
     * ("BACK" or "FRONT"). Entry 0 is used if its cardSide matches. Otherwise entry 1 is used, but
     * only when the list holds exactly two entries. Example: showBack true with details [FRONT,
     * BACK]: entry 0 is FRONT, which does not match, and the size is 2, so entry 1 fills the
     * fields. With a single FRONT entry nothing is set.
     */
    private void setUi() {
        if (cardEntity != null) {
            if (cardEntity.showBack) {
                // get(0) needs hfCardDetails to hold at least one entry whenever cardEntity is
                // non-null.
                if ("BACK".equals(cardEntity.hfCardDetails.get(0).cardSide)) {
                    nameTv.setText(cardEntity.hfCardDetails.get(0).name);
                    companyTv.setText(cardEntity.hfCardDetails.get(0).companyName);
                    jobTv.setText(cardEntity.hfCardDetails.get(0).jobPosition);
                    mobileTv.setText(cardEntity.hfCardDetails.get(0).phoneNumber);
                    landlineTv.setText(cardEntity.hfCardDetails.get(0).landline);
                    faxTv.setText(cardEntity.hfCardDetails.get(0).fax);
                    addressTv.setText(cardEntity.hfCardDetails.get(0).address);
                    mailTv.setText(cardEntity.hfCardDetails.get(0).email);
                    webTv.setText(cardEntity.hfCardDetails.get(0).companyWebsite);
                } else if (cardEntity.hfCardDetails.size() == 2) {
                    nameTv.setText(cardEntity.hfCardDetails.get(1).name);
                    companyTv.setText(cardEntity.hfCardDetails.get(1).companyName);
                    jobTv.setText(cardEntity.hfCardDetails.get(1).jobPosition);
                    mobileTv.setText(cardEntity.hfCardDetails.get(1).phoneNumber);
                    landlineTv.setText(cardEntity.hfCardDetails.get(1).landline);
                    faxTv.setText(cardEntity.hfCardDetails.get(1).fax);
                    addressTv.setText(cardEntity.hfCardDetails.get(1).address);
                    mailTv.setText(cardEntity.hfCardDetails.get(1).email);
                    webTv.setText(cardEntity.hfCardDetails.get(1).companyWebsite);
                }
            } else {
                // Mirror of the back branch: here entry 0 is used only when it is the front side.
                if ("FRONT".equals(cardEntity.hfCardDetails.get(0).cardSide)) {
                    nameTv.setText(cardEntity.hfCardDetails.get(0).name);
                    companyTv.setText(cardEntity.hfCardDetails.get(0).companyName);
                    jobTv.setText(cardEntity.hfCardDetails.get(0).jobPosition);
                    mobileTv.setText(cardEntity.hfCardDetails.get(0).phoneNumber);
                    landlineTv.setText(cardEntity.hfCardDetails.get(0).landline);
                    faxTv.setText(cardEntity.hfCardDetails.get(0).fax);
                    addressTv.setText(cardEntity.hfCardDetails.get(0).address);
                    mailTv.setText(cardEntity.hfCardDetails.get(0).email);
                    webTv.setText(cardEntity.hfCardDetails.get(0).companyWebsite);
                } else if (cardEntity.hfCardDetails.size() == 2) {
                    nameTv.setText(cardEntity.hfCardDetails.get(1).name);
                    companyTv.setText(cardEntity.hfCardDetails.get(1).companyName);
                    jobTv.setText(cardEntity.hfCardDetails.get(1).jobPosition);
                    mobileTv.setText(cardEntity.hfCardDetails.get(1).phoneNumber);
                    landlineTv.setText(cardEntity.hfCardDetails.get(1).landline);
                    faxTv.setText(cardEntity.hfCardDetails.get(1).fax);
                    addressTv.setText(cardEntity.hfCardDetails.get(1).address);
                    mailTv.setText(cardEntity.hfCardDetails.get(1).email);
                    webTv.setText(cardEntity.hfCardDetails.get(1).companyWebsite);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Phone and landline respond to taps on both their text view and their row, so each pair
        // of ids shares one case.
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;

            case R.id.layout_mail:
                AppUtils.sendMail(FriendCardInfoActivity.this, mailTv.getText().toString());
                break;

            case R.id.layout_web:
                AppUtils.openWeb(FriendCardInfoActivity.this, webTv.getText().toString());
                break;

            case R.id.edit_phone:
            case R.id.layout_phone:
                callPhone(mobileTv.getText().toString());
                break;

            case R.id.edit_landline:
            case R.id.layout_landline:
                callPhone(landlineTv.getText().toString());
                break;

            case R.id.layout_address:
                // The address text is URI-encoded for both the title and content parameters, so
                // spaces, "&" or non-ASCII characters cannot break the query string. ACTION_VIEW
                // then hands the page to whichever app handles web URLs.
                String url = "http://api.map.baidu.com/marker?location=" + null + "," + null
                        + "&coord_type=wgs84&title=" + Uri.encode(addressTv.getText().toString())
                        + "&content=" + Uri.encode(addressTv.getText().toString())
                        + "&output=html&src=YOUR_COMPANY|YOUR_APP";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call. An empty phone gives "tel:" and an empty dialer.
     */
    public void callPhone(String phone) {
        Intent dialInternet = new Intent(Intent.ACTION_DIAL);
        dialInternet.setData(Uri.parse("tel:" + phone));
        startActivity(dialInternet);
    }

}
