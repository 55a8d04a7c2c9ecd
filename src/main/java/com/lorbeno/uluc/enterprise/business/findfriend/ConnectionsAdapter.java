/*
 * RecyclerView adapter that draws one person card per FriendItem: avatar, name, organization and
 * job position. The search screen and the connections tab screens both use it with the
 * layout_connections_item layout, whose views must carry the four ids read in convert.
 */
package com.lorbeno.uluc.enterprise.business.findfriend;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.contacts.FriendItem;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.List;

public class ConnectionsAdapter extends BaseQuickAdapter<FriendItem, BaseViewHolder> {
    public ConnectionsAdapter(int layoutResId, List<FriendItem> data) {
        super(layoutResId, data);
    }

    public ConnectionsAdapter(List<FriendItem> data) {
        super(data);
    }

    public ConnectionsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendItem item) {
        ImageView imageView = (ImageView) helper.getView(R.id.image);
        TextView username = (TextView) helper.getView(R.id.text_name);
        TextView orgName = (TextView) helper.getView(R.id.text_org);
        TextView job = (TextView) helper.getView(R.id.text_job);
        ImageUtils.loadThumbnail(mContext, imageView, item.avatar, R.mipmap.default_head);
        username.setText(item.username);
        orgName.setText(item.organizationName);
        job.setText(item.jobPosition);
    }
}
