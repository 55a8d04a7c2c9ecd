/*
 * A RecyclerView adapter for a moments feed in which adapter position 0 is a header for the
 * current user and each later row shows one CircleItem from the inherited datas list. The header
 * shows the cover image, signature, name and avatar, plus a banner when the static
 * FragmentMore.newMommetsItems list is non-empty. getItemViewType turns a post's type string into
 * a view type, onCreateViewHolder picks the matching holder class, and onBindViewHolder fills the
 * parts every post shares before switching on the holder's viewType for link, image, video or text
 * content. Like, comment and delete actions go to the CirclePresenter given through
 * setCirclePresenter, and do nothing while it is null; other taps start activities directly.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.MobileBrowserActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.moments.activity.MomentCommentsActivity;
import com.lorbeno.uluc.enterprise.moments.activity.SignatureActivity;
import com.lorbeno.uluc.enterprise.moments.activity.UserFeedActivity;
import com.lorbeno.uluc.enterprise.moments.adapter.BaseRecycleViewAdapter;
import com.lorbeno.uluc.enterprise.moments.adapter.viewholder.CircleViewHolder;
import com.lorbeno.uluc.enterprise.moments.adapter.viewholder.ImageViewHolder;
import com.lorbeno.uluc.enterprise.moments.adapter.viewholder.TextViewHolder;
import com.lorbeno.uluc.enterprise.moments.adapter.viewholder.URLViewHolder;
import com.lorbeno.uluc.enterprise.moments.adapter.viewholder.VideoViewHolder;
import com.lorbeno.uluc.enterprise.moments.bean.ActionItem;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.bean.CommentConfig;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.bean.FavortItem;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.moments.mvp.presenter.CirclePresenter;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.utils.UrlUtils;
import com.lorbeno.uluc.enterprise.moments.widgets.CircleVideoView;
import com.lorbeno.uluc.enterprise.moments.widgets.CommentListView;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;
import com.lorbeno.uluc.enterprise.moments.widgets.PraiseListView;
import com.lorbeno.uluc.enterprise.moments.widgets.SnsPopupWindow;
import com.lorbeno.uluc.enterprise.moments.widgets.dialog.CommentDialog;
import com.lorbeno.uluc.enterprise.more.FragmentMore;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.List;

public class MomentAdapter extends BaseRecycleViewAdapter {

    /**
     * Serves both as the header's adapter position and as its view type; no post type maps to 0,
     * so view type 0 always means the header.
     */
    public static final int TYPE_HEAD = 0;
    /**
     * Rows placed before the data: getItemCount adds it and onBindViewHolder subtracts it, so 5
     * posts give 6 rows and position 3 binds datas index 2.
     */
    public static final int HEADVIEW_SIZE = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVED = 1;
    private static final int STATE_DEACTIVED = 2;

    private Context context;
    private CirclePresenter presenter;
    private int videoState = STATE_IDLE;

    /**
     * Stays -1 until a play button is tapped; it then holds the value given to setPostion, which
     * is the adapter position including the header, not the datas index.
     */
    int curPlayIndex = -1;

    /**
     * The context starts activities with no extra intent flags, so it needs to be an Activity
     * context, and it also loads the images.
     */
    public MomentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be set before the user acts on a row; handlers read the field at click time, so a later
     * call still reaches rows that are already bound.
     */
    public void setCirclePresenter(CirclePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Holds no view references; the header's views are looked up by id on every bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }



    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Position 0 is always the header, so data index is position - 1, matching HEADVIEW_SIZE.
        // Post types map as "1" to 1 (link), "image" to 2, "3" to 3 (video) and "text" to 4, and
        // these numbers must match the holder choice in onCreateViewHolder. Any other type string
        // is shown as text (4).
        if (position == TYPE_HEAD) {// 头部
            type = TYPE_HEAD;
        } else {
            CircleItem circleItem = datas.get(position - 1);
            if ("1".equals(circleItem.getType())) {
                type = 1;
            }else if("text".equals(circleItem.getType())){
                type = 4;
            }else if("image".equals(circleItem.getType())){
                type = 2;
            }else if("3".equals(circleItem.getType())){
                type = 3;
            }else{
                type = 4;
            }

        }
        return type;
    }

    @Override
    public int getItemCount() {
        // An empty datas list still yields one row, the header.
        return datas.size() + HEADVIEW_SIZE;
    }

    /**
     * Every post type inflates the same item layout and differs only in the holder class that
     * wraps it; onBindViewHolder later switches on that holder's own viewType field.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEAD) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_head_circle2, parent,
                    false);
            holder = new HeaderViewHolder(headerView);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_adapter_circle_item, parent,
                    false);
            // View type 0 is handled above and getItemViewType returns only 1 to 4, so each post
            // row gets a holder here.
            if (viewType == 1) {
                holder = new URLViewHolder(item);
            } else if(viewType == 2){
                holder = new ImageViewHolder(item);
            }else if(viewType == 4){
                holder = new TextViewHolder(item);
            } else if(viewType == 3){
                holder = new VideoViewHolder(item);
            }
        }

        return holder;
    }

    /**
     * Header rows are filled and returned early; post rows bind datas[position - HEADVIEW_SIZE],
     * first the shared author, text, likes, comments and popup, then the type-specific body.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int circlePosition;
        if (getItemViewType(position) == TYPE_HEAD) {

            HeaderViewHolder headHolder = (HeaderViewHolder) holder;

            ImageView smallIconIv = (ImageView) headHolder.itemView.findViewById(R.id.comment_user_small_icon);
            ImageView largeBgIv = (ImageView) headHolder.itemView.findViewById(R.id.comment_large_bg);
            TextView nameTv = (TextView) headHolder.itemView.findViewById(R.id.comment_user_name);
            final TextView signatureTv = (TextView) headHolder.itemView.findViewById(R.id.comment_user_signature);
            View newMomentsInfo = headHolder.itemView.findViewById(R.id.new_moments_info);
            View moments = headHolder.itemView.findViewById(R.id.moments);



            // Profile data is read again from SPUtil on every header bind, so rebinding the header
            // picks up a changed cover or signature.
            final String myUserId = SPUtil.getUserID();
            final User user = SPUtil.getMomentInfo(myUserId);

            String path = user.cover;
            String url2 = "http://img10.3lian.com/sc6/show02/38/65/386515.jpg";
            // An empty cover path falls back to a fixed default image.
            if (TextUtils.isEmpty(path)){
                path = url2;
            }

            // A signature stored as the literal text "null" counts as absent, and the TextView
            // then keeps its current text.
            if(!TextUtils.isEmpty(user.signature) && !user.signature.equals("null")) {
                signatureTv.setText(user.signature);
            }
            signatureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignatureActivity.go2FeedPage(context,user);
                }
            });

            ImageUtils.loadImageByString(context,largeBgIv,path);

            // Tapping the background asks the presenter to choose a new background image.
            largeBgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.chooseImageBackgroud();
                }
            });

            // Name and avatar come from the contact entry for the user's own id; if no entry is
            // found, both views are left as they are. The fallback avatar resource is derived from
            // the display name.
            PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(myUserId);
            if(peopleEntity != null){
                String displayName = PeopleEntityQuery.getDisplayName(peopleEntity);

                nameTv.setText(displayName);

                ImageUtils.loadCircleImage(context, smallIconIv, peopleEntity.icon_url, ImageUtils.getDefaultContactImageResource(displayName));
            }


            // The static list is shared with FragmentMore; its first entry supplies the avatar and
            // its size the count, so 3 entries show "3 " followed by the new_message_count text.
            if(FragmentMore.newMommetsItems.size() > 0){
                newMomentsInfo.setVisibility(View.VISIBLE);

                ImageView headImageView = (ImageView) headHolder.itemView.findViewById(R.id.user_head);
                TextView textView = (TextView) headHolder.itemView.findViewById(R.id.txt_moments);
                ImageUtils.loadCircleImage(context, headImageView, FragmentMore.newMommetsItems.get(0).icon_url, ImageUtils.getDefaultContactImageResource(FragmentMore.newMommetsItems.get(0).nickname));
                textView.setText(FragmentMore.newMommetsItems.size() + " " + context.getString(R.string.new_message_count));

                moments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, MomentCommentsActivity.class));
                    }
                });

            }else {
                // INVISIBLE rather than GONE keeps the banner's space in the header layout.
                newMomentsInfo.setVisibility(View.INVISIBLE);
            }

            // Stops here so that the header never reaches the post binding below.
            return;
        } else {
            // From here on circlePosition is the datas index, and it is the value passed to the
            // presenter and to CommentConfig so they act on the same item.
            circlePosition = position - HEADVIEW_SIZE;
        }

        // Every post holder created in onCreateViewHolder has to be a CircleViewHolder for this
        // cast to succeed.
        final CircleViewHolder holder_ = (CircleViewHolder) holder;
        final CircleItem circleItem = datas.get(circlePosition);
        final String circleId = circleItem.getId();
        final String name = circleItem.getUser().getName();
        String headImg = circleItem.getUser().getHeadUrl();
        final String content = circleItem.getContent();
        final List<FavortItem> favortDatas = circleItem.getFavorters();
        final List<CommentItem> commentsDatas = circleItem.getComments();
        final String createTime = circleItem.getCreateTime();


        final boolean hasFavort = circleItem.hasFavort();
        final boolean hasComment = circleItem.hasComment();

        ImageUtils.loadCircleImage(context, holder_.headIv, headImg, ImageUtils.getDefaultContactImageResource(name));

        // Both the avatar and the name open the author's own feed.
        holder_.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFeedActivity.go2FeedPage(context, circleItem.getUser());
            }
        });

        holder_.nameTv.setText(name);
        holder_.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFeedActivity.go2FeedPage(context, circleItem.getUser());
            }
        });


        holder_.timeTv.setText(createTime);
        // Text is run through UrlUtils.formatUrlString before display. Both the text and its
        // textPlus view open the detail screen with the whole CircleItem under the "circleItem"
        // extra, which putExtra allows only if CircleItem is Serializable or Parcelable.
        if (!TextUtils.isEmpty(content)) {
            holder_.contentTv.setText(UrlUtils.formatUrlString(content));

            holder_.contentTv.findViewById(R.id.contentText).setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick() {
                    Intent intent = new Intent(context, CommentDetailActivity.class);
                    intent.putExtra("circleItem", circleItem);
                    context.startActivity(intent);
                }

                // Left empty, so only the onSingleClick path opens the detail screen.
                @Override
                protected void onFastClick() {

                }
            });

            holder_.contentTv.findViewById(R.id.textPlus).setOnClickListener(new CustomClickListener() {
                @Override
                protected void onSingleClick() {
                    Intent intent = new Intent(context, CommentDetailActivity.class);
                    intent.putExtra("circleItem", circleItem);
                    context.startActivity(intent);
                }

                @Override
                protected void onFastClick() {

                }
            });
        }


        // With empty content the listeners above are not replaced, but the view is hidden, so they
        // cannot be reached.
        holder_.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        // The delete button is shown only for posts whose author id equals DatasUtil.curUser's id;
        // its listener is attached either way.
        if(DatasUtil.curUser.getId().equals(circleItem.getUser().getId())){
            holder_.deleteBtn.setVisibility(View.VISIBLE);
        }else{
            holder_.deleteBtn.setVisibility(View.GONE);
        }

        holder_.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.deleteCircle(circleId);
                }

            }
        });


        // The likes and comments container is shown when either list has entries, and each list is
        // then shown or hidden on its own.
        if (hasFavort || hasComment) {

            if (hasFavort) {//显示评赞列表
                // Tapping a liker opens that user's feed; position is an index into favortDatas.
                holder_.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                       FavortItem item = favortDatas.get(position);
                        String favortName = item.getUser().getName();
                        String favortId = item.getUser().getId();

                        //点赞人id 点赞人name

                        UserFeedActivity.go2FeedPage(context, (favortDatas.get(position)).getUser());

                    }
                });
                holder_.praiseListView.setDatas(favortDatas);
                holder_.praiseListView.setVisibility(View.VISIBLE);
            } else {
                holder_.praiseListView.setVisibility(View.GONE);
            }
            if (hasComment) {

                // Tapping your own comment opens CommentDialog; tapping anyone else's opens the
                // reply editor, whose config carries the item, both indexes and the user being
                // replied to.
                holder_.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int commentPosition) {
                        final CommentItem commentItem = commentsDatas.get(commentPosition);

                        if(DatasUtil.curUser.getId().equals(commentItem.getUser().getId())){

                            new CommentDialog(context, presenter, commentsDatas.get(commentPosition), circlePosition).show();

                        }else {
                            if (presenter != null) {
                                CommentConfig config = new CommentConfig();
                                config.circlePosition = circlePosition;
                                config.commentPosition = commentPosition;
                                config.mCircleItem = circleItem;
                                config.commentType = CommentConfig.Type.REPLY;
                                config.replyUser = commentItem.getUser();
                                presenter.showEditTextBody(config);
                            }
                        }
                    }
                });


                // A long press opens CommentDialog for any comment, whoever wrote it.
                holder_.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int commentPosition) {

                        new CommentDialog(context, presenter, commentsDatas.get(commentPosition), circlePosition).show();
                    }
                });
                holder_.commentList.setDatas(commentsDatas);
                holder_.commentList.setVisibility(View.VISIBLE);
            } else {
                holder_.commentList.setVisibility(View.GONE);
            }

            holder_.digCommentBody.setVisibility(View.VISIBLE);

        } else {
            holder_.digCommentBody.setVisibility(View.GONE);
        }
        // The divider appears only when both lists are visible, to separate them.
        holder_.digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);

        // The popup's first action reads Cancel when the current user already likes the post and
        // Like otherwise. PopupItemClickListener compares this title to choose between adding and
        // deleting, so the title has to be set before the listener.
        final SnsPopupWindow snsPopupWindow = holder_.snsPopupWindow;
        final String curUserFavortId = circleItem.getCurUserFavortId(DatasUtil.curUser.getId());
        if (!TextUtils.isEmpty(curUserFavortId)) {
            ((ActionItem) snsPopupWindow.getmActionItems().get(0)).mTitle = App.getInstance().getString(R.string.cancel);
        } else {
            ((ActionItem) snsPopupWindow.getmActionItems().get(0)).mTitle = App.getInstance().getString(R.string.like);
        }
        snsPopupWindow.update();
        // A new listener is made on every bind, which also resets its double-tap timer.
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(circlePosition, circleItem, curUserFavortId));
        holder_.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });

        // Hidden by default so that a recycled row does not keep the tip from an earlier bind;
        // only the link case shows it again.
        holder_.urlTipTv.setVisibility(View.GONE);
        // Switches on the holder's own viewType field, not on getItemViewType.
        switch (holder_.viewType) {
            case 0:// 无链接、无图片情况
                break;
            case 1://有链接
                if (holder_ instanceof URLViewHolder) {
                    String linkImg = circleItem.getLinkImg();
                    final String linkTitle = circleItem.getLinkTitle();
                    // The link thumbnail is loaded with Glide, and tapping the title opens the
                    // link URL in MobileBrowserActivity with the title.
                    Glide.with(context).load(linkImg).into(((URLViewHolder) holder_).urlImageIv);
                    ((URLViewHolder) holder_).urlContentTv.setText(linkTitle);
                    ((URLViewHolder) holder_).urlContentTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MobileBrowserActivity.actionStart(context, circleItem.getLinkUrl(), linkTitle);
                        }
                    });
                    ((URLViewHolder) holder_).urlBody.setVisibility(View.VISIBLE);
                    ((URLViewHolder) holder_).urlTipTv.setVisibility(View.VISIBLE);
                }
                break;
            case 2://有图片

                // The cast has no instanceof guard, so viewType 2 must only ever belong to
                // ImageViewHolder. A null or empty thumbnail list hides the grid.
                List<String> photos = circleItem.getThumbImages();
                ImageViewHolder holder1 = ((ImageViewHolder) holder_);
                if (photos != null && photos.size() > 0) {
                    holder1.multiImageView.setVisibility(View.VISIBLE);
                    holder1.multiImageView.setList(photos);
                    // Any thumbnail, whatever its index, opens the same detail screen.
                    holder1.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(context, CommentDetailActivity.class);
                            intent.putExtra("circleItem", circleItem);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    ((ImageViewHolder) holder_).multiImageView.setVisibility(View.GONE);
                }
                break;
            case 3:

                if (holder_ instanceof VideoViewHolder)
                {
                    final VideoViewHolder videoViewHolder = (VideoViewHolder) holder_;

                    videoViewHolder.videoView.setVideoUrl(circleItem.getVideoUrl());
                    videoViewHolder.videoView.setVideoImgUrl(circleItem.getVideoImgUrl());

                    // The adapter position, not circlePosition, is passed here, and it comes back
                    // through onPlayClick into curPlayIndex.
                    videoViewHolder.videoView.setPostion(position);
                    videoViewHolder.videoView.setOnPlayClickListener(new CircleVideoView.OnPlayClickListener() {
                        @Override
                        public void onPlayClick(int pos) {
                            curPlayIndex = pos;
                        }
                    });
                }

                break;
            case 4:

                if (holder_ instanceof TextViewHolder)
                {
                    TextViewHolder textViewHolder = (TextViewHolder) holder_;
                    // Text posts load the link image and title into the views, then hide the link
                    // body and tip, so none of it shows.
                    String linkImg = circleItem.getLinkImg();
                    String linkTitle = circleItem.getLinkTitle();
                    Glide.with(context).load(linkImg).into(textViewHolder.urlImageIv);
                    textViewHolder.urlContentTv.setText(linkTitle);
                    textViewHolder.urlBody.setVisibility(View.GONE);
                    textViewHolder.urlTipTv.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }


    }

    /**
     * Keeps the datas index, the item and its favorite id as they were at bind time, so a click
     * acts on the row as it was last bound.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        private int mCirclePosition;
        private CircleItem mCircleItem;
        private String mFavorId;
        private long mLasttime = 0;

        public PopupItemClickListener(int circlePosition, CircleItem circleItem, String favortId) {
            mCirclePosition = circlePosition;
            mCircleItem = circleItem;
            mFavorId = favortId;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0: // 点赞 / 取消点赞
                    // Taps less than 700 ms after the last accepted tap are ignored, and only
                    // accepted taps move mLasttime: with taps at 1000, 1500 and 1800 ms, the one
                    // at 1500 is dropped and the one at 1800 is accepted (800 ms after 1000).
                    if (System.currentTimeMillis() - mLasttime < 700) {
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    if (presenter != null) {
                        // A title equal to the localized Like string adds a like; any other title,
                        // namely Cancel, deletes it by the post id.
                        if (App.getInstance().getString(R.string.like).equals(actionitem.mTitle.toString())) {
                            presenter.addFavort(mCirclePosition, mCircleItem);
                        } else {
                            presenter.deleteFavort(mCirclePosition, mCircleItem.getId());
                        }
                    }

                    break;
                // The second action opens the editor for a public comment on the post, with no
                // reply user or comment index.
                case 1: // 发表评论
                    if (presenter != null) {
                        CommentConfig config = new CommentConfig();
                        config.circlePosition = mCirclePosition;
                        config.commentType = CommentConfig.Type.PUBLIC;
                        config.mCircleItem = mCircleItem;

                        presenter.showEditTextBody(config);
                    }

                    break;
            }
        }


    }

}
