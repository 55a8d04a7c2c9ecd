/*
 * Fills one list row per education item, using the BaseQuickAdapter library. The constructors pass
 * their arguments to the matching super constructor, and convert sets the row's icon, school name
 * and a line holding the major and its date range.
 */
package com.lorbeno.uluc.enterprise.more;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class EduExpAdapter extends BaseQuickAdapter<EduExpItem,BaseViewHolder> {

    public EduExpAdapter(int layoutResId, List<EduExpItem> data) {
        super(layoutResId, data);
    }

    public EduExpAdapter(List<EduExpItem> data) {
        super(data);
    }

    public EduExpAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, EduExpItem item) {
        ImageView mImageCompany = helper.getView(R.id.image_company);
        TextView mTextCompanyName = helper.getView(R.id.text_company_name);
        TextView mTextMajor = helper.getView(R.id.text_major);

        // Every row shows the same default icon, whatever the item holds.
        mImageCompany.setImageResource(R.mipmap.icon_edu_default);
        mTextCompanyName.setText(item.schoolName);
        // For example, major "Math" with start "2010" and end "2014" gives "Math  2010至2014". A
        // null field shows as "null" through string concatenation.
        mTextMajor.setText(item.majorName + "  " + item.startTime + "至" + item.endTime);
    }
}
