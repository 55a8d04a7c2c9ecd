/*
 * Binds moment rows, each a CircleItem, for a BaseQuickAdapter list in a denser card layout than
 * CusMomentAdapter. convert fills the author with an enterprise tag and verified badge, a relative
 * time, the like and collect (followed) states, the text, the location and the forwarded-content
 * area. Images are shown in one of three forms, chosen by count: one sized image, a horizontal
 * strip driven by a nested MomentPicAdapter, or an empty count badge. Like, collect, delete,
 * avatar, name and row clicks go to the hosting screen through the base adapter's child-click
 * mechanism. Location, image and send clicks are handled here, and the send click runs
 * getShareWall.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.contact.util.ToastUtil;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.utils.UrlUtils;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Keeps no fields; every bind reads only the given CircleItem, shared globals such as
 * DatasUtil.curUser, and mContext.
 */
public class CusMomentAdapter2 extends BaseQuickAdapter<CircleItem,BaseViewHolder> {

    public CusMomentAdapter2(int layoutResId, @Nullable List<CircleItem> data) {
        super(layoutResId, data);
    }

    public CusMomentAdapter2(@Nullable List<CircleItem> data) {
        super(data);
    }

    public CusMomentAdapter2(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Called on every bind, including reuse of a recycled holder. Every branch sets visibility
     * explicitly, so state from the previous row cannot leak into this one.
     */
    @Override
    protected void convert(BaseViewHolder helper, final CircleItem item) {
        ImageView head = helper.getView(R.id.headIv);
        TextView nameTv = helper.getView(R.id.nameTv);
        TextView timeTv = helper.getView(R.id.timeTv);
        TextView contentTv = helper.getView(R.id.contentTv);
        TextView text_location = helper.getView(R.id.text_location);
        TextView text_comment = helper.getView(R.id.text_comment);
        TextView text_like = helper.getView(R.id.text_like);
        MultiImageView imagView = helper.getView(R.id.multiImagView);
        TextView delBtn = helper.getView(R.id.deleteBtn);
        RecyclerView recycler = helper.getView(R.id.recycler);
        TextView text_pic_count = helper.getView(R.id.text_pic_count);
        ImageView image_single = helper.getView(R.id.image_single);
        RelativeLayout layout_pic_count = helper.getView(R.id.layout_pic_count);
        RelativeLayout single_layout = helper.getView(R.id.single_layout);
        ImageView image_followed = helper.getView(R.id.image_followed);
        TextView text_tag = helper.getView(R.id.text_tag);

        // Besides the avatar, name, like and delete ids, the like and collect containers are also
        // reported as child clicks, so the owning screen's item-child listener must handle
        // layout_like and layout_collect.
        helper.addOnClickListener(R.id.layout_item);
        helper.addOnClickListener(R.id.headIv);
        helper.addOnClickListener(R.id.nameTv);
        helper.addOnClickListener(R.id.text_like);
        helper.addOnClickListener(R.id.deleteBtn);
        helper.addOnClickListener(R.id.layout_like);
        helper.addOnClickListener(R.id.layout_collect);

        // The delete button is visible only on the signed-in user's own posts, found by comparing
        // the current user's id with the author's id.
        if (DatasUtil.curUser.getId().equals(item.getUser().getId())) {
            delBtn.setVisibility(View.VISIBLE);
        } else {
            delBtn.setVisibility(View.GONE);
        }
        //初始化其他item的内容
        final String content = item.getContent();
        final String location = item.getLocation();
        final double latitude = item.getLatitude();
        final double longtitude = item.getLongitude();

        // The avatar loads only when both the context and the view exist, with default_head as the
        // fallback.
        if (mContext != null && head != null) {
            ImageUtils.loadThumbnail(mContext, head, item.getUser().getHeadUrl(), R.mipmap.default_head);
        }
        // The tag label shows only for posts whose publishType is exactly "ENTERPRISE"; any other
        // value, in any case, hides it.
        if (item.publishType.equals("ENTERPRISE")) {
            text_tag.setVisibility(View.VISIBLE);
        } else {
            text_tag.setVisibility(View.GONE);
        }
        nameTv.setText(item.getUser().getName());
        // Badge on the right of the name: an authed enterprise post gets moment_authed, an authed
        // post of another type gets moment_vip_people, and an unauthed post passes -1.
        if (item.authed) {
            if (item.publishType.equals("ENTERPRISE")) {
                KeyboardUtils.setDrawabRight(nameTv, R.drawable.moment_authed, mContext);
            } else {
                KeyboardUtils.setDrawabRight(nameTv, R.drawable.moment_vip_people, mContext);
            }
        } else {
            KeyboardUtils.setDrawabRight(nameTv, -1, mContext);
        }
        // Concatenating with "" turns createtime2 into a String, whatever its declared type,
        // before it goes to BasisTimesUtils.getTimeStateNew for display.
        timeTv.setText(BasisTimesUtils.getTimeStateNew(item.createtime2 + ""));
        text_like.setText(item.likedCount);
        // Like icon: blue when item.liked is true, black otherwise.
        if (item.liked) {
            setDrawableft(text_like, R.drawable.icon_like_blue, mContext);
        } else {
            setDrawableft(text_like, R.drawable.icon_like_black, mContext);
        }
        // The collect icon follows item.followed: orange when set, black when not.
        if (item.followed) {
            image_followed.setImageResource(R.drawable.moment_collect_orange);
        } else {
            image_followed.setImageResource(R.drawable.moment_collect_black);
        }


        text_comment.setText(item.commentCount);

        // Unlike the GONE used for other empty fields, empty content uses INVISIBLE, so the text
        // area keeps its space and the card height stays the same.
        contentTv.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(UrlUtils.formatUrlString(content));
        }
        // An empty location and the literal "null" are both treated as absent, and the label is
        // hidden.
        if (TextUtils.isEmpty(location) || location.equals("null")) {
            text_location.setVisibility(View.GONE);
        } else {
            text_location.setVisibility(View.VISIBLE);
            text_location.setText(location);
            text_location.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map link opens only when both coordinates are non-zero. Example:
                            // latitude 31.2, longitude 121.4 and location "A B" give
                            // location=31.2,121.4 with title=A%20B and content=A%20B. It is opened
                            // through ACTION_VIEW.
                            if (latitude != 0 && longtitude != 0) {
                                String uri = "http://api.map.baidu.com/marker?location=" + latitude + "," + longtitude + "&coord_type=wgs84&title="+Uri.encode(location)+"&content=" + Uri.encode(location) + "&output=html&src=lorbeno|uluc";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                mContext.startActivity(intent);
                            }
                        }
                    }
            );
        }

        final List<String> thumbPhotos = item.getThumbImages();
        // A list with at least one thumbnail picks one of two layouts by size; a null or empty
        // list falls through to the zero-count branch below.
        if (thumbPhotos != null && thumbPhotos.size() > 0) {
            // A single image hides the count badge and the strip, and shows one fixed-size rounded
            // thumbnail.
            if (thumbPhotos.size() == 1) {
                layout_pic_count.setVisibility(View.GONE);
                single_layout.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = single_layout.getLayoutParams();
                // Width is a third of the screen minus 70dp, and height is two thirds of the
                // width, using integer division. Example: a 1080 px screen at density 3 gives 70dp
                // = 210 px, so width (1080-210)/3 = 290 and height 580/3 = 193.
                layoutParams.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 70)) / 3;
                layoutParams.height = layoutParams.width * 2 / 3;
                single_layout.setLayoutParams(layoutParams);

                // If the image cannot load, no_pic is shown in its place.
                ImageUtils.loadRoundRectThumbnail(mContext, image_single, thumbPhotos.get(0), R.mipmap.no_pic);
            } else {
                // Two or more images show the count badge, for example "3" for three images, and a
                // horizontal strip of thumbnails.
                layout_pic_count.setVisibility(View.VISIBLE);
                single_layout.setVisibility(View.GONE);
                text_pic_count.setText("" + thumbPhotos.size());
                recycler.setVisibility(View.VISIBLE);
                // A new LinearLayoutManager and a new MomentPicAdapter are created on every bind,
                // so a recycled row never keeps the previous post's images or listener.
                recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                MomentPicAdapter momentPicAdapter = new MomentPicAdapter(R.layout.item_moment_pic);
                // The adapter is bound to the RecyclerView before setNewData, so the new list is
                // shown in this row's strip.
                momentPicAdapter.bindToRecyclerView(recycler);
                momentPicAdapter.setNewData(thumbPhotos);
                momentPicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(mContext, CommentDetailActivity.class);
                        intent.putExtra("circleItem", item);
                        mContext.startActivity(intent);
                    }
                });
            }
            imagView.setVisibility(View.GONE);
            imagView.setList(thumbPhotos);
            imagView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }
            });
        } else {
            // With no images the badge still shows, reading "0", and every image container is
            // hidden.
            layout_pic_count.setVisibility(View.VISIBLE);
            text_pic_count.setText("0");
            recycler.setVisibility(View.GONE);
            imagView.setVisibility(View.GONE);
            single_layout.setVisibility(View.GONE);
        }

        //转发内容区域
        DatasUtil.displayForwardView((FrameLayout) helper.getView(R.id.layout_parent), item, false);
        // The item is stored as the send container's tag on every bind, and the click reads it
        // back, so the share always uses the row currently shown.
        helper.getView(R.id.layout_send).setTag(item);
        helper.getView(R.id.layout_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleItem item = (CircleItem) v.getTag();
                getShareWall(item, v);
            }
        });
    }

    /**
     * Resolves which moment to share, then asks the server for a share card and passes it on to
     * WechatShareUtils.shareWall.
     */
    private void getShareWall(CircleItem item, View view) {
        //使用被转发的内容的id，否则使用本身的id
        String momentId = item.getId();
        // When parentId is non-empty and not "null", the post is a forward, so the original's id
        // is used. Example: id "42" forwarding "7" shares "7". If parentBody is null or has no id,
        // a long toast is shown and the request is skipped.
        if (!TextUtils.isEmpty(item.parentId) && !"null".equals(item.parentId)) {
            if (item.parentBody == null || TextUtils.isEmpty(item.parentBody.getId())) {
                ToastUtil.showToast(mContext, "转发内容不存在", Toast.LENGTH_LONG);
                return;
            } else {
                momentId = item.parentBody.getId();
            }
        }

        // mContext is cast to Activity, so this adapter needs an Activity context; any other
        // context fails here with ClassCastException.
        ApiManager.getInstance().shareWall(momentId, (Activity) mContext, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONObject jbObject = (JSONObject) data.data;
                    // A successful response with no JSON object ends quietly, with no toast.
                    if (jbObject == null) {
                        return;
                    }
                    // The JSONObject is turned back into a string so that JsonUtil can map it onto
                    // ShareCardModel. Its link, title, sub_title and userLogo go to the share call
                    // along with the item and the tapped view.
                    ShareCardModel shareWallModel = JsonUtil.parseObject(jbObject.toString(), ShareCardModel.class);
                    WechatShareUtils.shareWall(mContext, item,shareWallModel,shareWallModel.link, shareWallModel.title, shareWallModel.sub_title,
                            shareWallModel.userLogo, view);
                } else {
                    // A failed request shows the server's msg as a short toast.
                    ToastUtil.showToast(mContext, data.msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * The value -1 clears all compound drawables. Any other value is treated as a drawable
     * resource and placed on the left.
     */
    private void setDrawableft(TextView textView, int drawRes, Context context) {
        if (drawRes == -1) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable_news = context.getResources().getDrawable(drawRes);
            // setCompoundDrawables uses the drawable's current bounds, and a drawable's bounds
            // start out empty, so this line is needed for the icon to show at its minimum size.
            drawable_news.setBounds(0, 0, drawable_news.getMinimumWidth(), drawable_news.getMinimumHeight());
            textView.setCompoundDrawables(drawable_news, null, null, null);
            // The 3 is in pixels, so the gap does not scale with screen density.
            textView.setCompoundDrawablePadding(3);
        }
    }
}
