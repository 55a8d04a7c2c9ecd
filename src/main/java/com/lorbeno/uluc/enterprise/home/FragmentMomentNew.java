/*
 * Shows a pull-to-refresh, cursor-paged list of moments fetched for one organization id, type and
 * hot flag, and handles taps inside each row. initView restores the org id, registers with
 * EventBus, builds the list and starts the first load, then wires the refresh layout. A refresh
 * resets the cursor to "-1" and replaces the rows, while load-more sends the cursor of the last
 * loaded row and appends. Row taps open an organization or contact page, the comment detail
 * screen, a delete confirmation or a like toggle, and delete and like results update the adapter
 * at the position captured when the row was tapped. Comment-count changes come back through a
 * "commentchanged2" event and are patched into the matching row.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonSyntaxException;
import com.holdingfuture.flutterapp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.home.search.CusMomentAdapter;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMomentNew extends BaseFragment {

    private CusMomentAdapter mAdapter;
    private String orgId;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent with every load and defaults to "ENTERPRISE". Unlike orgId, it is not written to the
     * arguments, so a recreated fragment falls back to this default.
     */
    private String type = "ENTERPRISE";
    /**
     * Sent with every load and, like type, kept only in this field, so it starts out false again
     * after recreation.
     */
    private boolean isHot = false;
    /**
     * "-1" marks a first-page request: loadDataById replaces dataList when this field holds "-1"
     * and appends otherwise. A refresh sets it back to "-1", and load-more sets it to the last
     * row's cursor.
     */
    private String pageCursor = "-1";
    /**
     * Rows loaded so far, in the order the server returned them. The last element supplies the
     * next page's cursor, and comment events index into this list.
     */
    List<CircleItem> dataList = new ArrayList<>();

    /**
     * Also stores the id in the fragment arguments, so initView can recover it when the system
     * recreates the fragment and this field starts out null.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
        Bundle args = new Bundle();
        args.putString("orgId", orgId);
        setArguments(args);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes effect only on the next request, because each load passes the current field values.
     */
    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A value set directly wins; otherwise the one saved by setOrgId is used. This must run
        // before initRecycler, which issues the first request with orgId.
        if (orgId == null && getArguments() != null) {
            orgId = getArguments().getString("orgId");
        }
        EventBus.getDefault().register(this);
        // The first load starts inside initRecycler, before setRefresh binds refreshLayout. The
        // response is delivered later on the main thread through observeOn, so refreshLayout is
        // bound by the time onNext or onError calls finishRefresh.
        initRecycler();
        setRefresh();
    }

    @Override
    public int getRootLayoutId() {
        return com.lorbeno.uluc.enterprise.R.layout.fragment_moment_new;
    }

    private void setRefresh() {
        refreshLayout = bind(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A short page may have disabled load-more earlier; a refresh restarts paging from
                // the first page, so it is switched back on.
                refreshLayout.setEnableLoadMore(true);
                pageCursor = "-1";
                loadDataById(pageCursor, orgId, type, isHot);

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // With no rows there is no cursor to continue from, so the spinner is stopped
                // without sending a request.
                if (dataList.size() != 0) {
                    // Example: after a first page of 10 rows, the tenth row's cursor is sent and
                    // the next page is appended after it.
                    pageCursor = dataList.get(dataList.size() - 1).cursor;
                    loadDataById(pageCursor, orgId, type, isHot);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void initRecycler() {
        recyclerView = bind(com.lorbeno.uluc.enterprise.R.id.id_stickynavlayout_innerscrollview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter = new CusMomentAdapter(com.lorbeno.uluc.enterprise.R.layout.layout_cus_comments_item);
        mAdapter.bindToRecyclerView(recyclerView);
        // Shown by the adapter while it holds no rows, for example when the first page comes back
        // with an empty list.
        mAdapter.setEmptyView(com.lorbeno.uluc.enterprise.R.layout.view_empty);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read once at tap time and captured by the delete dialog below, so
                // the delete request carries this moment's id even if the list changes before the
                // user confirms.
                final CircleItem circleItem = mAdapter.getItem(position);
                switch (view.getId()) {
                    case com.lorbeno.uluc.enterprise.R.id.nameTv:
                    case com.lorbeno.uluc.enterprise.R.id.headIv:
                        // Enterprise posts open the organization page with the poster's id passed
                        // as orgId. Any other post opens the person detail only if the poster
                        // exists in the local contact store; otherwise the tap does nothing.
                        if (circleItem.publishType.equals("ENTERPRISE")) {
                            Intent jumpIntent = new Intent(FragmentMomentNew.this.getActivity(), OrgIndexActivity.class);
                            jumpIntent.putExtra("orgId", circleItem.getUser().getId());
                            jumpIntent.putExtra("orgDesc", circleItem.organizationDescription);
                            FragmentMomentNew.this.getActivity().startActivity(jumpIntent);
                        } else {
                            String userId = circleItem.getUser().getId();
                            PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(userId);
                            if (peopleEntity != null) {
                                DetailPersonActivity.gotoDetailPersonActivity(FragmentMomentNew.this.getActivity(), peopleEntity);
                            }
                        }

                        break;
                    case com.lorbeno.uluc.enterprise.R.id.layout_item:
                        Intent intent = new Intent(FragmentMomentNew.this.getActivity(), CommentDetailActivity.class);
                        intent.putExtra("circleItem", circleItem);
                        // CommentDetailActivity gets the adapter position. It comes back as the
                        // extra of a "commentchanged2" event and indexes dataList if that row
                        // still holds the same moment.
                        intent.putExtra("position", position);
                        FragmentMomentNew.this.getActivity().startActivity(intent);
                        break;
                    case com.lorbeno.uluc.enterprise.R.id.deleteBtn:
                        // Deletion runs only from the positive button of this confirmation; no
                        // listener is passed for the other button.
                        DialogManager.showOKCancelDialog(FragmentMomentNew.this.getActivity(),
                                "",
                                FragmentMomentNew.this.getString(com.lorbeno.uluc.enterprise.R.string.delete_moment),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i(TAG, "click logout button");
                                        callDeleteComments(position, circleItem.getId());
                                    }

                                }, null);

                        break;
                    case com.lorbeno.uluc.enterprise.R.id.text_like:
                        callLikeRequest(position, circleItem);
                        break;
                }
            }
        });
        // First load: pageCursor still holds "-1", so the response replaces dataList and is handed
        // to the adapter with setNewData.
        loadDataById(pageCursor, orgId, type, isHot);
    }

    /**
     * Removes the item at circlePosition only when the server code is 100000. The position was
     * captured at click time. Other listeners are told through the "momentdelete" event. Every
     * exception while reading the response is logged and otherwise ignored.
     */
    private void callDeleteComments(final int circlePosition, final String momentId) {
        // subscribeOn runs the request on the io scheduler, and observeOn brings the result back
        // to the main thread, where the adapter and toasts are touched.
        ApiManager.getInstance().deleteMoment(momentId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        String result = "";
                        try {
                            // The body is read as text and parsed as JSON. Only code 100000 counts
                            // as success; any other code leaves the list untouched and shows
                            // nothing.
                            result = responseBody.string();

                            JSONObject jsonObject = new JSONObject(result);

                            if (100000 == jsonObject.optInt("code")) {
                                FragmentMomentNew.this.showToast("删除成功");
                                mAdapter.remove(circlePosition);
                                mAdapter.notifyDataSetChanged();
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("momentdelete");
                                EventBus.getDefault().post(carrier);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "deleteMoment " + e.getMessage());

                        }

                        Log.i(TAG, "create card result:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG,  "删除动态成功");
                    }
                });
    }

    //获取动态数据列表 根据id
    public void loadDataById(String cursor, String orgId, String type, boolean isHot) {

        // Page size is fixed at "10". The same count is compared against the returned list size
        // below to decide whether more pages may exist.
        ApiManager.getInstance().queryMomentsById("10", cursor, orgId, type, isHot)
                .subscribeOn(Schedulers.io())
                .throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Both spinners are stopped first, whichever one started this request, so
                        // they end even if parsing fails or the code is not 100000.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String result = "";
                        try {
                            result = responseBody.string();
                            JSONObject jsonObject = new JSONObject(result);

                            if (100000 == jsonObject.optInt("code")) {

                                // Converts data.list into CircleItem objects. Each item carries
                                // the cursor that the next load-more sends.
                                List<CircleItem> list = DatasUtil.createCircleDatas(jsonObject.optJSONObject("data").optJSONArray("list"));

                                // The choice reads the pageCursor field, not the cursor argument,
                                // so a call that passes "-1" replaces the rows only if the field
                                // also holds "-1".
                                if (pageCursor.equals("-1")) {
                                    dataList.clear();
                                    dataList.addAll(list);
                                    mAdapter.setNewData(dataList);
                                } else {
                                    // Appending touches only dataList and does not call setNewData
                                    // again. The new rows then show only through the adapter's
                                    // hold on the list it was given at the last first-page load.
                                    dataList.addAll(list);
                                }
                                mAdapter.notifyDataSetChanged();
                                // A page with a size other than 10 ends paging. For example, pages
                                // of 10 and then 4 rows disable load-more until the next refresh.
                                // A last page of exactly 10 rows leaves it on.
                                if (list.size() != 10) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }

                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                        } catch (JSONException e) {
                            Log.e(TAG, "JSONException " + e.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException " + e.getMessage());
                        }

                        Log.i(TAG, "get queryMoments:  " + result);


                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only stops the spinners. The rows already shown stay as
                        // they are, and no message is displayed.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();


                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG,  "queryMomentsComplted");

                    }
                });
    }

    //like
    private void callLikeRequest(final int circlePosition, final CircleItem circleItem) {

        // The liked flag chooses the endpoint: a liked item is sent an unlike request, and any
        // other item a like request. Both branches redraw only the row at the position captured
        // when it was tapped.
        if (circleItem.liked) {
            ApiManager.getInstance().cancelLikeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            ((BaseActivity) FragmentMomentNew.this.getActivity()).closeDialog();
                            String result = "";
                            try {
                                result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);

                                if (100000 == jsonObject.optInt("code")) {
                                    // The local state changes only after the server reports
                                    // success, so a failed call leaves the flag and the count as
                                    // they were.
                                    circleItem.liked = false;

                                    // likedCount is stored as text, so it is parsed, decremented
                                    // and turned back into a string; for example "5" becomes "4".
                                    circleItem.likedCount = ((Integer.parseInt(circleItem.likedCount) - 1)) +"";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }

                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }

                            Log.i(TAG,  "get likeMoments:  " + result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) FragmentMomentNew.this.getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            // Unlike loading, a failed like or unlike call shows the error text in
                            // a toast as well as logging it.
                            showToast(" " + errorMsg);
                            Log.e(TAG,  "likeMoments  error " + errorMsg);

                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG,  "likeMomentsComplted");

                        }
                    });
        } else {
            ApiManager.getInstance().likeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            ((BaseActivity) FragmentMomentNew.this.getActivity()).closeDialog();
                            String result = "";
                            try {
                                result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);

                                if (100000 == jsonObject.optInt("code")) {
                                    circleItem.liked = true;
                                    // Same text round trip as the unlike branch, counting up; for
                                    // example "4" becomes "5".
                                    circleItem.likedCount = ((Integer.parseInt(circleItem.likedCount) + 1)) +"";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }

                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }

                            Log.i(TAG, "get likeMoments:  " + result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) FragmentMomentNew.this.getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            // The error text is shown in a toast and logged, matching the unlike
                            // branch.
                            showToast(" " + errorMsg);
                            Log.e(TAG,  "likeMoments  error " + errorMsg);

                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG,  "likeMomentsComplted");
                        }
                    });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the destroyed fragment stops receiving
        // comment events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted from the comment detail screen. Only commentCount is copied from the carried item,
     * into the row whose index came back as the extra. If that row no longer holds the same
     * moment, it is looked up by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
        // Any event type other than "commentchanged2" falls through and is ignored.
        switch (event.getEventType()) {
            case "commentchanged2":
                CircleItem circleItem = (CircleItem) event.getObject();

                // The extra is the adapter position that was sent to the comment detail screen. A
                // negative result means the moment is no longer in dataList, so nothing is
                // updated.
                int position = circleItem.indexIn(dataList, (int) event.getExtra());
                if (position < 0) {
                    break;
                }
                dataList.get(position).commentCount = circleItem.commentCount;
                // Only that one row is rebound, so the rest of the list keeps its state.
                mAdapter.notifyItemChanged(position);
                break;
        }
    }

}
