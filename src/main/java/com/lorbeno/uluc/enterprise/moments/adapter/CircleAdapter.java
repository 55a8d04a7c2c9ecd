/*
 * Feeds a RecyclerView with one header row followed by one card per CircleItem in datas. Each card
 * gets a link, text, image or video holder based on the item's type string. Row 0 is the header:
 * binding it only captures its nested horizontal RecyclerView, which setRecyclerViewData fills
 * later, so that call must come after the header has been bound. Each card bind connects taps to
 * activities, to the CirclePresenter (likes, unlikes, deletes, comment boxes) and to the
 * translation service. The translation callbacks set and clear transStatusStarted and then refresh
 * the whole list.
 */
package com.lorbeno.uluc.enterprise.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.MobileBrowserActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.FriendMomentActivity;
import com.lorbeno.uluc.enterprise.home.ChannelAdapter;
import com.lorbeno.uluc.enterprise.home.CustomClickListener;
import com.lorbeno.uluc.enterprise.home.HotChannelEntity;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.OrganizationInfoActivity;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.moments.activity.UserFeedActivity;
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
import com.lorbeno.uluc.enterprise.moments.mvp.presenter.CirclePresenter;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.utils.UrlUtils;
import com.lorbeno.uluc.enterprise.moments.widgets.CircleVideoView;
import com.lorbeno.uluc.enterprise.moments.widgets.CommentListView;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;
import com.lorbeno.uluc.enterprise.moments.widgets.PraiseListView;
import com.lorbeno.uluc.enterprise.moments.widgets.SnsPopupWindow;
import com.lorbeno.uluc.enterprise.moments.widgets.dialog.CommentDialog;
import com.lorbeno.uluc.enterprise.service.AsistantService;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Every adapter position is offset by HEADVIEW_SIZE. With three items in datas, getItemCount is 4,
 * position 0 is the header and position 3 binds datas.get(2).
 */
public class CircleAdapter extends BaseRecycleViewAdapter {
    private CirclePresenter presenter;
    private Context context;
    /**
     * Number of header rows ahead of the data. It is subtracted from positions before indexing
     * datas and added back in getItemCount.
     */
    public static final int HEADVIEW_SIZE = 1;
    private static final int STATE_IDLE=0;//默认状态
    private static final int STATE_ACTIVED=1;//播放状态
    private static final int STATE_DEACTIVED=2;//暂停、取消、错误状态
    private int videoState=STATE_IDLE;
    public static final int TYPE_HEAD = 0;
    /**
     * Horizontal channel strip inside the header. It is assigned only when the header row is bound
     * and is then filled by setRecyclerViewData.
     */
    RecyclerView recyclerView;

    /**
     * Plain holder for the header row. Its only child used by the adapter, the nested
     * RecyclerView, is looked up at bind time rather than stored here.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public CircleAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Receives like, unlike, delete and comment actions. Most card listeners skip the action when
     * it is null, but the like counter's click calls it directly, so set it before cards can be
     * tapped.
     */
    public void setCirclePresenter(CirclePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whatever datas holds.
        if (position == 0)
            return TYPE_HEAD;
        // Adapter row 1 maps to datas.get(0) because of the single header row.
        final CircleItem item = datas.get(position - HEADVIEW_SIZE);
        int viewType;
        // Type strings map to view types: "1" link, "text" text, "image" images, "3" video. Any
        // other string is shown as text (4).
        if ("1".equals(item.getType())) {
            viewType = 1;
        }
        else if ("text".equals(item.getType())){
            viewType = 4;
        }
        else if ("image".equals(item.getType())) {
            viewType = 2;
        }
        else if ("3".equals(item.getType())) {
            viewType = 3;
        }
        else {
            viewType = 4;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (TYPE_HEAD == viewType) {//头部上面继承过来的
            View recycler = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_head_circle, parent, false);
            viewHolder = new CircleAdapter.HeaderViewHolder(recycler);
        } else {
            // Every non-header type inflates the same item layout. The holder subclass wrapping it
            // decides which parts of that layout are filled.
            View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_adapter_circle_item, parent, false);
            if (viewType == 1) {
                viewHolder = new URLViewHolder(videoView);
            } else if (viewType == 2) {
                viewHolder = new ImageViewHolder(videoView);
            } else if (viewType == 4) {
                viewHolder = new TextViewHolder(videoView);
            } else if (viewType == 3) {
                viewHolder = new VideoViewHolder(videoView);
            } else {
                // Reached only for view types outside 0–4, which getItemViewType does not return.
                viewHolder = null;
            }
        }
        return viewHolder;
    }

    /**
     * Fills the header's horizontal channel list. It relies on recyclerView having been captured
     * by binding row 0, and it installs a fresh layout manager and ChannelAdapter on every call.
     */
    public void setRecyclerViewData(List<HotChannelEntity> list) {
        /**
         * 创建一个线性布局管理器
         */
        LinearLayoutManager manager = new LinearLayoutManager(context);
        /**
         * 1.设置RecyclerView的布局方向
         */
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        /**
         * 2.设置adapter
         */
        final ChannelAdapter mAdapter = new ChannelAdapter(R.layout.layout_channel_item);
        // Attaching the channel adapter to the strip before setNewData means the new list is drawn
        // straight into the header.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setNewData(list);
        // init listener
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped channel is passed whole to the moment screen, tagged with the
                // ENTERPRISE type.
                HotChannelEntity entity = mAdapter.getItem(position);
                Intent intent = new Intent(context, FriendMomentActivity.class);
                intent.putExtra("HotChannelEntity",entity);
                intent.putExtra("type", "ENTERPRISE");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // For row 0 nothing is read from datas. The bind only stores the nested RecyclerView for
        // setRecyclerViewData.
        if (getItemViewType(position) == TYPE_HEAD) {
            recyclerView = (RecyclerView) ((HeaderViewHolder)holder).itemView.findViewById(R.id.recycler);
            return;
        }
        // Index of this card in datas, one less than the adapter position. The delete,
        // comment-reply and popup actions use it.
        final int circlePosition = position - HEADVIEW_SIZE;
        final CircleViewHolder holder1 = (CircleViewHolder) holder;
        final CircleItem circleItem = datas.get(circlePosition);
        String id = circleItem.getId();
        String name = circleItem.getUser().getName();
        String headImg = circleItem.getUser().getHeadUrl();
        String content = circleItem.getContent();
        String createTime = circleItem.getCreateTime();
        final String location = circleItem.getLocation();
        final double latitude = circleItem.getLatitude();
        final double longtitude = circleItem.getLongitude();
        // Favorters and comments are captured as finals so the list listeners below index into the
        // same lists that were bound.
        final List<FavortItem> favorters = circleItem.getFavorters();

        final List<CommentItem> commentsDatas = circleItem.getComments();

        // These two flags decide below whether the likes list, the comment list, the body holding
        // them and the divider between them are shown.
        boolean hasFavort = circleItem.hasFavort();

        boolean hasComment = circleItem.hasComment();
        // "ENTERPRISE" posts show an organisation avatar, and taps open organisation pages. Any
        // other value shows a contact avatar whose taps open the person's detail screen.
        String publishType = circleItem.publishType;
        if (publishType.equals("ENTERPRISE")) {
            // If the avatar URL fails to load, Glide shows the light blue colour instead.
            Glide.with(context).load(headImg).error(R.color.light_blue).into(holder1.headIv);
            holder1.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrganizationInfoActivity.class);
                    intent.putExtra("website", circleItem.organizationDescription);
                    context.startActivity(intent);
                }
            });
            holder1.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrgIndexActivity.class);
                    // The organisation pages receive the post author's id and the item's
                    // organisationDescription.
                    intent.putExtra("orgId", circleItem.getUser().getId());
                    intent.putExtra("orgDesc", circleItem.organizationDescription);
                    context.startActivity(intent);
                }
            });
        }
        else {
            // When no head image loads, a default contact image chosen from the name is used.
            ImageUtils.loadCircleImage(context, holder1.headIv, headImg,
                    ImageUtils.getDefaultContactImageResource(name));
            holder1.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = circleItem.getUser().getId();
                    // The author is looked up by id in the local contact store. When no contact
                    // matches, the tap does nothing.
                    PeopleEntity ett = PeopleEntityQuery.getInstance().getByID(userId);
                    if(ett != null) {
                        DetailPersonActivity.gotoDetailPersonActivity(context,ett);
                    }
                }
            });
            holder1.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userId = circleItem.getUser().getId();
                    PeopleEntity ett = PeopleEntityQuery.getInstance().getByID(userId);
                    if(ett != null) {
                        DetailPersonActivity.gotoDetailPersonActivity(context,ett);
                    }
                }
            });
        }

        // A tap anywhere on the card opens the comment detail screen with the whole item.
        // onFastClick is left empty, so only the onSingleClick path does anything.
        holder1.itemLayout.setOnClickListener(new CustomClickListener() {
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

        holder1.commentTv.setText(circleItem.commentCount);
        holder1.likeTv.setText(circleItem.likedCount);
        // The like icon is blue when the item's liked flag is set and black otherwise.
        if(circleItem.liked) {
            setDrawableft(holder1.likeTv, R.drawable.icon_like_blue, context);
        }
        else {
            setDrawableft(holder1.likeTv, R.drawable.icon_like_black, context);
        }

        holder1.likeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addFavort(position, circleItem);
            }
        });


        holder1.nameTv.setText(name);
        holder1.timeTv.setText(createTime);
        // The location row is hidden when the text is empty or is the literal string "null".
        if (TextUtils.isEmpty(location) || location.equals("null")) {
            holder1.locationTv.setVisibility(View.GONE);
        } else {
            holder1.locationTv.setVisibility(View.VISIBLE);
            holder1.locationTv.setText(location);
            holder1.locationTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If either coordinate is exactly 0 the tap does nothing. A point lying on the
                    // equator or on the prime meridian therefore gets no map either.
                    if(latitude == 0 || longtitude == 0) {

                    }
                    else {
                        // Builds a map-marker web URL from the coordinates in WGS84 and the
                        // URL-encoded location text, used for both title and content, plus an HTML
                        // output request. For latitude 31.2 and longitude 121.5 the location part
                        // reads location=31.2,121.5&.
                        StringBuilder uri_builder = new StringBuilder();
                        uri_builder.append("http://api.map.baidu.com/marker?");
                        uri_builder.append("location=" + latitude +"," + longtitude + "&");
                        uri_builder.append("coord_type=wgs84&");
                        uri_builder.append("title=" + Uri.encode(location) + "&");
                        uri_builder.append("content=" + Uri.encode(location) + "&");
                        uri_builder.append("output=html&" + "src=examplecorp|exampleapp");
                        //android 开启地图Intent:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_builder.toString()));
                        // An ACTION_VIEW intent with an http URI lets whichever browser or map app
                        // handles it open the marker page.
                        context.startActivity(intent);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(content)) {
            // The content goes through UrlUtils.formatUrlString before display. Tapping either the
            // contentText child or the textPlus child opens the same detail screen as the card.
            holder1.contentTv.setText(UrlUtils.formatUrlString(content));
            holder1.contentTv.findViewById(R.id.contentText).setOnClickListener(new CustomClickListener() {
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
            holder1.contentTv.findViewById(R.id.textPlus).setOnClickListener(new CustomClickListener() {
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

        // The progress bar is shown while a translation for this item is in flight. The translate
        // listener below sets and clears the flag.
        if(circleItem.transStatusStarted) {
            holder1.progressBar.setVisibility(View.VISIBLE);
        }
        else {
            holder1.progressBar.setVisibility(View.GONE);
        }

        holder1.contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        // The item is stored as the view's tag, and the click reads it from there rather than from
        // the bind-time variables.
        holder1.translateTv.setTag(circleItem);
        holder1.translateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final CircleItem clickedItem = (CircleItem)v.getTag();
                // Setting the flag and calling notifyDataSetChanged rebinds every card, which
                // makes this card show its progress bar until a callback clears the flag.
                clickedItem.transStatusStarted = true;
                notifyDataSetChanged();

                AsistantService.getInstance().translate(clickedItem.getContent(), new AsistantService.OnTransLateResultListener() {
                    @Override
                    public void success(JSONObject data) {
                        clickedItem.transStatusStarted = false;
                        // On success the item's content is overwritten with data.text from the
                        // response. The card then shows the translated text, and the earlier text
                        // is no longer kept on the item.
                        clickedItem.setContent(data.optJSONObject("data").optString("text"));
                        // Posting to the view makes the refresh run on that view's UI thread,
                        // whichever thread delivers the callback.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    @Override
                    public void failed(String msg, int errCode) {
                        // On failure only the progress flag is cleared; the content stays as it
                        // was.
                        clickedItem.transStatusStarted = false;
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });

        // The delete button is offered only when the post author's id matches the current user's
        // id.
        if (DatasUtil.curUser.getId().equals(circleItem.getUser().getId())) {
            holder1.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder1.deleteBtn.setVisibility(View.GONE);
        }
        holder1.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Deletion passes the card index without the header offset, together with the
                    // item's id.
                    presenter.deleteCircle(circlePosition, id);
                }
            }
        });

        // When the item has neither likes nor comments, the whole likes-and-comments area is
        // hidden.
        if (!hasFavort && !hasComment) {
            holder1.digCommentBody.setVisibility(View.GONE);
        } else {
            if (hasFavort) {
                holder1.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Tapping a name in the likes list opens that user's feed. The position
                        // indexes the favorters list bound here.
                        UserFeedActivity.go2FeedPage(context, favorters.get(position).getUser());
                    }
                });
                holder1.praiseListView.setDatas(favorters);
                holder1.praiseListView.setVisibility(View.VISIBLE);
            } else {
                holder1.praiseListView.setVisibility(View.GONE);
            }

            if (hasComment) {
                holder1.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Here position is the comment's index within commentsDatas, not an
                        // adapter position.
                        CommentItem commentItem = commentsDatas.get(position);
                        //如果是自己不能回复自己
                        if (DatasUtil.curUser.getId().equals(commentItem.getUser().getId())) {
                            // For the current user's own comment, a CommentDialog opens instead of
                            // a reply box.
                            new CommentDialog(context, presenter, commentItem, circlePosition).show();
                        } else if (CircleAdapter.this.presenter != null) {
                            // A reply to someone else goes through a REPLY config. It carries the
                            // card index, the comment index, the item and the user being replied
                            // to.
                            CommentConfig config = new CommentConfig();
                            config.circlePosition = circlePosition;
                            config.commentPosition = position;
                            config.mCircleItem = circleItem;
                            config.commentType = CommentConfig.Type.REPLY;
                            config.replyUser = commentItem.getUser();
                            presenter.showEditTextBody(config);
                        }

                    }
                });

                holder1.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position) {
                        CommentItem commentItem = commentsDatas.get(position);
                        // A long press opens the same CommentDialog for any comment, whether or
                        // not it is the current user's.
                        new CommentDialog(context, presenter, commentItem, circlePosition).show();
                    }
                });

                holder1.commentList.setDatas(commentsDatas);
                holder1.commentList.setVisibility(View.VISIBLE);
            } else {
                holder1.commentList.setVisibility(View.GONE);
            }
            holder1.digCommentBody.setVisibility(View.VISIBLE);
        }

        // The divider between the likes and the comments appears only when both are present.
        holder1.digLine.setVisibility(hasFavort && hasComment ? View.VISIBLE : View.GONE);


        final SnsPopupWindow snsPopupWindow = holder1.snsPopupWindow;
        // A non-empty favort id for the current user means they have already liked this item.
        String curUserFavortId = circleItem.getCurUserFavortId(DatasUtil.curUser.getId());
        if (!TextUtils.isEmpty(curUserFavortId)) {
            // The first popup action's title doubles as its state. PopupItemClickListener compares
            // it with the like string to choose between adding and removing a like.
            snsPopupWindow.getmActionItems().get(0).mTitle = App.getInstance().getString(R.string.cancel);
        } else {
            snsPopupWindow.getmActionItems().get(0).mTitle = App.getInstance().getString(R.string.like);
        }

        snsPopupWindow.update();
        // Each bind creates a new listener that captures this card's index, item and favort id.
        snsPopupWindow.setmItemClickListener(new PopupItemClickListener(circlePosition, circleItem, curUserFavortId));

        holder1.snsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snsPopupWindow.showPopupWindow(v);
            }
        });
        // The link tip starts hidden on every bind and is shown again only in the link case below.
        holder1.urlTipTv.setVisibility(View.GONE);

        // Switches on the holder's own viewType field. Cases 1, 3 and 4 check the holder class
        // before casting; case 2 casts to ImageViewHolder directly.
        switch (holder1.viewType) {
            case 1: {
                if(holder1 instanceof URLViewHolder) {
                    String linkImg = circleItem.getLinkImg();
                    final String linkTitle = circleItem.getLinkTitle();
                    // Link cards show the link image and title. Tapping the title opens the in-app
                    // browser with the item's link URL and title.
                    Glide.with(context).load(linkImg).into(((URLViewHolder)holder1).urlImageIv);
                    ((URLViewHolder)holder1).urlContentTv.setText(linkTitle);
                    ((URLViewHolder)holder1).urlContentTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobileBrowserActivity.actionStart(context, circleItem.getLinkUrl(), linkTitle);
                        }
                    });
                    ((URLViewHolder)holder1).urlBody.setVisibility(View.VISIBLE);
                    ((URLViewHolder)holder1).urlTipTv.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 2: {
                //图片九宫格布局
                List<String> photos = circleItem.getThumbImages();
                // A null or empty thumbnail list hides the image grid. Tapping any image opens the
                // comment detail screen rather than a single picture.
                if (photos != null && photos.size() > 0) {
                    ((ImageViewHolder) holder1).multiImageView.setVisibility(View.VISIBLE);
                    ((ImageViewHolder) holder1).multiImageView.setList(photos);
                    ((ImageViewHolder) holder1).multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(context, CommentDetailActivity.class);
                            intent.putExtra("circleItem", circleItem);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    ((ImageViewHolder) holder1).multiImageView.setVisibility(View.GONE);
                }
            }
            break;
            case 3: {
                if(holder1 instanceof VideoViewHolder) {
                    ((VideoViewHolder)holder1).videoView.setVideoUrl(circleItem.getVideoUrl());
                    ((VideoViewHolder)holder1).videoView.setVideoImgUrl(circleItem.getVideoImgUrl());
                    ((VideoViewHolder)holder1).videoView.setPostion(position);
                    ((VideoViewHolder)holder1).videoView.setOnPlayClickListener(new CircleVideoView.OnPlayClickListener() {
                        @Override
                        public void onPlayClick(int index) {
                            curPlayIndex = index;
                        }
                    });
                }
			}
            break;

            case 4: {
                if(holder1 instanceof TextViewHolder) {
                    // Text cards still load the link image and title, but the link body and the
                    // tip stay hidden.
                    String linkImg = circleItem.getLinkImg();
                    String linkTitle = circleItem.getLinkTitle();
                    Glide.with(context).load(linkImg).into(((TextViewHolder)holder1).urlImageIv);
                    ((TextViewHolder)holder1).urlContentTv.setText(linkTitle);
                    ((TextViewHolder)holder1).urlBody.setVisibility(View.GONE);
                    ((TextViewHolder)holder1).urlTipTv.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Sets res as the left compound drawable of textView. Passing -1 removes all compound
     * drawables instead.
     */
    private void setDrawableft(TextView textView, int res, Context context){
        if (res == -1){
            textView.setCompoundDrawables(null,null,null,null);
            return;
        }
        // setCompoundDrawables draws using the drawable's current bounds, which is why they are
        // set to its minimum size below.
        Drawable drawable = context.getResources().getDrawable(res);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable,null,null,null);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty datas still yields one row.
        return datas.size() + HEADVIEW_SIZE;
    }

    /**
     * Last index reported by a video card's play click. It stays -1 until the first play click.
     */
    int curPlayIndex = -1;

    /**
     * Handles a card's popup menu: item 0 toggles the like and item 1 opens a public comment box.
     */
    private class PopupItemClickListener implements SnsPopupWindow.OnItemClickListener {
        private int mCirclePosition;
        private String mFavorId;
        /**
         * Time in milliseconds of the last accepted like tap. It starts at 0, so the first tap
         * always passes the 700 ms check.
         */
        private long mLasttime;
        private CircleItem mCircleItem;

        public PopupItemClickListener(int circlePosition, CircleItem circleItem, String favorId) {
            mLasttime = 0;
            this.mCirclePosition = circlePosition;
            this.mFavorId = favorId;
            this.mCircleItem = circleItem;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            switch (position) {
                case 0://点赞、取消
                    // After a tap accepted at 1000 ms, a tap at 1500 ms is dropped (500 < 700).
                    // One at 1700 ms passes, because 700 is not below 700.
                    if (System.currentTimeMillis() - mLasttime < 700) { //防止快速点击操作
                        return;
                    }
                    mLasttime = System.currentTimeMillis();
                    if (presenter != null) {
                        // A title equal to the like string means there is no current like, so a
                        // like is added. Any other title, such as the cancel string, removes the
                        // like by item id.
                        if (App.getInstance().getString(R.string.like).equals(actionitem.mTitle.toString())) {
                            presenter.addFavort(mCirclePosition, mCircleItem);
                        } else {
                            presenter.deleteFavort(mCirclePosition, mCircleItem.getId());
                        }
                    }

                    break;
                case 1://评论
                    if (presenter != null) {
                        // A PUBLIC comment is addressed to the post itself, so no comment position
                        // or reply user is set.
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
