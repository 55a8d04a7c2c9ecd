/*
 * Shows a paged list of moments, starting from a cached first page and then replacing it from the
 * server. getMomentList is the single loader: a cursor of "-1" asks for the first page, which
 * replaces dataList and is written back to the cache, while any other cursor, taken from the last
 * loaded item, appends to dataList. Row taps go to like, follow, delete or detail actions: like
 * and follow flip flags on the tapped CircleItem and redraw that row, delete removes it, and a tap
 * on the row body opens its detail screen. EventBus events trigger a first-page reload or patch a
 * comment count, so initView registers this fragment on the bus and onDestroy unregisters it.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.home.search.CusMomentAdapter2;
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
 * Home feed of moments with pull-to-refresh, paged loading, and like, follow and delete actions on
 * each row. Cached moments are shown at start and when a first-page request fails.
 */
public class IndexFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in setRefresh; every getMomentList outcome calls finishRefresh and finishLoadMore on
     * it, so it must be set before the first request.
     */
    private RefreshLayout refreshLayout;
    private ImageView leftBack;
    /**
     * Backing list for the adapter: a first page replaces its contents, later pages are appended,
     * and onLoadMore reads the cursor of its last item.
     */
    List<CircleItem> dataList = new ArrayList<>();
    private CusMomentAdapter2 mAdapter;
    private RecyclerView channelRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Server paging cursor; "-1" marks the first page, which getMomentList treats as a reset that
     * also rewrites the cached moments.
     */
    private String pageCursor = "-1";
    private ChannelAdapter channelAdapter;
    private View hederView;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy; until then onMessageEvent receives every
        // EventBusCarrier posted on the default bus, including the momentdelete this fragment
        // posts itself.
        EventBus.getDefault().register(this);
        DatasUtil.changeCurrentUser();
        leftBack = bind(R.id.left_back);
        // The left header button shows the share icon; onClick maps its id to opening
        // MomentsShareActivity.
        leftBack.setImageResource(R.mipmap.icon_send_moment_share);
        // setRefresh must run before initMoments, because the first getMomentList call started
        // there ends by calling methods on refreshLayout.
        setRefresh();
        initMoments();
    }

    /**
     * Puts a 25dp square icon on the left of textView, or clears all four compound drawables when
     * res is -1.
     */
    private void setDrawableft(TextView textView, int res, Context context) {
        if (res == -1) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable dra = context.getResources().getDrawable(res);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // first; a new drawable's bounds are empty and it would not appear.
        dra.setBounds(0, 0,
                ScreenUtils.dp2px(getActivity(), 25),
                ScreenUtils.dp2px(getActivity(), 25));
        textView.setCompoundDrawables(dra, null, null, null);

    }

    private void setRefresh() {
        refreshLayout = bind(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() { //下拉监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh turns paging back on, since getMomentList turns it off when a page
                // does not hold exactly 10 items.
                refreshLayout.setEnableLoadMore(true);
                // Resetting the cursor to "-1" makes the response replace dataList instead of
                // appending to it.
                pageCursor = "-1";
                getMomentList(pageCursor);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts after the cursor of the last loaded item; with nothing
                // loaded there is no cursor, so the load-more spinner is just stopped.
                if (dataList.size() != 0) {
                    pageCursor = dataList.get(dataList.size() - 1).cursor;
                    getMomentList(pageCursor);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    private void initMoments() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new CusMomentAdapter2(R.layout.layout_cus_comments_item2);
        mAdapter.bindToRecyclerView(recyclerView);
        // The adapter shows this layout whenever its data is empty, for example before the first
        // response when no cache exists.
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() { //点击监听
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // position indexes the adapter's current data, which is the cached list, not
                // dataList, until a first-page response calls setNewData(dataList).
                final CircleItem circleItem = mAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.deleteBtn:
                        // Deletion runs only after the user confirms; null is passed for the
                        // cancel action.
                        DialogManager.showOKCancelDialog(getActivity(),
                                "",
                                getString(R.string.delete_moment),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG, "click logout button");
                                        // The detail screen is passed the adapter position plus
                                        // one, and the commentchanged handler subtracts one to get
                                        // back to an adapter data index.
                                        callDeleteComments(position, circleItem.getId());
                                    }
                                }, null);
                        break;
                    case R.id.headIv:
                    case R.id.nameTv:
                        // Enterprise posts open the organization page, with the poster's user id
                        // sent as orgId. Any other publishType opens a person detail screen, but
                        // only when the local contacts query finds that user id; otherwise the tap
                        // does nothing.
                        if (circleItem.publishType.equals("ENTERPRISE")) {
                            Intent it = new Intent(getActivity(), OrgIndexActivity.class);
                            it.putExtra("orgId", circleItem.getUser().getId());
                            it.putExtra("orgDesc", circleItem.organizationDescription);
                            getActivity().startActivity(it);
                        } else {
                            String userId = circleItem.getUser().getId();
                            PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(userId);
                            if (null != peopleEntity)
                                DetailPersonActivity.gotoDetailPersonActivity(getActivity(), peopleEntity);
                        }
                        break;
                    case R.id.layout_like:
                    case R.id.text_like:
                        // Like and unlike share one handler, which picks the request from
                        // circleItem.liked.
                        callLikeRequest(position, circleItem);
                        break;
                    case R.id.layout_collect:
                        followChanges(position, circleItem);
                        break;
                    case R.id.layout_item:
                        Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                        // putExtra accepts the item itself only because CircleItem is Serializable
                        // or Parcelable; the detail screen receives its own copy.
                        intent.putExtra("circleItem", circleItem);
                        intent.putExtra("position", position + 1);
                        intent.putExtra("isHome", true);
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
        // dataList is bound first so the adapter has a list even with no cache; a stored cache
        // then replaces it on screen until the first response arrives.
        mAdapter.setNewData(dataList);
        String momentStr = SPUtil.getMoments();
        if (!TextUtils.isEmpty(momentStr)) {
            JSONArray array = null;
            try {
                // If the cached text no longer parses, the exception is only printed and array
                // stays null when it is passed to createCircleDatas.
                array = new JSONArray(momentStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<CircleItem> momentList = DatasUtil.createCircleDatas(array);
            mAdapter.setNewData(momentList);
        }
        // pageCursor still holds its initial "-1" here, so this always requests the first page.
        getMomentList(pageCursor);
    }


    /**
     * Toggles the follow state through ApiManager's callback API rather than an Rx stream. Only
     * when responseData.success is true does it flip circleItem.followed and redraw row pos;
     * otherwise the server's msg is shown as a toast.
     */
    private void followChanges(final int pos, final CircleItem circleItem) {
        if (circleItem.followed) {
            ApiManager.getInstance().cancelWallFollows(circleItem.getId(),
                    getActivity(), new ApiManager.RequestCallbackListenser() {
                        @Override
                        public void callback(ResponseData responseData) {
                            if (responseData.success) {
                                showToast("取消收藏");
                                circleItem.followed = false;
                                mAdapter.notifyItemChanged(pos);
                            } else {
                                showToast(responseData.msg);
                            }
                        }
                    });
        } else {
            ApiManager.getInstance().wallFollows(circleItem.getId(),
                    getActivity(), new ApiManager.RequestCallbackListenser() {
                        @Override
                        public void callback(ResponseData responseData) {
                            if (responseData.success) {
                                showToast("收藏成功");
                                circleItem.followed = true;
                                mAdapter.notifyItemChanged(pos);
                            } else {
                                showToast(responseData.msg);
                            }
                        }
                    });
        }

    }

    /**
     * Deletes a moment on the server. circlePosition is the adapter position and is used to remove
     * the row from the adapter.
     */
    private void callDeleteComments(final int circlePosition, final String momentId) {
        // throttleFirst passes the first response and drops any further emissions from this stream
        // within 2 seconds.
        ApiManager.getInstance().deleteMoment(momentId)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                        Log.i(TAG, "删除动态成功");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMsg);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        Log.i(TAG);
                        String responseDatas = "";
                        try {
                            // string() reads the whole body at once; it is read here on the main
                            // thread because of the observeOn above.
                            responseDatas = body.string();
                            JSONObject jSONObject = new JSONObject(responseDatas);
                            int code = jSONObject.optInt("code");

                            // Only code 100000 counts as success. A missing code reads as 0 from
                            // optInt, and any parse or I/O failure is swallowed by the empty
                            // catch, so in those cases the row stays.
                            if (100000 == code) {
                                //删除动态
                                showToast("删除成功");
                                // Removes by index, so the moment must still be at circlePosition
                                // when the response arrives.
                                mAdapter.remove(circlePosition);
                                mAdapter.notifyDataSetChanged();
                                //向朋友圈发动态删除消息
                                EventBusCarrier eventBusCarrier = new EventBusCarrier();
                                eventBusCarrier.setEventType("momentdelete");
                                // This fragment is itself subscribed, so the post also reaches
                                // onMessageEvent here and starts a first-page reload.
                                EventBus.getDefault().post(eventBusCarrier);

                            }
                        } catch (Exception e) {
                        }
                        Log.i(TAG, "create card result:" + responseDatas);
                    }
                });
    }

    /**
     * Likes or unlikes one moment depending on circleItem.liked. On code 100000 it flips liked,
     * moves likedCount by one and redraws row circlePosition; for example, an unlike turns "5"
     * into "4".
     */
    private void callLikeRequest(final int circlePosition, final CircleItem circleItem) {

        if (circleItem.liked) {//取消点赞
            ApiManager.getInstance().cancelLikeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        // Both outcomes first close the host's dialog through a cast to
                        // BaseActivity, so the host activity must be a BaseActivity.
                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            showToast(" " + errorMsg);
                            Log.e(TAG, "likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String responseDatas = "";
                            try {
                                responseDatas = body.string();
                                JSONObject jSONObject = new JSONObject(responseDatas);
                                int code = jSONObject.optInt("code");
                                if (100000 == code) {
                                    circleItem.liked = false;
                                    // likedCount is stored as text, so it is parsed, decremented
                                    // and turned back into a string.
                                    circleItem.likedCount = (Integer.parseInt(circleItem.likedCount) - 1) + "";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + responseDatas);
                        }
                    });
        } else {
            // Same flow as the unlike branch, but with likeWall; it sets liked and adds one, so
            // "5" becomes "6".
            ApiManager.getInstance().likeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            showToast(" " + errorMsg);
                            Log.e(TAG, "likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onNext(ResponseBody body) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String responseDatas = "";
                            try {
                                responseDatas = body.string();
                                JSONObject jSONObject = new JSONObject(responseDatas);
                                int code = jSONObject.optInt("code");
                                if (100000 == code) {
                                    circleItem.liked = true;
                                    circleItem.likedCount = (Integer.parseInt(circleItem.likedCount) + 1) + "";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }

                            Log.i(TAG, "get likeMoments:  " + responseDatas);
                        }
                    });
        }


    }

    /**
     * Loads one page of 10 moments after cursor pageIndex, either resetting dataList ("-1") or
     * extending it.
     */
    private void getMomentList(final String pageIndex) {

        ApiManager.getInstance().queryMoments("10", pageIndex)
                .subscribeOn(Schedulers.io())
                .throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                        Log.i(TAG, "queryMomentsComplted");
                        // The refresh and load-more spinners are also stopped in onNext and
                        // onError, so each outcome ends them.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Spinners stop before the fallback, so a failed request never leaves the
                        // pull indicator running.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // fall back to the locally cached moments
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        String momentStr = SPUtil.getMoments();
                        // The cache is applied again only when a first page fails; a failed later
                        // page leaves the list as it was.
                        if (pageIndex.equals("-1") && !TextUtils.isEmpty(momentStr)) {
                            JSONArray array = null;
                            try {
                                array = new JSONArray(momentStr);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            List<CircleItem> momentList = DatasUtil.createCircleDatas(array);
                            mAdapter.setNewData(momentList);
                        }

                        Log.e(TAG, "queryMoments  error " + errorMsg);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String responseDatas = "";
                        try {
                            responseDatas = body.string();
                            JSONObject jSONObject = new JSONObject(responseDatas);
                            int code = jSONObject.optInt("code");
                            // On success the page is converted with createCircleDatas. Other codes
                            // log the description and, for a first page, fall back to the cache
                            // just as onError does.
                            if (100000 == code) {
                                JSONObject datJb = jSONObject.optJSONObject("data");
                                JSONArray list = datJb.optJSONArray("list");
                                List<CircleItem> moments = DatasUtil.createCircleDatas(list);
                                if (pageIndex.equals("-1")) {
                                    // Only first pages are cached, as the raw list JSON, so the
                                    // next start shows the newest top of the feed.
                                    SPUtil.saveMoments(list.toString());
                                    dataList.clear();
                                    dataList.addAll(moments);
                                    // Handing dataList back to the adapter replaces the cached
                                    // list shown at start, so later appends to dataList reach the
                                    // screen.
                                    mAdapter.setNewData(dataList);
                                    recyclerView.smoothScrollToPosition(0);
                                } else {
                                    // Later pages only append to dataList; the
                                    // notifyDataSetChanged below redraws the adapter.
                                    dataList.addAll(moments);
                                }
                                mAdapter.notifyDataSetChanged();
                                // A page that is not exactly 10 items is taken as the end: 10
                                // returned keeps paging on, while 7 turns it off until the next
                                // refresh or reload event.
                                if (moments.size() != 10) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            } else {
                                Log.i(TAG, "queryMoments error:errorcode:" + jSONObject.optInt("code") + "\n" + jSONObject.optString("description"));
                                String momentStr = SPUtil.getMoments();
                                if (pageIndex.equals("-1") && !TextUtils.isEmpty(momentStr)) {
                                    JSONArray array = new JSONArray(momentStr);
                                    List<CircleItem> momentList = DatasUtil.createCircleDatas(array);
                                    mAdapter.setNewData(momentList);
                                }
                            }

                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException " + e.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException " + e.getMessage());
                        }
                        Log.i(TAG, "get queryMoments:  " + responseDatas);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                // Opens the share screen from the left header icon; searchParent opens the search
                // screen, and other ids are ignored.
                lunchActivity(MomentsShareActivity.class);
                break;
            case R.id.searchParent:
                lunchActivity(SearchAllActivity.class);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier carrier) {
        // Event strings are mapped to a flag first. Unknown types leave -1 and match neither
        // switch, and a null type would throw in the string switch.
        int flag = -1;
        String eventType = carrier.getEventType();
        switch (eventType) {
            case "momentupdate":
                flag = 0;
                break;
            case "momentdelete":
                flag = 1;
                break;
            case "commentchanged":
                flag = 2;
                break;
            default:
                break;
        }
        switch (flag) {
            case 0: //发动态更新
            case 1: //删除动态
                // A new or deleted moment invalidates paging, so the list reloads from the first
                // page with load-more turned back on.
                refreshLayout.setEnableLoadMore(true);
                pageCursor = "-1";
                getMomentList(pageCursor);
                break;
            case 2: //评论发生变化
                // The event carries a CircleItem and an int position extra; only the comment count
                // is copied into the adapter's item, not the item itself.
                CircleItem circleItem = (CircleItem) carrier.getObject();
                int position = (int) carrier.getExtra();
                String commentCount = circleItem.commentCount;
                // Undoes the plus-one shift used when the detail screen was opened, so an extra of
                // 1 maps to adapter data index 0.
                mAdapter.getData().get(position - 1).commentCount = commentCount;
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Matches the register call in initView; without it the default bus would keep this
        // destroyed fragment as a subscriber.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.comments_fragment_index2;
    }
}
