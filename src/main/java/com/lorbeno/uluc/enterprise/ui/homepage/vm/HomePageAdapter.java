/*
 * Binds home-feed entries to rows, using one of five layouts picked by each entry's item type:
 * NOIMG, RIGHTIMG, BOTTOMIMG, MOREIMG and ACTIVITY. The base multi-item adapter calls convert for
 * every row it binds. For posts, convert fills in the avatar, name, like and comment counts,
 * relative date and content, swaps the like icon, sets delete and follow controls, and registers
 * child clicks for whoever listens on this adapter. Links in post text are re-wrapped so that a
 * tap opens the post's detail web page. MOREIMG picture lists arrive as JSON strings and are
 * parsed by Gson into a nested three-column grid.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.vm;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.ui.homepage.model.Attention;
import com.lorbeno.uluc.enterprise.ui.homepage.model.FileContent;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled, so every branch of convert has to set each view state it relies on. Otherwise
 * a value left by an earlier entry would stay on screen.
 */
public class HomePageAdapter extends BaseMultiItemQuickAdapter<Attention.ListBean, BaseViewHolder> {

    /**
     * Keeps the reference given to the constructor, the same one handed to the base adapter as its
     * data.
     */
    ArrayList<Attention.ListBean> list;
    String type;

    /**
     * Each addItemType call maps an entry's item type to the layout the base adapter inflates for
     * it. An entry whose type is not registered here has no layout mapping.
     */
    public HomePageAdapter(ArrayList<Attention.ListBean> list, String type) {

        super(list);
        this.list = list;
        this.type = type;
        addItemType(Attention.ListBean.NOIMG, R.layout.listitem_home_no_img);
        addItemType(Attention.ListBean.RIGHTIMG, R.layout.listitem_home_right_img);
        addItemType(Attention.ListBean.BOTTOMIMG, R.layout.listitem_home_bottom_img);
        addItemType(Attention.ListBean.MOREIMG, R.layout.listitem_home_more_img);
        addItemType(Attention.ListBean.ACTIVITY, R.layout.listitem_home_activity);
    }


    /**
     * Deserializes a JSON array string into a list of clz. A class literal alone would let Gson
     * build untyped maps, so the element type is supplied through ParameterizedTypeImpl. For
     * example, "[{...},{...}]" with FileContent.class yields a two-element List<FileContent>. A
     * fresh Gson instance is built on every call.
     */
    public <T> List<T> parseString2List(final String value, Class clz) {
        Gson gson = new Gson();
        return gson.fromJson(value, new ParameterizedTypeImpl(clz));
    }

    /**
     * Describes the generic type List<clazz> to Gson at runtime. This is needed because a type
     * argument cannot be written as a literal when the element class is only known as a parameter.
     */
    class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        /**
         * Returns the single type argument, so Gson treats each array element as an instance of
         * clazz.
         */
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        /**
         * List is a top-level interface, so there is no enclosing type to report.
         */
        @Override
        public Type getOwnerType() {
            return null;
        }

        /**
         * Fixes the container to List, so Gson fills a list implementation and converts each
         * element with clazz.
         */
        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    /**
     * Called for each bound row. The outer switch picks the filling logic by item type, and a type
     * with no case leaves the row untouched.
     */
    @Override
    protected void convert(BaseViewHolder helper, Attention.ListBean item) {
        // The like icons are loaded again on every bind and shared only within this call.
        Drawable like = mContext.getResources().getDrawable(R.mipmap.icon_like);
        Drawable liked = mContext.getResources().getDrawable(R.mipmap.icon_liked);
        // setCompoundDrawables draws using a drawable's current bounds, unlike the IntrinsicBounds
        // variant. Without these setBounds calls the icons would have zero size.
        liked.setBounds(0, 0, liked.getMinimumWidth(), liked.getMinimumHeight());
        like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
        switch (item.getItemType()) {
            case Attention.ListBean.NOIMG:
                ImageUtils.loadCircleImage(mContext, (ImageView) helper.getView(R.id.iv_photo), item.getEntity().getAvatar(), R.mipmap.defalut_head);
                // Content falls back to htmlContent only when content is an empty string, so a
                // post with both fields set shows content. Counts are turned into text by
                // appending "", because an int passed to setText would be taken as a resource id.
                helper.setText(R.id.tv_username, item.getEntity().getUsername())
                        .setText(R.id.tv_like, item.getEntity().getLikedCount() + "")
                        .setText(R.id.tv_review, item.getEntity().getCommentCount() + "")
                        .setText(R.id.tv_content, item.getEntity().getContent().isEmpty() ? item.getEntity().getHtmlContent() : item.getEntity().getContent())
                        .setText(R.id.tv_date, BasisTimesUtils.getTimeStateNew(item.getEntity().getCreateTime()));
                // Registers tv_like as a child click target. The actual like toggle happens in the
                // adapter's item-child click listener, outside this method.
                helper.addOnClickListener(R.id.tv_like);
                if (item.getEntity().isLike()) {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(liked, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(like, null, null, null);
                }
                // The text is read back from the TextView rather than taken from the entity,
                // because any link spans exist only on what the view holds after setText.
                CharSequence text = ((TextView) helper.getView(R.id.tv_content)).getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    // Collects every URLSpan over the whole text, from 0 to length. If there are
                    // none, the rebuilt text simply carries no spans.
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // All spans are removed, not just links, so that the original URLSpans cannot
                    // also respond to a tap. Any other styling on the text is lost too.
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), item.getEntity().getId());
                        // Start and end are read from the original Spannable sp, because style no
                        // longer has any spans. EXCLUSIVE_INCLUSIVE makes text inserted at a
                        // link's end extend the link, while text inserted at its start does not.
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    ((TextView) helper.getView(R.id.tv_content)).setText(style);
                }
                // The delete button appears only on the user's own posts. Follow and cancel are
                // shown only for other users' enterprise posts, where exactly one of the two is
                // visible at a time.
                helper.setVisible(R.id.tv_delete,item.getEntity().isSelf());
                // Follow and cancel are hidden first, so that a recycled row never keeps the
                // controls of a previous entry. The branch below then re-shows one of them where
                // it applies.
                helper.setVisible(R.id.iv_cancel, false);
                helper.setVisible(R.id.tv_follow, false);
                if(item.getEntity().isSelf()){
                    helper.addOnClickListener(R.id.tv_delete);
                }else if(item.getEntity().getPublishType().equals("ENTERPRISE")){
                    helper.setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus());
                    helper.setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus());
                    helper.addOnClickListener(R.id.tv_follow);
                    helper.addOnClickListener(R.id.iv_cancel);
                }
                // The avatar is always clickable, whatever the post's owner or type.
                helper.addOnClickListener(R.id.iv_photo);
                break;
            // RIGHTIMG and BOTTOMIMG share the NOIMG flow, plus one post picture loaded as a
            // rounded image with the small or large loading placeholder.
            case Attention.ListBean.RIGHTIMG:
                ImageUtils.loadCircleImage(mContext, (ImageView) helper.getView(R.id.iv_photo), item.getEntity().getAvatar(), R.mipmap.defalut_head);
                // The post picture is loaded into the content image.
                ImageUtils.loadRoundImage(mContext, (ImageView) helper.getView(R.id.iv_img), item.getEntity().getPicture(), R.mipmap.icon_loading_small, R.mipmap.icon_loading_small, 5);
                // Here follow and cancel are set from the follow status inside this chain, before
                // any ownership or publish-type check. The later ENTERPRISE branch sets them to
                // the same values again.
                helper.setText(R.id.tv_username, item.getEntity().getUsername())
                        .setText(R.id.tv_like, item.getEntity().getLikedCount() + "")
                        .setText(R.id.tv_review, item.getEntity().getCommentCount() + "")
                        .setText(R.id.tv_content, item.getEntity().getContent().isEmpty() ? item.getEntity().getHtmlContent() : item.getEntity().getContent())
                        .setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus())
                        .setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus())
                        .setText(R.id.tv_date, BasisTimesUtils.getTimeStateNew(item.getEntity().getCreateTime()));
                if (item.getEntity().isLike()) {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(liked, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(like, null, null, null);
                }
                helper.addOnClickListener(R.id.tv_like);
                // Reuses the text variable declared in the NOIMG case. The switch body is a single
                // scope, so a declaration in an earlier case is visible here.
                text = ((TextView) helper.getView(R.id.tv_content)).getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), item.getEntity().getId());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    ((TextView) helper.getView(R.id.tv_content)).setText(style);
                }
                helper.setVisible(R.id.tv_delete,item.getEntity().isSelf());
                if(item.getEntity().isSelf()){
                    helper.addOnClickListener(R.id.tv_delete);
                }else if(item.getEntity().getPublishType().equals("ENTERPRISE")){
                    helper.setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus());
                    helper.setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus());
                    helper.addOnClickListener(R.id.tv_follow);
                    helper.addOnClickListener(R.id.iv_cancel);
                }
                helper.addOnClickListener(R.id.iv_photo);
                break;
            // ACTIVITY rows show an event card: banner, address, title, sign-up count, time range
            // and a status badge. Unlike post rows, they register no child clicks.
            case Attention.ListBean.ACTIVITY:
                ImageUtils.loadRoundImage(mContext, (ImageView) helper.getView(R.id.iv_banner), item.getEntity().getPicture(), R.mipmap.icon_loading_big, R.mipmap.icon_loading_big, 29);
                // Commas are removed from the area before the address label is added, so "A,B,C"
                // is shown as "ABC". The count suffix is the fixed text "/500", so 37 sign-ups
                // read as "37" followed by "/500".
                helper.setText(R.id.tv_address, "活动地址：" + item.getEntity().getArea().replace(",", ""))
                        .setText(R.id.tv_title, item.getEntity().getTitle())
                        .setText(R.id.tv_tips, item.getEntity().getAttendCount() + "")
                        .setText(R.id.tv_count, "/500")
                        .setText(R.id.tv_tag, "已报名人数：")
                        .setText(R.id.tv_time, "活动时间：" + item.getEntity().getStartTime() + "至" + item.getEntity().getEndTime());
                // Maps the activity status code to a Chinese label and a badge style. Pending
                // states use the FE674D stroke, running states use the 33f8cd stroke, and END
                // drops the background and uses grey text.
                String state = item.getEntity().getStatus();
                switch (state) {
                    case "NO_START":
                        helper.setText(R.id.tv_state, "未开始");
                        helper.setBackgroundRes(R.id.tv_state, R.drawable.shape_ffefc_stroke_8_radius_white_solid);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_FE674D));
                        break;
                    // APPLY sets only the label, so the background and text color stay whatever
                    // the recycled view already had.
                    case "APPLY":
                        helper.setText(R.id.tv_state, "报名中");
                        break;
                    case "APPLY_END":
                        helper.setText(R.id.tv_state, "报名结束");
                        helper.setBackgroundRes(R.id.tv_state, R.drawable.shape_ffefc_stroke_8_radius_white_solid);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_FE674D));
                        break;
                    case "SIGN_IN":
                        helper.setText(R.id.tv_state, "签到中");
                        helper.setBackgroundRes(R.id.tv_state, R.drawable.shape_33f8cd_stroke_8_radius_white_solid);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_ff26edd9));
                        break;
                    case "SIGN_END":
                        helper.setText(R.id.tv_state, "签到结束");
                        helper.setBackgroundRes(R.id.tv_state, R.drawable.shape_ffefc_stroke_8_radius_white_solid);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_FE674D));
                        break;
                    case "ACTIVITY":
                        helper.setText(R.id.tv_state, "活动中");
                        helper.setBackgroundRes(R.id.tv_state, R.drawable.shape_33f8cd_stroke_8_radius_white_solid);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_ff26edd9));
                        break;
                    case "END":
                        helper.setText(R.id.tv_state, "已结束");
                        // A null background removes the badge outline entirely instead of swapping
                        // it for another shape.
                        helper.getView(R.id.tv_state).setBackground(null);
                        helper.setTextColor(R.id.tv_state, mContext.getResources().getColor(R.color.color_999999));
                        break;
                }
                break;
            case Attention.ListBean.BOTTOMIMG:
                ImageUtils.loadCircleImage(mContext, (ImageView) helper.getView(R.id.iv_photo), item.getEntity().getAvatar(), R.mipmap.defalut_head);
                // The post picture is loaded into the banner.
                ImageUtils.loadRoundImage(mContext, (ImageView) helper.getView(R.id.iv_banner), item.getEntity().getPicture(), R.mipmap.icon_loading_big, R.mipmap.icon_loading_big, 9);
                helper.setText(R.id.tv_username, item.getEntity().getUsername())
                        .setText(R.id.tv_like, item.getEntity().getLikedCount() + "")
                        .setText(R.id.tv_review, item.getEntity().getCommentCount() + "")
                        .setText(R.id.tv_content, item.getEntity().getContent().isEmpty() ? item.getEntity().getHtmlContent() : item.getEntity().getContent())
                        .setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus())
                        .setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus())
                        .setText(R.id.tv_date, BasisTimesUtils.getTimeStateNew(item.getEntity().getCreateTime()));
                if (item.getEntity().isLike()) {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(liked, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(like, null, null, null);
                }
                helper.addOnClickListener(R.id.tv_like);
                text = ((TextView) helper.getView(R.id.tv_content)).getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), item.getEntity().getId());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    ((TextView) helper.getView(R.id.tv_content)).setText(style);
                }
                helper.setVisible(R.id.tv_delete,item.getEntity().isSelf());
                if(item.getEntity().isSelf()){
                    helper.addOnClickListener(R.id.tv_delete);
                }else if(item.getEntity().getPublishType().equals("ENTERPRISE")){
                    helper.setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus());
                    helper.setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus());
                    helper.addOnClickListener(R.id.tv_follow);
                    helper.addOnClickListener(R.id.iv_cancel);
                }
                helper.addOnClickListener(R.id.iv_photo);
                break;
            // MOREIMG adds a nested RecyclerView of pictures below the text. Its adapter is
            // rebuilt on every bind.
            case Attention.ListBean.MOREIMG:
                ImageUtils.loadCircleImage(mContext, (ImageView) helper.getView(R.id.iv_photo), item.getEntity().getAvatar(), R.mipmap.defalut_head);
                helper.setText(R.id.tv_username, item.getEntity().getUsername())
                        .setText(R.id.tv_like, item.getEntity().getLikedCount() + "")
                        .setText(R.id.tv_review, item.getEntity().getCommentCount() + "")
                        .setText(R.id.tv_content, item.getEntity().getContent().isEmpty() ? item.getEntity().getHtmlContent() : item.getEntity().getContent())
                        .setText(R.id.tv_date, BasisTimesUtils.getTimeStateNew(item.getEntity().getCreateTime()));
                helper.addOnClickListener(R.id.tv_like);
                if (item.getEntity().isLike()) {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(liked, null, null, null);
                } else {
                    ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawables(like, null, null, null);
                }
                text = ((TextView) helper.getView(R.id.tv_content)).getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), item.getEntity().getId());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    ((TextView) helper.getView(R.id.tv_content)).setText(style);
                }
                // The nested list is fetched before the visibility logic, and every path below
                // sets both its adapter and its visibility.
                RecyclerView rcv = helper.getView(R.id.rcv_img);
                helper.setVisible(R.id.tv_delete,item.getEntity().isSelf());
                helper.setVisible(R.id.iv_cancel, false);
                helper.setVisible(R.id.tv_follow, false);
                if(item.getEntity().isSelf()){
                    helper.addOnClickListener(R.id.tv_delete);
                }else if(item.getEntity().getPublishType().equals("ENTERPRISE")){
                    helper.setVisible(R.id.iv_cancel, item.getEntity().isFollowStatus());
                    helper.setVisible(R.id.tv_follow, !item.getEntity().isFollowStatus());
                    helper.addOnClickListener(R.id.tv_follow);
                    helper.addOnClickListener(R.id.iv_cancel);
                }
                helper.addOnClickListener(R.id.iv_photo);

                // The grid is shown only when fileContent is non-empty and parses to at least one
                // file. Every other case clears the adapter and hides the view, so no pictures
                // from a recycled row remain.
                if (!TextUtils.isEmpty(item.getEntity().getFileContent())) {
                    // A new three-column grid manager is attached on each bind. For example, seven
                    // pictures fill rows of 3, 3 and 1.
                    rcv.setLayoutManager(new GridLayoutManager(mContext, 3));
                    List<FileContent> fileList = parseString2List(item.getEntity().getFileContent(), FileContent.class);
                    if (fileList != null && fileList.size() > 0) {

                        // The anonymous adapter's convert parameters shadow the outer helper and
                        // item. Inside it they refer to a picture cell and its FileContent, which
                        // is drawn as a rounded image from publicUrl with radius 5.
                        BaseQuickAdapter adapter = new BaseQuickAdapter<FileContent, BaseViewHolder>(R.layout.listitem_img, fileList) {
                            @Override
                            protected void convert(BaseViewHolder helper, FileContent item) {
                                ImageUtils.loadRoundImage(mContext, (ImageView) helper.getView(R.id.iv_img), item.getPublicUrl(), R.mipmap.icon_loading_small, R.mipmap.icon_loading_small, 5);
                            }
                        };
                        rcv.setAdapter(adapter);
                        rcv.setVisibility(View.VISIBLE);
                    }else {
                        rcv.setAdapter(null);
                        rcv.setVisibility(View.GONE);
                    }
                }else {
                    rcv.setAdapter(null);
                    rcv.setVisibility(View.GONE);
                }

                break;

        }
    }

    /**
     * Replaces a plain link inside post text. A tap opens the post's detail page in the app's web
     * view instead of the link's own address.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;
        private String id;

        public MyURLSpan(String url, String id) {
            this.url = url;
            this.id = id;
        }

        /**
         * The path is built only from the post id and the current token, both read at tap time.
         * For example, id 42 opens the H5 base URL plus
         * "wap/dynamic.html#/dynamicDetail?id=42&token=" followed by the token, with the page
         * title meaning post detail.
         */
        @Override
        public void onClick(View widget) {
            String path = ApiManager.getInstance().getH5WebUrl()+"wap/dynamic.html#/dynamicDetail?id="+id+"&token="+SPUtil.getToken();
            WebViewActivity.open(mContext, Uri.parse(path), "动态详情", true);
        }
    }
}
