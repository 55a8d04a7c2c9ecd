/*
 * Pages through a list of image resource ids in a ViewPager, one inflated view per page showing
 * the image and a position counter; each page's view is its own key, added in instantiateItem and
 * removed in destroyItem.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class ManyPictureAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> list;

    public ManyPictureAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.view_vp_item, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.text_count);
        imageView.setImageResource(list.get(position));
        // The counter is one-based: position 0 of a three-item list shows 1/3.
        textView.setText((position + 1) + "/" + list.size());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
