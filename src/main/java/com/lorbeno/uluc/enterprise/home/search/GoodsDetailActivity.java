/*
 * Shows one product's details from the ProductItem passed in the launching Intent, and lets the
 * user open a chat with the product's owner. initView reads the extra, binds the views and then
 * calls setUi to fill them, so the item must be read before setUi runs. onClick handles the back
 * arrow, which finishes the screen, and the contact button, which opens a single chat only when
 * MessagingApi already has a conversation for the owner's userId.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.ProductItem;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.MessagingApi;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ProductItem productItem;
    private TextView titleCenter;
    private ImageView imageView;
    private TextView nameTv;
    private TextView priceTv;
    private TextView wuliuTv;
    private TextView orgTv;

    /**
     * Order matters here: productItem is read first and the views are bound next, because setUi
     * dereferences both. A missing "ProductItem" extra leaves productItem null, and setUi would
     * then fail.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        productItem=getIntent().getParcelableExtra("ProductItem");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter=bind(R.id.titleCenter);
        titleCenter.setText("商品详情");
        bind(R.id.titleRight).setVisibility(View.GONE);
        imageView=bind(R.id.image);
        nameTv=bind(R.id.text_name);
        priceTv=bind(R.id.text_price);
        wuliuTv=bind(R.id.text_wuliu);
        orgTv=bind(R.id.text_org);
        setUi();

        bind(R.id.text_contact).setOnClickListener(GoodsDetailActivity.this);

    }

    private void setUi() {
        // If the image fails to load, the view is filled with the primary color.
        Glide.with(this)
                .load(productItem.image)
                .error(R.color.color_primary)
                .into(imageView);
        nameTv.setText(productItem.name);
        // The price is followed by its currency type in parentheses, for example "99 (CNY)".
        priceTv.setText(productItem.price+" ("+productItem.moneyType+")");
        // An empty or null organization name falls back to a fixed placeholder text.
        if(!TextUtils.isEmpty(productItem.orgName))
        {
            orgTv.setText(productItem.orgName);
        }else{
            orgTv.setText("未知公司信息");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.text_contact:
                // With no existing conversation for the owner, the click only logs the userId and
                // does nothing visible; otherwise the chat opens using that conversation's flag.
                Conversation conversation = MessagingApi.getConversation(productItem.userId);
                if (null == conversation) {
                    Log.i(TAG, "userid:"+productItem.userId);
                    break;
                }
                SingleChatImActivity.launchToSingleChatIm(this, productItem.userId, conversation.conversationFlag);
                break;
            case R.id.left_back:
                finish();
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_goods_detail;
    }


}
