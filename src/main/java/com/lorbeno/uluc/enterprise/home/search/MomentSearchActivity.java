/*
 * Runs a content search over moments and shows the results in a pull-to-refresh list that loads
 * more pages on demand. The confirm button, pull-to-refresh and an optional "searcgEt" intent
 * extra each start a page 1 request through getSearchData, while load-more asks for the next page
 * with a cursor taken from the last loaded item. dataList backs the list: the network callback
 * replaces or extends it, and the click handlers and the like toggle read rows from it by
 * position. An EventBus subscription, registered in initView and unregistered in onDestroy, copies
 * updated comment counts back into rows.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.comment.CommentDetailActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentSearchActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleCenter;
    /**
     * Next page number to request; a new search or a refresh resets it to 1, and load-more
     * increments it.
     */
    private int page = 1;
    /**
     * Rows shown in the list; click and event handlers index it with adapter positions, so it must
     * stay in the same order as the adapter's rows.
     */
    private List<CircleItem> dataList = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CusMomentAdapter mAdapter;
    private EditText searchEt;
    /**
     * Search text passed in by the launching screen under the extra key "searcgEt"; when it is not
     * empty, it triggers an immediate search.
     */
    private String searchString;

    /**
     * Registers for EventBus first, so comment-count events are received for the whole life of the
     * screen. setrefresh must run before initRecycler, because initRecycler may start a search at
     * once and that request's callbacks call finishRefresh and finishLoadMore on refreshLayout.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        searchString = getIntent().getStringExtra("searcgEt");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("动态搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        setrefresh();
        initRecycler();
    }

    /**
     * Wires the pull gestures: refresh restarts the search at page 1, and load-more asks for the
     * following page.
     */
    private void setrefresh() {
        refreshLayout = (SmartRefreshLayout) bind(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With an empty search box there is nothing to fetch, so the spinner stops
                // straight away and the current list stays.
                if (TextUtils.isEmpty(searchEt.getText())) {
                    refreshLayout.finishRefresh();
                    return;
                }
                // A refresh turns load-more back on, because an earlier short or empty page may
                // have switched it off.
                refreshLayout.setEnableLoadMore(true);
                page = 1;
                getSearchData(page,searchEt.getText().toString());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The field is incremented before the call, so after the first page getSearchData
                // receives 2 and adds a cursor.
                page++;
                getSearchData(page,searchEt.getText().toString());
            }
        });
    }

    private void initRecycler(){
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new CusMomentAdapter(R.layout.layout_cus_comments_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        // Each child view in a row has its own action, and position indexes dataList.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final CircleItem item = dataList.get(position);
                switch (view.getId()) {
                    case R.id.nameTv:
                    case R.id.headIv:
                        // Enterprise posts open the organisation page with the poster's id and the
                        // post's organisation description. Any other publishType opens the person
                        // detail screen, but only when PeopleEntityQuery finds that id; otherwise
                        // the tap does nothing.
                        if (item.publishType.equals("ENTERPRISE")) {
                            Intent intent = new Intent(MomentSearchActivity.this, OrgIndexActivity.class);
                            intent.putExtra("orgId", item.getUser().getId());
                            intent.putExtra("orgDesc", item.organizationDescription);
                            startActivity(intent);
                        } else {
                            String id = item.getUser().getId();
                            PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(id);
                            if (peopleEntity != null)
                                DetailPersonActivity.gotoDetailPersonActivity(MomentSearchActivity.this, peopleEntity);
                        }

                        break;
                    case R.id.text_like: {
                        callLikeRequest(position, item);
                    }
                    break;
                    // Tapping the row body opens the comment detail screen and passes it the item
                    // and its row position.
                    case R.id.layout_item:
                        Intent intent = new Intent(MomentSearchActivity.this, CommentDetailActivity.class);
                        intent.putExtra("circleItem", item);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Search text handed in by the caller is put in the box and searched at once, while page
        // is still 1.
        if(!TextUtils.isEmpty(searchString)){
            searchEt.setText(searchString);
            getSearchData(page,searchString);
        }
    }

    /**
     * Toggles the like on one moment: an item that is already liked sends cancelLikeWall, and any
     * other item sends likeWall. The local item changes only when the server answers with code
     * 100000, so a failed or rejected request leaves the row as it was.
     */
    private void callLikeRequest(int position, CircleItem circleItem) {
        if (circleItem.liked) {
            ApiManager.getInstance()
                    .cancelLikeWall( circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG,"likeMomentsComplted");
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            // A failure only shows and logs the message; the item and its count
                            // stay unchanged.
                            showToast(" " + errorMsg);
                            Log.e(TAG,"likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onNext(ResponseBody value) {
                            ((BaseActivity) getActivity()).closeDialog();
                            // Declared outside the try so the raw body is still logged below, or
                            // an empty string if reading the body failed.
                            String responseStr = "";
                            try {
                                responseStr = value.string();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int code = jsonObject.optInt("code");
                                // On success the flag is cleared, and the count string is parsed
                                // and decreased, so "5" becomes "4". Then only that row is
                                // redrawn.
                                if (100000 == code) {
                                    circleItem.liked = false;
                                    circleItem.likedCount = "" + (Integer.parseInt(circleItem.likedCount) - 1);
                                    mAdapter.notifyItemChanged(position);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG,"get likeMoments:  " + responseStr);
                        }
                    });
        } else {
            ApiManager.getInstance()
                    .likeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onComplete() {
                            Log.i(TAG,"likeMomentsComplted");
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
                            Log.e(TAG,"likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onNext(ResponseBody value) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String responseStr = "";
                            try {
                                responseStr = value.string();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int code = jsonObject.optInt("code");
                                // Mirrors the cancel branch: the row is marked liked and a count
                                // of "5" becomes "6".
                                if (100000 == code) {
                                    circleItem.liked = true;
                                    circleItem.likedCount = "" + (Integer.parseInt(circleItem.likedCount) + 1);
                                    mAdapter.notifyItemChanged(position);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG,"get likeMoments:  " + responseStr);
                        }
                    });
        }
    }

    /**
     * Builds the query for a content search of 10 items per page and applies the result to
     * dataList. The parameters shadow the fields: page is the value captured when this call was
     * made, and the text view has to be reached as MomentSearchActivity.this.searchEt.
     */
    private void getSearchData(int page, String searchEt) {

        Map<String, String> map = new HashMap<>();
        // later pages continue from the cursor of the last loaded item
        if(page != 1 && dataList.size() != 0){
            // With page 2 and 10 rows loaded, this sends the cursor of dataList.get(9); page 1, or
            // an empty list, sends no cursor.
            map.put("cursor","" + dataList.get(dataList.size() - 1).cursor);
        }
        // This page size of 10 must match the check below that switches load-more off after a
        // short page.
        map.put("pageSize",10 + "");
        map.put("searchKey",searchEt);
        map.put("searchType","CONTENT");
        ApiManager.getInstance()
                .getSearchData(map)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,errorMsg);
                        // Both spinners stop because the request may have come from either refresh
                        // or load-more; the list stays as it was.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // Both spinners stop on every response, whatever its code, and the
                        // keyboard is closed.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Uses the field explicitly because the parameter named searchEt holds the
                        // search text, not the view.
                        KeyboardUtils.hideKeyboard(MomentSearchActivity.this.searchEt);
                        Log.i(TAG);
                        try {
                            String responseStr = value.string();
                            Log.i(TAG,"获取搜索数据:" + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            int code = jsonObject.optInt("code");
                            // Only code 100000 changes the list; any other code leaves it as it
                            // was.
                            if (100000 == code) {
                                List<CircleItem> circleItemList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
                                // A missing list switches load-more off and keeps the current
                                // rows, even when this was a page 1 search.
                                if (jsonArray == null ||TextUtils.isEmpty(jsonArray.toString())) {
                                    refreshLayout.setEnableLoadMore(false);
                                    return;
                                }

                                circleItemList = DatasUtil.createCircleDatas(jsonArray);
                                // page is the parameter captured for this request, so a first page
                                // replaces the rows and any later page is appended.
                                if(page == 1){
                                    MomentSearchActivity.this.dataList.clear();
                                    dataList.addAll(circleItemList);
                                    mAdapter.setNewData(dataList);
                                }else{
                                    dataList.addAll(circleItemList);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // A page shorter than the 10 requested, such as 7 rows, is taken
                                // as the last one, and load-more stays off until a new search or a
                                // refresh.
                                if (circleItemList.size() < 10) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }
                        } catch (Exception e) {
                            // A read or parse failure is only logged; the spinners were already
                            // stopped above.
                            Log.e(TAG,"error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can change dataList and the adapter directly; event types
     * other than "commentchanged2" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
            switch (event.getEventType()) {
            case "commentchanged2":
                CircleItem circleItem = (CircleItem) event.getObject();
                // The extra is the row position sent when the detail screen was opened. If that row
                // no longer holds the same moment, it is looked up by id. Only commentCount is
                // copied across; the rest of the row is left alone.
                int position = circleItem.indexIn(dataList, (int) event.getExtra());
                // A negative index means the moment was not found, so the event is dropped.
                if (position < 0) {
                    break;
                }
                dataList.get(position).commentCount = circleItem.commentCount;
                mAdapter.notifyItemChanged(position);
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_comment_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            // The confirm button does what a refresh does: it turns load-more back on and fetches
            // page 1. An empty box only shows a prompt.
            case R.id.text_ensure:
                if(TextUtils.isEmpty(searchEt.getText())){
                    showToast("请输入搜索内容");
                }else{
                    refreshLayout.setEnableLoadMore(true);
                    page = 1;
                    getSearchData(page,searchEt.getText().toString());
                }

                break;
            default:
                break;
        }
    }
}
