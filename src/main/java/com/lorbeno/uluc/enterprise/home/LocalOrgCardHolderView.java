/*
 * Renders one organization card page for a banner of CardEntity items, reusing the item_card
 * layout. createView inflates the layout, keeps its views in fields and caps the name width.
 * UpdateUI needs those fields, so it runs after createView. It shows the organization name and
 * description, clears the third line, applies fontColor or a #333333 default, adds the right-side
 * icon for authorized organizations and loads the organization logo. The cardEntity field holds
 * only what setData stores, not the entity passed to UpdateUI.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

public class LocalOrgCardHolderView implements Holder<CardEntity> {
    private View rootView;
    public boolean backVisible = false;
    private ImageView avatorImageView;

    private TextView nameTv;
    private TextView companyTv;
    private TextView jobNewTv;

    private RelativeLayout bgLayout;
    private View lineView;

    private View layoutA;
    CardEntity cardEntity;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, null, false);

        layoutA = view.findViewById(R.id.layout_type_a);
        avatorImageView = view.findViewById(R.id.contactitem_avatar_iv);
        nameTv = view.findViewById(R.id.contactitem_nick);
        // Caps the name at 320 dp, converted to pixels for this context by ScreenUtils.dp2px, so a
        // long organization name is limited to that width.
        nameTv.setMaxWidth(ScreenUtils.dp2px(context,320));
        companyTv = view.findViewById(R.id.contactitem_company);
        jobNewTv = view.findViewById(R.id.contactitem_position);
        bgLayout=view.findViewById(R.id.layout_card);
        rootView=view;
        return view;
    }
    public View getRootView(){
        return rootView;
    }
    @Override
    public void UpdateUI(Context context, int position, CardEntity entity) {
        layoutA.setVisibility(View.VISIBLE);
        nameTv.setText(entity.orgName);
        // A null description is shown as an empty field.
        companyTv.setText(entity.organizationDescription == null ? "" : ""+entity.organizationDescription);
        // The position line is cleared on every bind, so a reused page shows no earlier text
        // there.
        jobNewTv.setText("");

        // Same rule as the contact card. "#1A1A1A" colors all three lines, while "" or the text
        // "null" gives #333333. Any string that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(entity.fontColor)&&(!entity.fontColor.equals("null"))){
            nameTv.setTextColor(Color.parseColor(entity.fontColor));
            companyTv.setTextColor(Color.parseColor(entity.fontColor));
            jobNewTv.setTextColor(Color.parseColor(entity.fontColor));
        }else {
            nameTv.setTextColor(Color.parseColor("#333333"));
            companyTv.setTextColor(Color.parseColor("#333333"));
            jobNewTv.setTextColor(Color.parseColor("#333333"));
        }

        // Both branches set the name's drawable, so a reused page never keeps the icon of an
        // earlier authorized organization.
        if ("AUTHORIZED".equals(entity.authStatus)){
            setDrawabright(nameTv, R.mipmap.icon_vip,context);
        } else {
            setDrawabright(nameTv, -1,context);
        }

        // Passes organizationLogo and the orgnanization_1 resource where the contact card passes
        // avatar and ImageUtils.getContactResource(-1).
        ImageUtils.loadThumbnail(avatorImageView.getContext(), avatorImageView, entity.organizationLogo, R.mipmap.orgnanization_1);
    }
    /**
     * A res of -1 clears all four compound drawables; any other id is drawn at the right end.
     * setBounds to the minimum size is needed because setCompoundDrawables draws with the bounds
     * already on the drawable.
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

    public CardEntity getCardEntity() {
        return cardEntity;
    }

    public void setData(CardEntity data) {
        this.cardEntity=data;
    }
}
