/*
 * Renders each TaskBean.TaskItem as a row showing the title, the points to gain, the description
 * and an action button. The button's text and style follow completeStatus. The button is
 * registered as a child click target, so taps on it go to the adapter's item-child click listener,
 * which the owning screen supplies.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

/**
 * @function 积分任务
 */
public class TaskAdapter extends BaseQuickAdapter<TaskBean.TaskItem, BaseViewHolder> {
    public TaskAdapter(int layoutResId, List<TaskBean.TaskItem> data) {
        super(layoutResId, data);
    }

    public TaskAdapter(List<TaskBean.TaskItem> data) {
        super(data);
    }

    public TaskAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskBean.TaskItem item) {
        TextView textView_title = (TextView) helper.getView(R.id.text_title);
        TextView textView_point_count = (TextView) helper.getView(R.id.text_point_count);
        TextView textView_describe = (TextView) helper.getView(R.id.text_describe);
        TextView button_action = (TextView) helper.getView(R.id.text_action_btn);

        textView_title.setText(item.title);
        // The points get a leading plus, e.g. obtainPoints 20 shows as +20.
        textView_point_count.setText("+" + item.obtainPoints);
        textView_describe.setText(item.description);
        // Every branch sets the text, the colour and the background, because rows are recycled and
        // must not keep an earlier item's style. Status 0 gets "去完成" on the filled gold shape with
        // white text. Status 1 gets "领取", and any other value, including 2, gets "已完成"; both use
        // the outline shape with gold text.
        if (item.completeStatus == 0) {
            button_action.setText("去完成");
            button_action.setTextColor(Color.parseColor("#FFFFFF"));
            button_action.setBackgroundResource(R.drawable.shape_gold_solid);
        } else if (item.completeStatus == 1) {
            button_action.setText("领取");
            button_action.setTextColor(Color.parseColor("#DCC188"));
            button_action.setBackgroundResource(R.drawable.shape_gold_no_solid);
        } else {
            button_action.setText("已完成");
            button_action.setTextColor(Color.parseColor("#DCC188"));
            button_action.setBackgroundResource(R.drawable.shape_gold_no_solid);
        }
        helper.addOnClickListener(R.id.text_action_btn);
    }
}
