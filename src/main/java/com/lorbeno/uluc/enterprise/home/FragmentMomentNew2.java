/*
 * Shows a paged feed of moments for one organization in a pull-to-refresh list, and handles likes,
 * follows, deletion and profile taps on each row. Callers set orgId, type and isHot through the
 * setters, which also copy them into the fragment arguments. initView reads them back, registers
 * with EventBus, builds the list (which starts the first load) and then wires the refresh and
 * load-more listeners. Paging runs on pageCursor: "-1" asks for the first page and replaces
 * dataList, while any other value is the last loaded item's cursor and its results are appended.
 * Each request asks for 10 items, and a shorter page turns load-more off until the next refresh.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lorbeno.uluc.enterprise.home.search.CusMomentAdapter2;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.ResponseData;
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

public class FragmentMomentNew2 extends BaseFragment {
    private RecyclerView recyclerView;
    private CusMomentAdapter2 mAdapter;
    /**
     * Organization whose moments are loaded; when it is empty, pull-to-refresh posts an error
     * event instead of querying.
     */
    private String orgId;
    /**
     * Query type passed unchanged to the moments request; "ENTERPRISE" unless setType or the
     * arguments say otherwise.
     */
    private String type = "ENTERPRISE";

    /**
     * Passed unchanged as the last argument of queryMomentsById; true unless set otherwise.
     */
    private boolean isHot = true;


    public void setOrgId(String orgId) {
        this.orgId = orgId;
        arguments().putString("orgId", orgId);
    }

    public void setType(String type) {
        this.type = type;
        arguments().putString("type", type);
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
        arguments().putBoolean("isHot", isHot);
    }

    /**
     * The setters also keep their values in the fragment arguments, so a fragment recreated by the
     * system can restore them.
     */
    private Bundle arguments() {
        // The bundle is created on first use so the setters work on a fragment that was built
        // without arguments.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public int getRootLayoutId() {
        return com.lorbeno.uluc.enterprise.R.layout.fragment_moment_new;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Stored arguments take precedence over the field values, and absent keys keep the
            // current defaults.
            orgId = args.getString("orgId", orgId);
            // containsKey is used rather than getString with a default because that overload also
            // returns the default when a null was stored; here a null saved by setType(null) comes
            // back as null.
            type = args.containsKey("type") ? args.getString("type") : type;
            isHot = args.getBoolean("isHot", isHot);
        }
        // This registration is matched by the unregister in onDestroy, and it is what lets
        // onMessageEvent receive comment-count updates.
        EventBus.getDefault().register(this);
        // initRecycler starts the first load, and the load's callbacks call refreshLayout, so
        // setRefresh must have assigned it before any result is handled.
        initRecycler();
        setRefresh();
    }

    /**
     * "-1" marks a request for the first page; otherwise it holds the cursor of the last item
     * already shown, which is sent with the next load-more request.
     */
    private String pageCursor = "-1";
    private SmartRefreshLayout refreshLayout;

    private void setRefresh() {
        refreshLayout = bind(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Without an organization there is nothing to query, so the "cahenelerror" event
                // is posted for other subscribers and the refresh indicator is stopped at once.
                if (TextUtils.isEmpty(orgId)) {
                    EventBusCarrier busCarrier = new EventBusCarrier();
                    busCarrier.setEventType("cahenelerror");
                    EventBus.getDefault().post(busCarrier);
                    refreshLayout.finishRefresh();
                    return;
                }
                // An earlier short page may have turned load-more off, so it is switched back on
                // here; resetting the cursor to "-1" makes loadDataById replace the list rather
                // than append to it.
                refreshLayout.setEnableLoadMore(true);
                pageCursor = "-1";
                loadDataById(pageCursor, orgId, type, isHot);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no items there is no cursor to page from, so the load-more indicator is
                // just closed.
                if (dataList.size() == 0) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                // The next page continues after the last loaded item: if the last row's cursor is
                // "abc", the request is sent with "abc" and its results are appended.
                pageCursor = dataList.get(dataList.size() - 1).cursor;
                loadDataById(pageCursor, orgId, type, isHot);
            }
        });
    }

    /**
     * Items currently loaded, in display order; handed to the adapter on a first-page load,
     * appended to on later pages, and searched by onMessageEvent.
     */
    List<CircleItem> dataList = new ArrayList<CircleItem>();

    private void initRecycler() {
        recyclerView = bind(com.lorbeno.uluc.enterprise.R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new CusMomentAdapter2(com.lorbeno.uluc.enterprise.R.layout.layout_cus_comments_item2);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty layout is shown whenever the adapter holds no items, including before the
        // first page arrives.
        mAdapter.setEmptyView(com.lorbeno.uluc.enterprise.R.layout.view_empty);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position is the tapped row's adapter position; the callbacks below capture it
                // and later use it to redraw or remove that row.
                final CircleItem circleItem = mAdapter.getItem(position);
                Intent intent = null;
                switch (view.getId()) {
                    case com.lorbeno.uluc.enterprise.R.id.layout_like:
                    case com.lorbeno.uluc.enterprise.R.id.text_like:
                        // The like area and its label share one handler; callLikeRequest chooses
                        // like or unlike from the item's current liked flag.
                        callLikeRequest(position, circleItem);
                        break;
                    case com.lorbeno.uluc.enterprise.R.id.layout_item:
                        // The detail screen receives the whole item together with its list
                        // position.
                        intent = new Intent(getActivity(), CommentDetailActivity.class);
                        intent.putExtra("circleItem", circleItem);
                        intent.putExtra("position", position);
                        getActivity().startActivity(intent);
                        break;
                    case com.lorbeno.uluc.enterprise.R.id.deleteBtn:
                        // Deletion runs only after the user confirms; the cancel button has no
                        // listener, so cancelling just closes the dialog.
                        DialogManager.showOKCancelDialog(getActivity(), "", getString(com.lorbeno.uluc.enterprise.R.string.delete_moment), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "click logout button");
                                callDeleteComments(position, circleItem.getId());
                            }
                        }, null);

                        break;
                    case com.lorbeno.uluc.enterprise.R.id.headIv:
                    case com.lorbeno.uluc.enterprise.R.id.nameTv:
                        // Enterprise posts open the organization page, using the poster's user id
                        // as the organization id; every other publish type opens the person's
                        // detail page.
                        if (circleItem.publishType.equals("ENTERPRISE")) {
                            Intent intent2 = new Intent(getActivity(), OrgIndexActivity.class);
                            intent2.putExtra("orgId", circleItem.getUser().getId());
                            intent2.putExtra("orgDesc", circleItem.organizationDescription);
                            getActivity().startActivity(intent2);
                        } else {
                            String orgId = circleItem.getUser().getId();
                            // The person is looked up in the local contacts query; if there is no
                            // entry for that id, the tap does nothing.
                            PeopleEntity people = PeopleEntityQuery.getInstance().getByID(orgId);
                            if (people == null) return;
                            DetailPersonActivity.gotoDetailPersonActivity(getActivity(), people);
                        }

                        break;
                    case com.lorbeno.uluc.enterprise.R.id.layout_collect:
                        // followChanges decides between follow and unfollow from the item's
                        // followed flag.
                        followChanges(position, circleItem);
                        break;
                }
            }
        });
        // The first page loads as soon as the list is ready, while pageCursor is still "-1".
        loadDataById(pageCursor, orgId, type, isHot);
    }

    /**
     * Toggles the saved state of a moment: a followed item sends the cancel request, otherwise the
     * follow request is sent. The local flag changes only when the response reports success, and
     * then only that row is redrawn; on failure the server's message is shown and the flag stays
     * as it was.
     */
    private void followChanges(final int pos, final CircleItem circleItem) {
        if (circleItem.followed) {
            ApiManager.getInstance().cancelWallFollows(circleItem.getId(), getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData repData) {
                    if (repData.success) {
                        showToast("取消收藏");
                        circleItem.followed = false;

                        mAdapter.notifyItemChanged(pos);
                    } else {
                        showToast(repData.msg);
                    }
                }
            });

        } else {
            ApiManager.getInstance().wallFollows(circleItem.getId(), getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData repData) {
                    if (repData.success) {
                        showToast("收藏成功");
                        circleItem.followed = true;

                        mAdapter.notifyItemChanged(pos);
                    } else {
                        showToast(repData.msg);
                    }
                }
            });
        }
    }

    /**
     * 删除动态
     */
    private void callDeleteComments(final int circlePosition, String momentId) {
        // The request is tied to the fragment lifecycle, and throttleFirst drops repeated
        // emissions within 2 seconds. Only a response whose code field is 100000 removes the row
        // at circlePosition and posts "momentdelete"; any other code, or a body that cannot be
        // read or parsed, leaves the list unchanged.
        ApiManager
                .getInstance()
                .deleteMoment(momentId)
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
                        // A failed delete is only logged; the user sees no message and the row
                        // stays.
                        String msgstring = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, msgstring);

                    }

                    @Override
                    public void onNext(ResponseBody data) {
                        Log.i(TAG);
                        String circleListResult = "";
                        try {
                            // The body can be read only once, so its text is kept for the log line
                            // at the end.
                            circleListResult = data.string();
                            JSONObject object = new JSONObject(circleListResult);
                            if (100000 == object.optInt("code")) {
                                showToast("删除成功");
                                // Removing the row shifts every later position down by one; the
                                // full rebind that follows refreshes all rows.
                                mAdapter.remove(circlePosition);
                                mAdapter.notifyDataSetChanged();
                                EventBusCarrier carrier = new EventBusCarrier();
                                carrier.setEventType("momentdelete");
                                // "momentdelete" lets other EventBus subscribers react to the
                                // deletion.
                                EventBus.getDefault().post(carrier);
                            }
                        } catch (Exception e) {

                        }

                        Log.i(TAG, "create card result:" + circleListResult);
                    }
                });
    }

    /**
     * Requests one page of 10 moments for the organization and applies it to dataList, sending
     * pageCursor, type and isHot as given. The refresh and load-more indicators are both stopped
     * on any response or error, whichever of the two was active.
     */
    public void loadDataById(final String pageCursor, String orgId, final String type, boolean isHot) {
        ApiManager.getInstance().queryMomentsById("10", pageCursor, orgId, type, isHot)
                .subscribeOn(Schedulers.io())
                .throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the indicators are stopped; dataList and the load-more
                        // setting stay as they were.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "queryMomentsComplted");
                    }

                    @Override
                    public void onNext(ResponseBody data) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String circleListResult = "";
                        try {
                            circleListResult = data.string();
                            JSONObject object = new JSONObject(circleListResult);
                            // Only code 100000 is treated as success; the items come from the
                            // "list" array inside "data".
                            if (100000 == object.optInt("code")) {
                                object = object.optJSONObject("data");

                                List<CircleItem> datas = DatasUtil.createCircleDatas(object.optJSONArray("list"));
                                // The branch reads the fragment's pageCursor field, not the
                                // parameter; the shown callers assign the field before calling, so
                                // the two agree. A first page replaces the list and hands it to
                                // the adapter, while later pages are appended.
                                if (FragmentMomentNew2.this.pageCursor.equals("-1")) {
                                    dataList.clear();
                                    dataList.addAll(datas);
                                    mAdapter.setNewData(dataList);
                                } else {
                                    dataList.addAll(datas);
                                }
                                mAdapter.notifyDataSetChanged();

                                // A page that does not hold exactly 10 items is taken as the last
                                // one: with 7 items load-more is disabled, with 10 it stays on.
                                // Pull-to-refresh switches it back on.
                                if (datas.size() != 10) {
                                    refreshLayout.setEnableLoadMore(false);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                        } catch (JSONException je) {
                            Log.e(TAG, "JSONException " + je.getMessage());
                        } catch (IOException io) {
                            Log.e(TAG, "IOException " + io.getMessage());
                        }
                        Log.i(TAG, "get queryMoments:  " + circleListResult);
                    }
                });
    }


    /**
     * Toggles the like on a moment based on its current liked flag. Both branches are tied to the
     * lifecycle, drop repeated emissions within 3 seconds, close the host activity's dialog on any
     * outcome and change the item only when the response code is 100000. likedCount is kept as a
     * string, so it is parsed, changed by one and turned back into text.
     */
    private void callLikeRequest(final int circlePosition, CircleItem circleItem) {
        if (circleItem.liked) {
            ApiManager
                    .getInstance()
                    .cancelLikeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String message = HttpErrorException.handErrorMessage(e);
                            // The handled error message is shown to the user, and the item's like
                            // state is left unchanged.
                            showToast(" " + message);
                            Log.e(TAG, "likeMoments " + " error " + message);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }

                        @Override
                        public void onNext(ResponseBody data) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String circleListResult = "";
                            try {
                                circleListResult = data.string();
                                JSONObject object = new JSONObject(circleListResult);
                                if (100000 == object.optInt("code")) {
                                    circleItem.liked = false;
                                    // For example, a count of "5" becomes "4", and then only this
                                    // row is redrawn.
                                    circleItem.likedCount = (Integer.parseInt(circleItem.likedCount) - 1) + "";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException je) {
                                Log.e(TAG, "JSONException " + je.getMessage());
                            } catch (IOException io) {
                                Log.e(TAG, "IOException " + io.getMessage());
                            }

                            Log.i(TAG, "get likeMoments:  " + circleListResult);

                        }
                    });

        } else {
            ApiManager
                    .getInstance()
                    .likeWall(circleItem.getId())
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResponseBody>bindToLifecycle())
                    .throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String message = HttpErrorException.handErrorMessage(e);
                            showToast(" " + message);
                            Log.e(TAG, "likeMoments " + " error " + message);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }

                        @Override
                        public void onNext(ResponseBody data) {
                            ((BaseActivity) getActivity()).closeDialog();
                            String circleListResult = "";
                            try {
                                circleListResult = data.string();
                                JSONObject object = new JSONObject(circleListResult);
                                if (100000 == object.optInt("code")) {
                                    circleItem.liked = true;
                                    // For example, a count of "5" becomes "6", and then only this
                                    // row is redrawn.
                                    circleItem.likedCount = (Integer.parseInt(circleItem.likedCount) + 1) + "";
                                    mAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException je) {
                                Log.e(TAG, "JSONException " + je.getMessage());
                            } catch (IOException io) {
                                Log.e(TAG, "IOException " + io.getMessage());
                            }

                            Log.i(TAG, "get likeMoments:  " + circleListResult);

                        }
                    });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so a destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier carrier) {
        // For "commentchanged2", the extra is the list position and the object carries the new
        // count. If that row no longer holds the same moment, it is looked up by id. Only
        // commentCount is copied.
        switch (carrier.getEventType()) {
            case "commentchanged2":
                CircleItem circleItem = (CircleItem) carrier.getObject();
                int pos = circleItem.indexIn(dataList, (Integer) carrier.getExtra());
                // A negative index means the moment is no longer in the list, so the event is
                // dropped.
                if (pos < 0) {
                    break;
                }
                dataList.get(pos).commentCount = circleItem.commentCount;
                mAdapter.notifyItemChanged(pos);
                break;
        }
    }


}
