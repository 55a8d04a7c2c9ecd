/*
 * Binds e-book items into rows through BaseQuickAdapter: convert fills each row, first inflating
 * the row content into the holder's item view when that view does not hold it yet. Name and
 * description fall back to empty text, and the date appears only for a positive creation time.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.EbookBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * E-book rows: name, description and date. The row content comes from item_ebook_row, put into
 * the given (empty) row layout.
 */
public class EbookAdapter2 extends BaseQuickAdapter<EbookBean, BaseViewHolder> {

    public EbookAdapter2(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EbookBean item) {
        // Checking for ebook_row_name keeps a recycled holder, which already holds the content,
        // from getting it inflated a second time.
        if (helper.itemView instanceof ViewGroup && helper.itemView.findViewById(R.id.ebook_row_name) == null) {
            LayoutInflater.from(helper.itemView.getContext())
                    .inflate(R.layout.item_ebook_row, (ViewGroup) helper.itemView, true);
        }
        helper.setText(R.id.ebook_row_name, item.ebookName == null ? "" : item.ebookName);
        helper.setText(R.id.ebook_row_desc, item.ebookDesc == null ? "" : item.ebookDesc);
        // A null or empty description hides its view instead of leaving a blank line.
        helper.setVisible(R.id.ebook_row_desc, !TextUtils.isEmpty(item.ebookDesc));
        // createTime is read as epoch milliseconds and formatted as a day in the default locale; 0
        // or a negative value gives an empty date.
        helper.setText(R.id.ebook_row_time, item.createTime > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(item.createTime)) : "");
    }
}
