/*
 * Binds selectable file rows for a BaseQuickAdapter list: each row shows the file's ebookName and
 * a checkbox that mirrors item.isChoose, with a background that changes with the state, and a
 * detail icon that opens the file's url in H5Activity.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.business.search.H5Activity;
import com.lorbeno.uluc.enterprise.home.FileItem;

import java.util.List;

public class FileAdapter extends BaseQuickAdapter<FileItem,BaseViewHolder> {

    public FileAdapter(int layoutResId, @Nullable List<FileItem> data) {
        super(layoutResId, data);
    }

    public FileAdapter(@Nullable List<FileItem> data) {
        super(data);
    }

    public FileAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Choice state is only read from the item here, never written back. Whatever toggles isChoose
     * must refresh the row so that the checkbox and its background stay in step.
     */
    @Override
    protected void convert(BaseViewHolder helper, final FileItem item) {
        CheckBox cb_choose = helper.getView(R.id.cb_choose);
        ImageView iamge_type = helper.getView(R.id.iamge_type);
        TextView text_name = helper.getView(R.id.text_name);
        ImageView image_detail = helper.getView(R.id.image_detail);
        image_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity because of the cast. The title and url come from
                // the item, and the last two arguments are passed as null.
                H5Activity.goActivity((Activity) mContext,item.ebookName,item.url,null,null);
            }
        });
        text_name.setText(item.ebookName);
        cb_choose.setChecked(item.isChoose);
        // The background is swapped together with the checked state, so that selected and
        // unselected rows look different even though the checkbox state is set separately.
        if (item.isChoose) {
            cb_choose.setBackgroundResource(R.drawable.choose_click_new);
        } else {
            cb_choose.setBackgroundResource(R.drawable.choose_new);
        }
    }
}
