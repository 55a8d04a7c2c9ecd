/*
 * Binds organization entries to list rows, showing each organization's logo thumbnail, name and
 * industry. It hides the catalog header and the position text, and shows the divider line on every
 * row except the first. Rows come from the list given to a constructor, or from a later call to
 * setData, which passes it to the base adapter's updateList. setHolder is the override the base
 * adapter relies on to fill one row from one entry.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class OrgAdapter extends MyBaseAdapter<OrgInfoEntity> implements SectionIndexer {

    protected String TAG = OrgAdapter.class.getSimpleName();

    private final Context mcontext;

    public OrgAdapter(Context context) {
        // With no layout given, rows use item_vcard and start from an empty list.
        super(context, R.layout.item_vcard, new ArrayList<OrgInfoEntity>());
        mcontext = context;
    }

    public OrgAdapter(Context context, int resLayoutId) {
        super(context, resLayoutId, new ArrayList<OrgInfoEntity>());
        mcontext = context;
    }

    public OrgAdapter(Context context, int resLayoutId, List<OrgInfoEntity> list) {
        super(context, resLayoutId, list);
        mcontext = context;
    }

    public void setData(List<OrgInfoEntity> peopleEntities) {
        updateList(peopleEntities);
    }

    @Override
    public void setHolder(MyHolder holder, OrgInfoEntity item) {

        System.out.println(item);
        ImageView imageView = (ImageView) holder.getView(R.id.contactitem_avatar_iv);
        TextView position = (TextView) holder.getView(R.id.contactitem_position);
        TextView company = (TextView) holder.getView(R.id.contactitem_company);

        holder.getView(R.id.contactitem_catalog).setVisibility(View.GONE);
        // Position 0 has nothing above it, so its divider is hidden. Both states are set
        // explicitly, so the result never depends on what the view showed before.
        if (holder.getPosition() == 0) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        // Loads the logo path as a thumbnail, with ImageUtils.getContactResource(-1) passed as the
        // fallback image.
        ImageUtils.loadThumbnail(getContext(), imageView, item.getLogoPath(), ImageUtils.getContactResource(-1));

        ((TextView) holder.getView(R.id.contactitem_nick)).setText(item.getOrganizationName());
        position.setVisibility(View.GONE);

        // The "" prefix turns a null industry into the text "null". Any exception while reading it
        // is printed and the text is cleared, so the rest of the row still binds.
        try {
            company.setText("" + item.getHfOrganizationBasicInfo().getIndustry());
        } catch (Exception e) {
            e.printStackTrace();
            company.setText("");
        }

        // The industry field is made visible on every row, even when the text was cleared to
        // empty.
        company.setVisibility(View.VISIBLE);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }


    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
