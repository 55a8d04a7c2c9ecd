/*
 * Builds and binds one two-layout business card page for a banner of CardEntity items. createView
 * inflates item_localimage_mine and keeps the views of layout A and their B counterparts in
 * fields. UpdateUI needs those fields, so createView must run first. UpdateUI shows only layout A,
 * fills it from one entry of hfCardDetails chosen by showBack, and attaches listeners that open
 * organization info, file choosing and QR code screens. It then styles the card by cardLevel,
 * either through showPlainStyle or through a per-level switch. Each branch sets or clears every
 * text, listener and style it uses, so a reused page carries nothing over from an earlier card.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.more.MyQRCodeActivity;

public class LocalImageHolderView implements Holder<CardEntity> {
    private View rootView;
    public boolean backVisible = false;
    private ImageView avatorImageView;
    private ImageView avatorImageViewB;
    private TextView nameTv;
    private TextView nameTvB;
    private TextView companyTv;
    private TextView companyTvB;
    private TextView jobNewTv;
    private TextView jobNewTvB;
    private TextView phoneTv;
    private TextView phoneTvB;
    private TextView mailTv;
    private TextView mailTvB;
    private TextView addresstv;
    private TextView addresstvB;

    private ImageView vipImageview;
    private ImageView vipImageviewB;
    private Button qrcodeImageView;
    private Button qrcodeImageViewB;
    private Button sendFileButton;
    private Button sendFileButtonB;
    private RelativeLayout bgLayout;
    private View lineView;

    private FrameLayout layoutA;
    private FrameLayout layoutB;

    private ImageView codeImageView;
    private ImageView codeImageViewB;

    private RelativeLayout codeImgLayout;//二维码布局

    @Override
    public View createView(Context context) {
        // With a null parent and attachToRoot false, inflate returns the unattached layout root,
        // and the caller places it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_localimage_mine, null, false);

        layoutA = view.findViewById(R.id.layout_type_a);
        avatorImageView = view.findViewById(R.id.image_avator);
        nameTv = view.findViewById(R.id.text_name);
        companyTv = view.findViewById(R.id.text_company);
        jobNewTv = view.findViewById(R.id.text_job_new);
        qrcodeImageView = view.findViewById(R.id.image_qrcode);
        sendFileButton = view.findViewById(R.id.image_send_file);
        codeImageView=view.findViewById(R.id.code_img);
        codeImgLayout=view.findViewById(R.id.layout_code_img);
        vipImageview = view.findViewById(R.id.image_vip);
        phoneTv = view.findViewById(R.id.text_phone);
        mailTv = view.findViewById(R.id.text_mail);
        addresstv = view.findViewById(R.id.text_address);
        bgLayout=view.findViewById(R.id.layout_card);
        lineView=view.findViewById(R.id.line);

        // The B views are looked up here, but UpdateUI only sets layoutB to GONE and writes
        // nothing into them.
        layoutB = view.findViewById(R.id.layout_type_b);
        avatorImageViewB = view.findViewById(R.id.image_avator_b);
        nameTvB = view.findViewById(R.id.text_name_b);
        companyTvB = view.findViewById(R.id.text_company_b);
        jobNewTvB = view.findViewById(R.id.text_job_new_b);
        qrcodeImageViewB = view.findViewById(R.id.image_qrcode_b);
        sendFileButtonB = view.findViewById(R.id.image_send_file_b);
        codeImageViewB=view.findViewById(R.id.code_img_b);
        vipImageviewB = view.findViewById(R.id.image_vip_b);
        phoneTvB = view.findViewById(R.id.text_phone_b);
        mailTvB = view.findViewById(R.id.text_mail_b);
        addresstvB = view.findViewById(R.id.text_address_b);
        rootView=view;
        return view;
    }
    public View getRootView(){
        return rootView;
    }
    /**
     * The look of a card without a level: white background, dark #333333 text, default icons and
     * a visible divider.
     */
    private void showPlainStyle(Context context) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the text around it
        // does not shift between plain and level cards. This method runs both for cards with no
        // detail entries and for an empty cardLevel, so both look the same.
        vipImageview.setVisibility(View.INVISIBLE);
        bgLayout.setBackgroundResource(R.drawable.corners_bg_white);
        nameTv.setTextColor(Color.parseColor("#333333"));
        companyTv.setTextColor(Color.parseColor("#333333"));
        jobNewTv.setTextColor(Color.parseColor("#333333"));
        phoneTv.setTextColor(Color.parseColor("#333333"));
        mailTv.setTextColor(Color.parseColor("#333333"));
        addresstv.setTextColor(Color.parseColor("#333333"));
        setDrawableft(phoneTv, R.drawable.icon_phone,context);
        setDrawableft(mailTv, R.drawable.icon_mail,context);
        setDrawableft(addresstv, R.drawable.icon_address,context);
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Layout A is shown and B hidden on every bind. When hfCardDetails is null or empty, only the
     * name is set and the other fields, styling and click listeners are reset. Everything else here
     * runs only when at least one detail entry exists.
     */
    @Override
    public void UpdateUI(Context context, int position, CardEntity bean) {
        layoutA.setVisibility(View.VISIBLE);
        layoutB.setVisibility(View.GONE);
        // The username is shown only when there are no detail entries; otherwise the chosen
        // entry's name replaces it below.
        nameTv.setText(bean.username);



        if (bean.hfCardDetails!=null&&!bean.hfCardDetails.isEmpty()){
            // Example: with entries [FRONT, BACK] and showBack true, entry 0 is FRONT and the size
            // is 2, so entry 1 is shown. With a single entry of either side, entry 0 is shown for
            // both faces.
            if (bean.showBack){
                // Entry 0 is used if its cardSide matches or it is the only entry. Otherwise
                // entry 1 is taken without checking its side.
                if ("BACK".equals(bean.hfCardDetails.get(0).cardSide)||bean.hfCardDetails.size()<2){
                    nameTv.setText(bean.hfCardDetails.get(0).name);
                    // companyTv receives jobPosition and jobNewTv receives companyName; all four
                    // copies of this block use that same pairing.
                    companyTv.setText(bean.hfCardDetails.get(0).jobPosition);
                    jobNewTv.setText(bean.hfCardDetails.get(0).companyName);
                    phoneTv.setText(bean.hfCardDetails.get(0).phoneNumber);
                    mailTv.setText(bean.hfCardDetails.get(0).email);
                    addresstv.setText(bean.hfCardDetails.get(0).address);
                }else {
                    nameTv.setText(bean.hfCardDetails.get(1).name);
                    companyTv.setText(bean.hfCardDetails.get(1).jobPosition);
                    jobNewTv.setText(bean.hfCardDetails.get(1).companyName);
                    phoneTv.setText(bean.hfCardDetails.get(1).phoneNumber);
                    mailTv.setText(bean.hfCardDetails.get(1).email);
                    addresstv.setText(bean.hfCardDetails.get(1).address);
                }
            }else {
                // This follows the same rule for the front: entry 0 if it is FRONT or the only
                // entry, otherwise entry 1.
                if ("FRONT".equals(bean.hfCardDetails.get(0).cardSide)||bean.hfCardDetails.size()<2){
                    nameTv.setText(bean.hfCardDetails.get(0).name);
                    companyTv.setText(bean.hfCardDetails.get(0).jobPosition);
                    jobNewTv.setText(bean.hfCardDetails.get(0).companyName);
                    phoneTv.setText(bean.hfCardDetails.get(0).phoneNumber);
                    mailTv.setText(bean.hfCardDetails.get(0).email);
                    addresstv.setText(bean.hfCardDetails.get(0).address);
                }else {
                    nameTv.setText(bean.hfCardDetails.get(1).name);
                    companyTv.setText(bean.hfCardDetails.get(1).jobPosition);
                    jobNewTv.setText(bean.hfCardDetails.get(1).companyName);
                    phoneTv.setText(bean.hfCardDetails.get(1).phoneNumber);
                    mailTv.setText(bean.hfCardDetails.get(1).email);
                    addresstv.setText(bean.hfCardDetails.get(1).address);
                }
            }

            // Both branches set the name's drawable, so the icon added for an authorized card is
            // removed when an unauthorized card is bound to the same page.
            if ("AUTHORIZED".equals(bean.authStatus)){
                setDrawabright(nameTv, R.mipmap.icon_vip,context);
            }else {
                setDrawabright(nameTv, -1,context);
            }


            // Runs in both branches so each bind issues a new request into the avatar view; if the
            // load fails, Glide shows the orgnanization_1 resource.
            Glide.with(context).load(bean.organizationLogo)
                    .error(R.mipmap.orgnanization_1)
                    .into(avatorImageView);
            // The listeners capture this bean and this context, so they are set again on every
            // bind and set to null in the else branch. Otherwise a tap on a reused page would act
            // on an earlier card.
            avatorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The organization description is passed under the key "website".
                    Intent intent=new Intent(context, OrganizationInfoActivity.class);
                    intent.putExtra("website",bean.organizationDescription);
                    context.startActivity(intent);
                }
            });

            // Only onSingleClick starts an activity; onFastClick is empty. Unlike sendFileButton,
            // this listener also puts the whole bean under "CardEntity", which compiles only
            // because CardEntity is Serializable or Parcelable.
            qrcodeImageView.setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick() {
                    Intent intent=new Intent(context, FileChooseActivity.class);
                    intent.putExtra("orgId",bean.organizationId);
                    intent.putExtra("cardId",bean.id);
                    intent.putExtra("CardEntity",bean);
                    context.startActivity(intent);
                }

                @Override
                protected void onFastClick() {

                }
            });

            sendFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only orgId and cardId, without the bean.
                    Intent intent=new Intent(context, FileChooseActivity.class);
                    intent.putExtra("orgId",bean.organizationId);
                    intent.putExtra("cardId",bean.id);
                    context.startActivity(intent);
                }
            });

            codeImgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The QR code screen gets only the card id.
                    Intent intent=new Intent(context, MyQRCodeActivity.class);
                    intent.putExtra("cardId",bean.id);
                    context.startActivity(intent);
                }
            });

            // TextUtils.isEmpty is true for both null and "", so either gives the plain style. Any
            // other level shows the badge and hides the divider before the switch picks colors.
            if (TextUtils.isEmpty(bean.cardLevel)){
                showPlainStyle(context);
            }else {
                vipImageview.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                // "L_A" gets gold #D4B246 text and gold icons on a black-gold background. "L_B"
                // and "L_C" both use #F8F8F8 text with white icons and differ only in badge and
                // background.
                switch (bean.cardLevel){
                    case "L_A"://黑卡
                        vipImageview.setImageResource(R.drawable.vip_black_gold);
                        bgLayout.setBackgroundResource(R.drawable.icon_bg_balck_gold);
                        nameTv.setTextColor(Color.parseColor("#D4B246"));
                        companyTv.setTextColor(Color.parseColor("#D4B246"));
                        jobNewTv.setTextColor(Color.parseColor("#D4B246"));
                        phoneTv.setTextColor(Color.parseColor("#D4B246"));
                        mailTv.setTextColor(Color.parseColor("#D4B246"));
                        addresstv.setTextColor(Color.parseColor("#D4B246"));
                        setDrawableft(phoneTv, R.drawable.phone_gold,context);
                        setDrawableft(mailTv, R.drawable.mail_gold,context);
                        setDrawableft(addresstv, R.drawable.address_gold,context);

                        break;
                    case "L_B"://金卡
                        vipImageview.setImageResource(R.drawable.vip_gold);
                        bgLayout.setBackgroundResource(R.drawable.icon_bg_gold);
                        nameTv.setTextColor(Color.parseColor("#F8F8F8"));
                        companyTv.setTextColor(Color.parseColor("#F8F8F8"));
                        jobNewTv.setTextColor(Color.parseColor("#F8F8F8"));
                        phoneTv.setTextColor(Color.parseColor("#F8F8F8"));
                        mailTv.setTextColor(Color.parseColor("#F8F8F8"));
                        addresstv.setTextColor(Color.parseColor("#F8F8F8"));
                        setDrawableft(phoneTv, R.drawable.phone_white,context);
                        setDrawableft(mailTv, R.drawable.mail_white,context);
                        setDrawableft(addresstv, R.drawable.address_white,context);
                        break;
                    case "L_C"://银卡
                        vipImageview.setImageResource(R.drawable.vip_silver);
                        bgLayout.setBackgroundResource(R.drawable.icon_bg_silver);
                        nameTv.setTextColor(Color.parseColor("#F8F8F8"));
                        companyTv.setTextColor(Color.parseColor("#F8F8F8"));
                        jobNewTv.setTextColor(Color.parseColor("#F8F8F8"));
                        phoneTv.setTextColor(Color.parseColor("#F8F8F8"));
                        mailTv.setTextColor(Color.parseColor("#F8F8F8"));
                        addresstv.setTextColor(Color.parseColor("#F8F8F8"));
                        setDrawableft(phoneTv, R.drawable.phone_white,context);
                        setDrawableft(mailTv, R.drawable.mail_white,context);
                        setDrawableft(addresstv, R.drawable.address_white,context);
                        break;
                    // Any other level string keeps the silver badge and white icons, but puts
                    // #F8F8F8 text on the same corners_bg_white background as the plain style.
                    default:
                        vipImageview.setImageResource(R.drawable.vip_silver);
                        bgLayout.setBackgroundResource(R.drawable.corners_bg_white);
                        nameTv.setTextColor(Color.parseColor("#F8F8F8"));
                        companyTv.setTextColor(Color.parseColor("#F8F8F8"));
                        jobNewTv.setTextColor(Color.parseColor("#F8F8F8"));
                        phoneTv.setTextColor(Color.parseColor("#F8F8F8"));
                        mailTv.setTextColor(Color.parseColor("#F8F8F8"));
                        addresstv.setTextColor(Color.parseColor("#F8F8F8"));
                        setDrawableft(phoneTv, R.drawable.phone_white,context);
                        setDrawableft(mailTv, R.drawable.mail_white,context);
                        setDrawableft(addresstv, R.drawable.address_white,context);
                        break;
                }
            }
        }else {
            // The text fields are cleared rather than left alone, so the page shows no details
            // from an earlier card; nameTv keeps the username set above.
            companyTv.setText("");
            jobNewTv.setText("");
            phoneTv.setText("");
            mailTv.setText("");
            addresstv.setText("");
            setDrawabright(nameTv, -1,context);
            Glide.with(context).load(bean.organizationLogo)
                    .error(R.mipmap.orgnanization_1)
                    .into(avatorImageView);
            // Null listeners make these views ignore taps until a card with detail entries is
            // bound again.
            avatorImageView.setOnClickListener(null);
            qrcodeImageView.setOnClickListener(null);
            sendFileButton.setOnClickListener(null);
            codeImgLayout.setOnClickListener(null);
            showPlainStyle(context);
        }


    }

    /**
     * Draws res at the right end of the text, or clears every compound drawable when res is -1.
     * The bounds come from the drawable's minimum size, because setCompoundDrawables uses the
     * bounds already set.
     */
    private void setDrawabright(TextView textView, int res,Context context) {
        if (res == -1) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawableLeft = context.getResources().getDrawable(res);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            textView.setCompoundDrawables(null, null,
                    drawableLeft, null);
        }
    }

    /**
     * Draws res at the left (start) of the text, sized to its minimum width and height. The icons
     * for phone, mail and address are swapped through this method for each style.
     */
    private void setDrawableft(TextView textView, int res,Context context) {
        if (res == -1) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawableLeft = context.getResources().getDrawable(res);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            textView.setCompoundDrawables(drawableLeft, null,
                    null, null);
        }
    }
}
