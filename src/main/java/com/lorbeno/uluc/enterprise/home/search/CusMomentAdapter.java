/*
 * Binds moment (post) rows, each a CircleItem, for a BaseQuickAdapter list, and handles the row's
 * own share action. convert fills the author, time, like and comment counts, text, location,
 * thumbnails and forwarded-content area each time a row is bound. It registers several child views
 * with the base adapter's child-click mechanism, so the hosting screen handles those clicks. It
 * handles the text, location, image and send clicks itself. The send click calls getShareWall,
 * which resolves which moment id to share, requests the share card from ApiManager and hands the
 * result to WechatShareUtils.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.contact.util.ToastUtil;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.CustomClickListener;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.utils.UrlUtils;
import com.lorbeno.uluc.enterprise.moments.widgets.ExpandTextView;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state of its own; all row data comes from the CircleItem passed to convert, and the
 * context is the base adapter's mContext.
 */
public class CusMomentAdapter extends BaseQuickAdapter<CircleItem,BaseViewHolder> {

    public CusMomentAdapter(int layoutResId, @Nullable List<CircleItem> data) {
        super(layoutResId, data);
    }

    public CusMomentAdapter(@Nullable List<CircleItem> data) {
        super(data);
    }

    public CusMomentAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Runs for every bind, including when a recycled holder is reused, so each view's visibility,
     * text and listener is set on every path and nothing from the previous row is left behind.
     */
    @Override
    protected void convert(BaseViewHolder helper, final CircleItem item) {
        ImageView head = helper.getView(R.id.headIv);
        TextView nameTv = helper.getView(R.id.nameTv);
        TextView timeTv = helper.getView(R.id.timeTv);
        ExpandTextView contentTv = helper.getView(R.id.contentTv);
        TextView text_location = helper.getView(R.id.text_location);
        TextView text_comment = helper.getView(R.id.text_comment);
        TextView text_like = helper.getView(R.id.text_like);
        MultiImageView imagView = helper.getView(R.id.multiImagView);
        TextView delBtn = helper.getView(R.id.deleteBtn);

        // These ids are delivered through the base adapter's item-child click listener, which the
        // owning screen must set; this adapter reacts to none of them itself.
        helper.addOnClickListener(R.id.layout_item);
        helper.addOnClickListener(R.id.headIv);
        helper.addOnClickListener(R.id.nameTv);
        helper.addOnClickListener(R.id.text_like);
        helper.addOnClickListener(R.id.deleteBtn);
        // The delete button appears only when the signed-in user's id equals the author's id; it
        // is hidden on every other row.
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
        // For enterprise posts the avatar is loaded only when both the context and the view exist;
        // other posts load it directly. Both use default_head as the fallback image.
        if (item.publishType.equals("ENTERPRISE")) {
            if (mContext != null && head != null) {
                ImageUtils.loadThumbnail(mContext, head, item.getUser().getHeadUrl(), R.mipmap.default_head);
            }
        } else {
            ImageUtils.loadThumbnail(mContext, head, item.getUser().getHeadUrl(), R.mipmap.default_head);
        }
        nameTv.setText(item.getUser().getName());
        timeTv.setText(item.getCreateTime());
        text_like.setText(item.likedCount);
        // The like icon reflects item.liked: blue when the current user has liked the post, black
        // otherwise.
        if (item.liked) {
            setDrawableft(text_like, R.drawable.icon_like_blue, mContext);
        } else {
            setDrawableft(text_like, R.drawable.icon_like_black, mContext);
        }

        text_comment.setText(item.commentCount);

        // Empty content collapses the text view with GONE, so it takes no space; the text and its
        // click listener are set only when content exists.
        contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(UrlUtils.formatUrlString(content));
            TextView contenTextView = contentTv.findViewById(R.id.contentText);
            // Only onSingleClick acts: it opens CommentDetailActivity and passes the whole item
            // under the "circleItem" key.
            contentTv.findViewById(R.id.contentText).setOnClickListener(new CustomClickListener() {
                @Override
                protected void onFastClick() {

                }

                @Override
                protected void onSingleClick() {
                    Intent intent = new Intent(mContext, CommentDetailActivity.class);
                    intent.putExtra("circleItem", item);
                    mContext.startActivity(intent);
                }
            });
            // A link icon goes to the left of the inner text when htmlContent is non-empty and is
            // not the literal string "null"; otherwise -1 clears any icon left over from a
            // recycled row.
            if (!TextUtils.isEmpty(item.htmlContent) && !"null".equals(item.htmlContent)) {
                setDrawableft(contenTextView, R.mipmap.icon_link_black, mContext);
            } else {
                setDrawableft(contenTextView, -1, mContext);
            }
        }
        // Both an empty location and the literal text "null" count as no location and hide the
        // label.
        if (TextUtils.isEmpty(location) || location.equals("null")) {
            text_location.setVisibility(View.GONE);
        } else {
            text_location.setVisibility(View.VISIBLE);
            text_location.setText(location);
            text_location.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A zero on either axis disables the click. Example: latitude 31.2,
                            // longitude 121.4 and location "A B" produce location=31.2,121.4, with
                            // title and content both "A%20B" after Uri.encode. The URI is opened
                            // with ACTION_VIEW, so any app that handles it can show it.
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
        // A null or empty list hides the image grid. Otherwise a tap on any image opens the detail
        // page, whatever its position.
        if (thumbPhotos != null && thumbPhotos.size() > 0) {
            imagView.setVisibility(View.VISIBLE);
            imagView.setList(thumbPhotos);
            imagView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(mContext, CommentDetailActivity.class);
                    intent.putExtra("circleItem", item);
                    mContext.startActivity(intent);
                }
            });
        } else {
            imagView.setVisibility(View.GONE);
        }

        //转发内容区域
        DatasUtil.displayForwardView((FrameLayout) helper.getView(R.id.layout_parent), item, false);
        // The item is stored as the view's tag on every bind, and the click reads it back from the
        // tag, so it always shares the row currently shown.
        helper.getView(R.id.text_send).setTag(item);
        helper.getView(R.id.text_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleItem item = (CircleItem) v.getTag();
                getShareWall(item, v);
            }
        });
    }

    /**
     * Shares a moment. For a forwarded post it shares the original post, not the forwarding one,
     * and it stops before any network call when the original is missing.
     */
    private void getShareWall(CircleItem item, View view) {
        //使用被转发的内容的id，否则使用本身的id
        String momentId = item.getId();
        // A post counts as forwarded when parentId is non-empty and not "null". Example: id "42",
        // parentId "7" and parentBody id "7" share "7". If parentBody is null or has an empty id,
        // a long toast is shown and nothing is requested.
        if (!TextUtils.isEmpty(item.parentId) && !"null".equals(item.parentId)) {
            if (item.parentBody == null || TextUtils.isEmpty(item.parentBody.getId())) {
                ToastUtil.showToast(mContext, "转发内容不存在", Toast.LENGTH_LONG);
                return;
            } else {
                momentId = item.parentBody.getId();
            }
        }

        // mContext is cast to Activity, so this adapter must be created with an Activity context;
        // any other context throws ClassCastException here.
        ApiManager.getInstance().shareWall(momentId, (Activity) mContext, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONObject jbObject = (JSONObject) data.data;
                    // A successful response with no JSON body ends silently, with no toast and no
                    // share.
                    if (jbObject == null) {
                        return;
                    }
                    // The JSON object is turned back into a string so that JsonUtil can map it
                    // onto ShareCardModel. Its link, title, sub_title and userLogo fields, plus
                    // the tapped view, feed the share call.
                    ShareCardModel shareWallModel = JsonUtil.parseObject(jbObject.toString(), ShareCardModel.class);
                    WechatShareUtils.shareWall(mContext, item,shareWallModel,shareWallModel.link, shareWallModel.title, shareWallModel.sub_title,
                            shareWallModel.userLogo, view);
                } else {
                    // On failure, the server's msg is shown as a short toast.
                    ToastUtil.showToast(mContext, data.msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Passing -1 removes every compound drawable from the text view. Any other value is a drawable
     * resource placed on the left.
     */
    private void setDrawableft(TextView textView, int drawRes, Context context) {
        if (drawRes == -1) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable_news = context.getResources().getDrawable(drawRes);
            // setCompoundDrawables draws using the drawable's own bounds, so without this
            // setBounds call the bounds would stay empty and no icon would appear. The minimum
            // size is used as the icon's size.
            drawable_news.setBounds(0, 0, drawable_news.getMinimumWidth(), drawable_news.getMinimumHeight());
            textView.setCompoundDrawables(drawable_news, null, null, null);
            // The gap between icon and text is 3 pixels, not dp, so it looks narrower on
            // high-density screens.
            textView.setCompoundDrawablePadding(3);
        }
    }
}
