/*
 * Binds each MyOrderItem into an order row showing the order number, price, name, creation time
 * and a status label. The status label is registered as a child click target, so the screen using
 * this adapter handles taps on it.
 */
package com.lorbeno.uluc.enterprise.more;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter extends BaseQuickAdapter<MyOrderItem, BaseViewHolder> {

    public MyOrderAdapter(int layoutResId, List<MyOrderItem> data) {
        super(layoutResId, data);
    }

    public MyOrderAdapter(List<MyOrderItem> data) {
        super(data);
    }

    public MyOrderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderItem item) {

        TextView text_title = helper.getView(R.id.text_oeder_id);
        TextView text_price = helper.getView(R.id.text_price);
        TextView text_date = helper.getView(R.id.text_date);
        TextView text_description = helper.getView(R.id.text_descrption);
        TextView text_status = helper.getView(R.id.text_order_status);
        helper.addOnClickListener(R.id.text_order_status);
        // Status 0 and any unknown value show the pay prompt (去支付); 1 and 2 both show completed
        // (已完成).
        switch (item.status) {
            case 0:
                text_status.setText("去支付");
                break;
            case 1:
                text_status.setText("已完成");
                break;
            case 2:
                text_status.setText("已完成");
                break;
            default:
                text_status.setText("去支付");
                break;
        }
        text_title.setText("订单号:" + item.orderId);
        // The price is a float after the yuan sign, so 12 appears as ￥12.0.
        text_price.setText("￥" + item.price);
        // When the name is empty, the description view is cleared.
        if (!TextUtils.isEmpty(item.priceOrderName)) {
            text_description.setText(item.priceOrderName);
        } else {
            text_description.setText("");
        }
        // createTime is taken as milliseconds since the epoch and formatted in the device's
        // default time zone as year-month-day hour:minute:second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        text_date.setText(simpleDateFormat.format(new Date(item.createTime)));

    }
}
