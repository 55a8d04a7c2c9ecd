/*
 * Binds ExhibitionEntity rows by setting the exhibition name and loading the cover image with
 * Glide through the adapter's own mContext. A failed image load shows the light blue colour. No
 * click handling lives here, because ExhibitionListActivity attaches the item click listener.
 */
package com.lorbeno.uluc.enterprise.business.exhibition;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class ExhibitionAdapter extends BaseQuickAdapter<ExhibitionEntity, BaseViewHolder> {

    public ExhibitionAdapter(int layoutResId, @Nullable List<ExhibitionEntity> data) {
        super(layoutResId, data);
    }

    public ExhibitionAdapter(@Nullable List<ExhibitionEntity> data) {
        super(data);
    }

    /**
     * ExhibitionListActivity uses this constructor and supplies the data later through setNewData.
     */
    public ExhibitionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExhibitionEntity item) {
        ImageView imageView = helper.getView(R.id.image);
        TextView name = helper.getView(R.id.text_name);

        name.setText(item.exhibitionName);
        Glide.with(mContext)
                .load(item.coverImg)
                .error(R.color.light_blue)
                .into(imageView);
    }
}
