/*
 * Drives the home tab: a feed of moments in a RecyclerView, topped by a header view holding a
 * horizontal list of hot channels, with pull-to-refresh and cursor-based load-more. Both lists are
 * first filled from JSON cached in SPUtil and then replaced by network results, and each
 * successful first page or channel response is written back to that cache. Taps on a feed item
 * call like, unlike or delete endpoints through ApiManager and patch the adapter in place.
 * EventBus events, including one this fragment posts itself, reset the cursor and reload page one.
 */
package com.lorbeno.uluc.enterprise.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.QrScanActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.FriendMomentActivity;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.NewFriendActicity;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.home.search.CusMomentAdapter;
import com.lorbeno.uluc.enterprise.home.search.SearchAllActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the share icon and the search bar; the title-right
 * button and the list items use their own listeners.
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built once in initPopWindow and shown anchored to the top bar each time the right title
     * button is tapped.
     */
    TitlePopup titlePopup;
    private CusMomentAdapter mAdapter;
    private ChannelAdapter channelAdapter;
    /**
     * Holds the server pages once a first page succeeds and is handed to the adapter. The cache
     * fallbacks give the adapter a separate list, so rows can be on screen while this list is
     * still empty, and then load-more stops at once.
     */
    List<CircleItem> dataList = new ArrayList<>();
    //记录页数
    private String pageCursor = "-1";
    private ImageView leftBack;
    private RefreshLayout refreshLayout;
    private RecyclerView channelRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Inflated in initChannel and attached as the single adapter header in initMoments, so it
     * always occupies adapter position 0.
     */
    private View hederView;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration is needed for onMessageEvent to receive anything and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        DatasUtil.changeCurrentUser();
        leftBack = bind(R.id.left_back);
        leftBack.setImageResource(R.mipmap.icon_send_moment_share);
        leftBack.setOnClickListener(this);
        TextView textView = bind(R.id.titleCenter);
        textView.setText(getString(R.string.home_page));
        bind(R.id.searchParent).setOnClickListener(this);
        TextView title = bind(R.id.titleRight);
        // Empty text leaves only the left drawable set just below, so the button shows as an icon.
        title.setText("");
        setDrawableft(title, R.mipmap.add, getActivity());
        initPopWindow();
        // Opens the add-friend and scan popup anchored under the top bar.
        title.setOnClickListener(new View.OnClickListener() { //弹窗按钮
            @Override
            public void onClick(View v) {
                titlePopup.show(bind(R.id.top_bar));
            }
        });
        // Order matters: setRefresh assigns refreshLayout before any getMomentList callback
        // touches it, and initChannel inflates hederView before initMoments adds it as a header;
        // swapping the last two would add a null header.
        setRefresh();
        initChannel();
        initMoments();
    }

    /**
     * Passing -1 as id removes all compound drawables; any other id is loaded and placed on the
     * left of the text.
     */
    private void setDrawableft(TextView title, int id, Context context) {
        if (id==-1){
            //清空
            title.setCompoundDrawables(null,null,null,null);
            return;
        }
        Drawable drawable = context.getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would have zero size; here it is fixed at a 25dp square.
        drawable.setBounds(0, 0, ScreenUtils.dp2px(getActivity(), 25), ScreenUtils.dp2px(getActivity(), 25));//必须设置
        title.setCompoundDrawables(drawable, null, null, null);
    }

    private void setRefresh() {
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
        // Pull-down resets to the first page: it re-enables load-more (it may have been turned off
        // after a short page), sets the cursor back to "-1" and reloads both the feed and the hot
        // channels.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
                                               @Override
                                               public void onRefresh(RefreshLayout refreshlayout) {
                                                   //加载数据


                                                   refreshlayout.setEnableLoadMore(true);//启用加载
                                                   pageCursor = "-1";
                                                   getMomentList(pageCursor);
                                                   getHotChannel();
                                               }
                                           }
        );
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The cursor of the last loaded item requests the page after it; for example, with
                // 10 items loaded, item 9's cursor fetches items 10 to 19. When dataList is empty,
                // as when only cached rows are shown, the spinner is just stopped and no request
                // is made.
                if (dataList.size() != 0) {
                    String cursor = dataList.get(dataList.size() - 1).cursor;
                    pageCursor = cursor;
                    getMomentList(pageCursor);//加载更多
                } else {
                    refreshlayout.finishLoadMore();//终止上拉
                }
            }
        });
    }

    private void initPopWindow() {
        titlePopup = new TitlePopup(getActivity(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick); //设置监听
        // The order of addAction calls sets the index that onitemClick switches on: 0 opens
        // add-friend and 1 opens the scanner.
        titlePopup.addAction(new ActionItem(getActivity(), R.string.add_friend, R.mipmap.add_friend_btn));
        titlePopup.addAction(new ActionItem(getActivity(), R.string.scan_barcode, R.mipmap.scan_bar_code_btn));
        // Restores the activity background to full opacity when the popup closes, so the window
        // does not stay dimmed.
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TitlePopup.setBackgroundAlpha(getActivity(), 1.0f);
            }
        });
    }

    private void initMoments() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, the notifyItemChanged calls after a like or unlike redraw
        // the row without a crossfade flash.
        itemAnimator.setSupportsChangeAnimations(false);
        mAdapter = new CusMomentAdapter(R.layout.layout_cus_comments_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        // The position given here indexes the data list (remove uses position directly after
        // subtracting the added 1), while adapter positions are shifted by the one header, hence
        // the position + 1 passed on below.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final CircleItem circleItem = mAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.text_like://点赞
                        callLikeRequest(position + 1, circleItem);
                        break;
                    // The detail screen gets the header-shifted position, and the same value
                    // returns in the commentchanged event, where 1 is taken off again.
                    case R.id.layout_item://点击每个item直接进入详情
                        Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                        intent.putExtra("circleItem", circleItem);
                        intent.putExtra("position", position + 1);
                        intent.putExtra("isHome", true);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.headIv://头像 - 详情
                    case R.id.nameTv://头像 - 详情
                        // ENTERPRISE moments open the organization page with the publisher id as
                        // orgId; other moments look the publisher up in the local contacts, and
                        // nothing opens when that id is not found.
                        if (circleItem.publishType.equals("ENTERPRISE")) {
                            //去组织详情
                            Intent intentOrg = new Intent(getActivity(), OrgIndexActivity.class);
                            intentOrg.putExtra("orgId", circleItem.getUser().getId());
                            intentOrg.putExtra("orgDesc",circleItem.organizationDescription);
                            getActivity().startActivity(intentOrg);
                        } else {
                            String toId = circleItem.getUser().getId();
                            PeopleEntity peo = PeopleEntityQuery.getInstance().getByID(toId);
                            if (peo != null) {
                                DetailPersonActivity.gotoDetailPersonActivity(getActivity(), peo);
                            }
                        }
                        break;
                    case R.id.deleteBtn://删除动态
                        // Deletion runs only from the OK button of this confirmation dialog;
                        // Cancel has no listener and does nothing.
                        DialogManager.showOKCancelDialog(getActivity(), "", getString(R.string.delete_moment), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "click logout button");
                                callDeleteComments(position + 1, circleItem.getId());
                            }
                        }, null);
                        break;
                }
            }
        });
        // Binds the adapter to dataList first, so a missing cache still leaves the adapter on that
        // shared list.
        mAdapter.setNewData(dataList);

        //加载本地moments
        String localMoments = SPUtil.getMoments();
        // Cached moments from the last successful first page are shown before the network answers.
        // If the cached JSON fails to parse, array stays null and is still passed to
        // createCircleDatas.
        if (!TextUtils.isEmpty(localMoments)) {
            JSONArray array = null;
            try {
                array = new JSONArray(localMoments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<CircleItem> circleItems = DatasUtil.createCircleDatas(array);
            // The adapter now holds circleItems, not dataList, so dataList stays empty until
            // getMomentList loads a first page successfully.
            mAdapter.setNewData(circleItems);
        }

        mAdapter.addHeaderView(hederView);
        // The initial load uses pageCursor "-1", which getMomentList treats as the first page.
        getMomentList(pageCursor);
    }

    private void initChannel() {

        // Inflated with mParent as parent but not attached, so its layout params resolve while the
        // adapter decides where the header goes.
        hederView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_index, mParent, false);
        channelRecyclerView = hederView.findViewById(R.id.recycler_channel);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelRecyclerView.setLayoutManager(linearLayoutManager);
        channelAdapter = new ChannelAdapter(R.layout.layout_channel_item);
        channelAdapter.bindToRecyclerView(channelRecyclerView);
        // Tapping a channel opens FriendMomentActivity with the tapped entity and the type
        // ENTERPRISE.
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HotChannelEntity entity = (HotChannelEntity) channelAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), FriendMomentActivity.class);
                intent.putExtra("HotChannelEntity", entity);
                intent.putExtra("type", "ENTERPRISE");
                getActivity().startActivity(intent);
            }
        });

        // Cached channels fill the header immediately, and getHotChannel then replaces them with
        // the server list.
        if (!TextUtils.isEmpty(SPUtil.getChannel())) {
            List<HotChannelEntity> channelEntities = new ArrayList<>();
            channelEntities = JsonUtil.parseArray(SPUtil.getChannel(), HotChannelEntity.class);
            channelAdapter.setNewData(channelEntities);
        }
        getHotChannel();
    }

    private void getHotChannel() {
        ApiManager.getInstance().getHotChannel(getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                // On success the response must carry a JSONObject; its "list" array is parsed,
                // saved raw as the new cache and shown. A success whose data is not a JSONObject
                // leaves the header unchanged, and a failure reloads the cached channels if any
                // exist.
                if (data.success) {
                    if (data.data instanceof JSONObject) {
                        List<HotChannelEntity> channelEntities = new ArrayList<>();
                        JSONObject object = (JSONObject) data.data;
                        if (object == null) {
                            return;
                        }
                        JSONArray jsonArray = object.optJSONArray("list");
                        channelEntities = JsonUtil.parseArray(jsonArray.toString(), HotChannelEntity.class);
                        //存本地
                        SPUtil.saveChannel(jsonArray.toString());
                        channelAdapter.setNewData(channelEntities);
                    }
                } else {
                    if (!TextUtils.isEmpty(SPUtil.getChannel())) {
                        List<HotChannelEntity> channelEntities = new ArrayList<>();
                        channelEntities = JsonUtil.parseArray(SPUtil.getChannel(), HotChannelEntity.class);
                        channelAdapter.setNewData(channelEntities);
                    }
                }
            }
        });
    }

    //删除动态
    private void callDeleteComments(final int circlePosition, String momentIds) {
        // The request runs on the io scheduler, is tied to the fragment lifecycle, ignores repeat
        // emissions within 2 seconds and delivers results on the main thread.
        ApiManager.getInstance().deleteMoment(momentIds).subscribeOn(Schedulers.io()).compose(this.
                <ResponseBody>bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        Log.i(TAG);
                        String moreStrObj = "";
                        try {
                            moreStrObj = body.string();
                            JSONObject jsonObject = new JSONObject(moreStrObj);
                            int code = jsonObject.optInt("code");
                            // A body code of 100000 is the only case that changes the list; any
                            // other code, and any exception from reading or parsing, ends here
                            // without a toast.
                            if (100000 == code) {
                                showToast("删除成功");
                                // circlePosition carries the header offset, so 1 is subtracted to
                                // get the data index; for example, the third moment arrives as 3
                                // and removes index 2.
                                mAdapter.remove(circlePosition - 1);
                                mAdapter.notifyDataSetChanged();
                                //通知从我的动态列表删除
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("momentdelete");
                                // This fragment is itself subscribed, so this post also reaches
                                // its own onMessageEvent, which resets the cursor and reloads the
                                // first page after the local removal.
                                EventBus.getDefault().post(carrier);
                            }
                        } catch (Exception e) {
                        }
                        Log.i(TAG, "create card result:" + moreStrObj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the row stays in the list.
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "删除动态成功");
                    }
                });
    }

    //点赞
    private void callLikeRequest(final int circlePosition, final CircleItem item) {
        // The item's liked flag picks the endpoint: a liked item is unliked and an unliked one is
        // liked, each with repeats inside 3 seconds ignored.
        if (item.liked) {
            ApiManager.getInstance().cancelLikeWall(item.getId()).subscribeOn(Schedulers.io()).compose(this.
                    <ResponseBody>bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String moreStrObj = "";
                            try {
                                moreStrObj = body.string();
                                JSONObject jsonObject = new JSONObject(moreStrObj);
                                int code = jsonObject.optInt("code");
                                // On success the flag flips and the string count is decremented,
                                // for example "5" becomes "4"; nothing changes on the row for any
                                // other code.
                                if (100000 == code) {
                                    //加载完成，刷新view，更新数据源
                                    item.liked = false;
                                    item.likedCount = "" + (Integer.parseInt(item.likedCount) - 1);
                                    // The header-shifted position is the row's adapter position,
                                    // so only that row is redrawn.
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + moreStrObj);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            // Unlike the delete path, a failed like or unlike is shown to the user
                            // as a toast as well as logged.
                            showToast(" " + errorMsg);
                            Log.e(TAG, "likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }
                    });
        } else {
            ApiManager.getInstance().likeWall(item.getId()).subscribeOn(Schedulers.io()).compose(this.
                    <ResponseBody>bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String moreStrObj = "";
                            try {
                                moreStrObj = body.string();
                                JSONObject jsonObject = new JSONObject(moreStrObj);
                                int code = jsonObject.optInt("code");
                                // Mirrors the unlike branch with the opposite change: the flag
                                // becomes true and the count goes up, for example "5" becomes "6".
                                if (100000 == code) {
                                    //加载完成，刷新view，更新数据源
                                    item.liked = true;
                                    item.likedCount = "" + (Integer.parseInt(item.likedCount) + 1);
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + moreStrObj);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            showToast(" " + errorMsg);
                            Log.e(TAG, "likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }
                    });
        }
    }

    /**
     * Fetches one page of 10 moments after the given cursor. "-1" means the first page, which
     * replaces the list and refreshes the cache, while any other cursor appends to dataList.
     */
    private void getMomentList(String pageI) {
        ApiManager.getInstance().queryMoments("10", pageI).subscribeOn(Schedulers.io()).throttleFirst(
                3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        // Both indicators are stopped because the same method serves pull-down
                        // refresh and pull-up load-more.
                        refreshLayout.finishRefresh();//终止下拉
                        refreshLayout.finishLoadMore();//终止上拉
                        String moreStrObj = "";
                        try {
                            moreStrObj = body.string();
                            JSONObject jsonObject = new JSONObject(moreStrObj);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                // Moments arrive in data.list; each one carries the cursor that
                                // load-more later reads from the last item.
                                JSONArray dataInfo = jsonObject.optJSONObject("data").optJSONArray("list");
                                List<CircleItem> data = DatasUtil.createCircleDatas(dataInfo);
                                if (pageI.equals("-1")) {
                                    //存本地
                                    SPUtil.saveMoments(dataInfo.toString());

                                    dataList.clear();
                                    dataList.addAll(data);
                                    mAdapter.setNewData(dataList);
                                    // After a refresh the feed scrolls back to the top so the
                                    // newest moments are visible.
                                    recyclerView.smoothScrollToPosition(0);
                                } else {
                                    dataList.addAll(data);
                                }
                                mAdapter.notifyDataSetChanged();
                                // A page of any size other than 10 is taken as the last one; for
                                // example, 7 items disable load-more until a pull-down refresh or
                                // a moment event turns it back on.
                                if (data.size() != 10) {
                                    refreshLayout.setEnableLoadMore(false);//禁用加载
                                }
                            } else {
                                // A non-success code is logged, and only a first-page request
                                // falls back to the cached moments; a failed later page leaves the
                                // list as it is.
                                Log.i(TAG, "queryMoments error:errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                                //加载本地moments
                                String localMoments = SPUtil.getMoments();
                                if (pageI.equals("-1") && !TextUtils.isEmpty(localMoments)) {
                                    JSONArray array = new JSONArray(localMoments);
                                    List<CircleItem> data = DatasUtil.createCircleDatas(array);
                                    mAdapter.setNewData(data);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException " + e.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException " + e.getMessage());
                        }
                        Log.i(TAG, "get queryMoments:  " + moreStrObj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or HTTP error takes the same path: stop both indicators, show
                        // the cache for a first page, and log the message.
                        refreshLayout.finishRefresh();//终止下拉
                        refreshLayout.finishLoadMore();//终止上拉
                        String errorMsg = HttpErrorException.handErrorMessage(e);

                        //加载本地moments
                        String localMoments = SPUtil.getMoments();
                        if (pageI.equals("-1") && !TextUtils.isEmpty(localMoments)) {
                            JSONArray array = null;
                            try {
                                array = new JSONArray(localMoments);
                            } catch (JSONException ePrase) {
                                ePrase.printStackTrace();
                            }
                            List<CircleItem> data = DatasUtil.createCircleDatas(array);
                            mAdapter.setNewData(data);
                        }

                        Log.e(TAG, "queryMoments  error " + errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "queryMomentsComplted");
                        // Stopping the indicators again on completion covers a stream that
                        // completes without delivering a body.
                        refreshLayout.finishRefresh();//终止下拉
                        refreshLayout.finishLoadMore();//终止上拉
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The left title icon opens moment sharing and the search bar opens the global search.
        switch (v.getId()) {
            case R.id.left_back:
                lunchActivity(MomentsShareActivity.class);
                break;
            case R.id.searchParent:
                lunchActivity(SearchAllActivity.class);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier carrier) {

        // Updates and deletions are both handled by the same full reload from the first page, with
        // load-more re-enabled.
        switch (carrier.getEventType()) {
            case "momentupdate":
                refreshLayout.setEnableLoadMore(true);//启用加载
                pageCursor = "-1";
                getMomentList(pageCursor);
                break;
            case "momentdelete":
                refreshLayout.setEnableLoadMore(true);//启用加载
                pageCursor = "-1";
                getMomentList(pageCursor);
                break;
            case "commentchanged":
                // For commentchanged, the carrier's object must be a CircleItem and its extra an
                // int position, or these casts throw.
                CircleItem circleItem = (CircleItem) carrier.getObject();
                int position = (int) carrier.getExtra();
                String commentCount = circleItem.commentCount;
                // position arrives header-shifted (see the detail intent), so 1 is subtracted to
                // get the index in the list the adapter shows. Only the comment count is copied over.
                mAdapter.getData().get(position - 1).commentCount = commentCount;
                mAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            // Positions follow the addAction order in initPopWindow.
            switch (position) {
                case 0:
                    startActivity(new Intent(getActivity(), NewFriendActicity.class));
                    break;
                case 1:
                    PackageManager pkgManager = getActivity().getPackageManager();
                    String pkName = getActivity().getPackageName();
                    // 扫码需要相机和录音权限
                    boolean sdCardWritePermission =
                            pkgManager.checkPermission(Manifest.permission.CAMERA, pkName) == PackageManager.PERMISSION_GRANTED;

                    boolean voicePermission =
                            pkgManager.checkPermission(Manifest.permission.RECORD_AUDIO, pkName) == PackageManager.PERMISSION_GRANTED;
                    // If either permission is missing, both are requested with a fixed request
                    // code and the method returns, so the scanner opens only when this branch is
                    // reached with both already granted.
                    if (!sdCardWritePermission || !voicePermission) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA
                                , Manifest.permission.RECORD_AUDIO}, 39321);
                        return;
                    }
                    startActivity(new Intent(getActivity(), QrScanActivity.class));
                    break;
            }
        };
    };

    @Override
    public void onDestroy() {
        // Pairs with the register call in initView; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getRootLayoutId() {
        // The layout resource that holds the views bound in initView, such as the title bar, the
        // refresh layout and the feed list.
        return R.layout.comments_fragment_index;
    }
}
