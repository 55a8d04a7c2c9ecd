/*
 * Binds ProductItem rows for a BaseQuickAdapter list. Each row shows the item's name, a match
 * label that is visible only for matched items, and the item's first picture loaded through Glide,
 * with a default icon when the item has no pictures. Taps on the delete text and on the content
 * layout are registered as child clicks, so the screen that owns the adapter handles them through
 * the adapter's child-click listener.
 */
package com.lorbeno.uluc.enterprise.business.buymanage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.business.ProductItem;

import java.util.List;

public class ProductAdapter extends BaseQuickAdapter<ProductItem, BaseViewHolder> {

    private View.OnClickListener onClickListener;
    /**
     * Glide in convert loads through this context, and only the (layoutResId, context) constructor
     * assigns it.
     */
    private Context context;

    public ProductAdapter(int layoutResId, @Nullable List<ProductItem> data) {
        super(layoutResId, data);
    }

    public ProductAdapter(@Nullable List<ProductItem> data) {
        super(data);
    }

    public ProductAdapter(int layoutResId,Context context) {
        super(layoutResId);
        this.context = context;
    }

    public void setOndeleteClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    protected void convert(BaseViewHolder helper, ProductItem item) {
        ImageView imageView = helper.getView(R.id.image_company);
        TextView textView = helper.getView(R.id.text_company_name);
        // Both ids reach the adapter's item-child click listener along with the tapped view, so
        // the caller can tell a delete tap from an open tap.
        helper.addOnClickListener(R.id.text_delete);
        helper.addOnClickListener(R.id.layout_content);

        TextView textView1 = helper.getView(R.id.text_match);
        // Visibility is set in both branches because a recycled row view keeps whatever state the
        // previous item left on it.
        if(item.matched) {
            textView1.setVisibility(View.VISIBLE);
        }else{
            textView1.setVisibility(View.GONE);
        }
        textView.setText(item.name);
        // A null or empty picture list shows the default icon without any request. Otherwise only
        // the first picture's path is loaded, and the same icon is shown if that load fails.
        if(item.imgs==null || item.imgs.size()==0){
            imageView.setImageResource(R.mipmap.icon_bussiness_default);
        }else {
            Glide.with(context)
                    .load(item.imgs.get(0).picturePath)
                    .error(R.mipmap.icon_bussiness_default)
                    .into(imageView);
        }

    }
}
