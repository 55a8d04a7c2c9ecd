/*
 * Shows one combined search screen with three short result lists (moments, organizations and
 * products), all filled from a single "ALL" search request that asks for two entries per type. The
 * search text arrives in the launching intent and is copied into the edit box. It is sent once the
 * adapters are set up, again on every onResume while the box holds text, and whenever the confirm
 * button is pressed with text. One response fills all three adapters from its "data" object. The
 * "more" links hand the box text to a separate screen for each type, and moment rows can be liked
 * or unliked in place.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.content.Context;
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
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.ProductItem;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSearchDataActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView momentRecycler;
    private RecyclerView orgRecycler;
    private RecyclerView goodsRecycler;
    private OrgInfoAdapter orgInfoAdapter;
    private CusMomentAdapter momentAdapter;
    private GoodsInfoAdapter goodsInfoAdapter;
    private EditText searchEt;
    /**
     * Holds the activity itself so the anonymous listeners below can build intents and start
     * activities without qualifying the outer instance.
     */
    private Context mContext = this;
    private String searchString;
    private int page=1;
    private TextView titleCenter;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Reads the text under the key "searcgEt", the same key onClick uses to pass text on to
        // the per-type screens; getStringExtra yields null when the extra is absent.
        searchString = getIntent().getStringExtra("searcgEt");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("全部搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        searchEt.setText(searchString);
        bind(R.id.text_ensure).setOnClickListener(this);
        bind(R.id.text_more_moment).setOnClickListener(this);
        bind(R.id.text_more_org).setOnClickListener(this);
        bind(R.id.text_more_goods).setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler() {
        momentRecycler = bind(R.id.recycler_moment);
        momentRecycler.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) momentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        momentAdapter = new CusMomentAdapter(R.layout.layout_cus_comments_item);
        momentAdapter.bindToRecyclerView(momentRecycler);
        // The layout-id overload of setEmptyView inflates against the adapter's bound
        // RecyclerView, so it has to come after bindToRecyclerView.
        momentAdapter.setEmptyView(R.layout.view_empty);
        // Child views of a moment row are routed by id: the like button toggles the like, the name
        // or avatar opens the publisher, and the row body opens the comment detail.
        momentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CircleItem circleItem = momentAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.text_like:
                        callLikeRequest(position, circleItem);
                        return;
                    case R.id.nameTv:
                    case R.id.headIv:
                        // Posts published as "ENTERPRISE" open the organization home page with the
                        // publisher id as orgId; the break then leaves the switch, so the person
                        // lookup below runs only for other publish types.
                        if (circleItem.publishType.equals("ENTERPRISE")) {
                            Intent intent = new Intent(mContext, OrgIndexActivity.class);
                            intent.putExtra("orgId", circleItem.getUser().getId());
                            intent.putExtra("orgDesc", circleItem.organizationDescription);
                            mContext.startActivity(intent);
                            break;
                        }
                        String id = circleItem.getUser().getId();
                        // Resolves the publisher in the local contacts store; when no entry is
                        // found the tap simply does nothing.
                        PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(id);
                        if (peopleEntity != null) {
                            DetailPersonActivity.gotoDetailPersonActivity(mContext, peopleEntity);
                        }
                        break;
                    case R.id.layout_item:
                        Intent intent = new Intent(mContext, CommentDetailActivity.class);
                        // The whole CircleItem travels as an intent extra, so its type must fit
                        // one of Intent's putExtra overloads for the comment detail screen to read
                        // it back.
                        intent.putExtra("circleItem", circleItem);
                        mContext.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        orgRecycler = bind(R.id.recycler_org);
        orgRecycler.setLayoutManager(new LinearLayoutManager(this));
        orgInfoAdapter = new OrgInfoAdapter(R.layout.layout_company_item);
        orgInfoAdapter.bindToRecyclerView(orgRecycler);
        orgInfoAdapter.setEmptyView(R.layout.view_empty);
        // Tapping an organization opens its home page with the same orgId and orgDesc extras used
        // for enterprise posts above.
        orgInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrgInfoEntity orgInfoEntity = orgInfoAdapter.getItem(position);
                Intent it = new Intent(mContext, OrgIndexActivity.class);
                it.putExtra("orgId", orgInfoEntity.getId());
                it.putExtra("orgDesc", orgInfoEntity.getOrganizationDescription());
                mContext.startActivity(it);
            }
        });
        goodsRecycler = bind(R.id.recycler_goods);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Products reuse the organization row layout; only the adapter class differs.
        goodsInfoAdapter = new GoodsInfoAdapter(R.layout.layout_company_item);
        goodsInfoAdapter.bindToRecyclerView(goodsRecycler);
        goodsInfoAdapter.setEmptyView(R.layout.view_empty);
        goodsInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductItem productItem = goodsInfoAdapter.getItem(position);
                Bundle bun = new Bundle();
                bun.putParcelable("ProductItem", productItem);
                // The product goes to the detail screen as a Parcelable under "ProductItem", the
                // same key the product search screen uses.
                lunchActivityNoFinish(GoodsDetailActivity.class, bun);
            }
        });
        // The first search runs only after all three adapters exist, because its response handler
        // writes into each of them.
        getSearchData(page, searchString);
    }

    /**
     * Chooses unlike or like from the item's current liked flag. Only a response whose code is
     * 100000 flips the flag, shifts likedCount by one and redraws that row; any other code, or a
     * missing code (optInt gives 0), leaves the item unchanged apart from the log line.
     */
    private void callLikeRequest(final int circlePosition, final CircleItem circleItem) {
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
                            ((BaseActivity) getActivity()).closeDialog();
                            // Starts as an empty string so the final log line still prints
                            // something when reading the body throws.
                            String result = "";
                            try {
                                result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (100000 == code) {
                                    circleItem.liked = false;
                                    // likedCount is kept as a string, so it is parsed, decremented
                                    // and turned back into text: "7" becomes "6".
                                    circleItem.likedCount = "" + (Integer.parseInt(circleItem.likedCount) - 1);
                                    // circlePosition was captured when the row was tapped, so only
                                    // that row is rebound.
                                    momentAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e1) {
                                Log.e(TAG, "IOException " + e1.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity) getActivity()).closeDialog();
                            // On failure the dialog is closed and the translated error message is
                            // shown as a toast; the item keeps its old like state.
                            String errorMsg = HttpErrorException.handErrorMessage(e);
                            showToast(" " + errorMsg);
                            Log.e(TAG, "likeMoments  error " + errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "likeMomentsComplted");
                        }

                    });
        } else {
            // Mirror of the unlike branch: on success liked becomes true and likedCount "7"
            // becomes "8".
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
                            ((BaseActivity) getActivity()).closeDialog();
                            String result = "";
                            try {
                                result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (100000 == code) {
                                    circleItem.liked = true;
                                    circleItem.likedCount = "" + (Integer.parseInt(circleItem.likedCount) + 1);
                                    momentAdapter.notifyItemChanged(circlePosition);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e1) {
                                Log.e(TAG, "IOException " + e1.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + result);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the combined search whenever the box holds text, so returning from a detail or
        // per-type screen refreshes all three lists with whatever the box currently holds,
        // confirmed or not.
        if (!TextUtils.isEmpty(searchEt.getText())){
            page =1;
            getSearchData(page, searchEt.getText().toString());
        }
    }

    /**
     * Builds the query map with pageSize "2", the search key and searchType "ALL", then parses the
     * single response into the three adapters on the main thread.
     */
    private void getSearchData(int page, String search) {
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "2");
        map.put("searchKey", search);
        map.put("searchType", "ALL");
        ApiManager.getInstance().getSearchData(map)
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
                    public void onNext(ResponseBody response) {
                        // The keyboard is hidden on every successful response, before the body is
                        // parsed.
                        KeyboardUtils.hideKeyboard(searchEt);
                        Log.i(TAG);
                        try {
                            String result = response.string();
                            Log.i(TAG, "获取搜索数据:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            if (100000 == jsonObject.optInt("code")) {
                                // A missing "data" object or list throws inside the try and is
                                // only logged. Because the lists are replaced in order, a missing
                                // orgList leaves the new moments in place while organizations and
                                // products keep their earlier contents.
                                List<CircleItem> momentList = (List<CircleItem>) DatasUtil.createCircleDatas(jsonObject.optJSONObject("data").optJSONArray("contentList"));
                                AllSearchDataActivity.this.momentAdapter.setNewData(momentList);
                                momentList.size();

                                // The JSON array is turned back into text so the generic JsonUtil
                                // parser can map it onto OrgInfoEntity.
                                String orgListData= jsonObject.optJSONObject("data").optJSONArray("orgList").toString();
                                List<OrgInfoEntity> orgList =JsonUtil.parseArray(orgListData,OrgInfoEntity.class);
                                orgInfoAdapter.setNewData(orgList);
                                String goodsListData= jsonObject.optJSONObject("data").optJSONArray("productList").toString();
                                List<ProductItem> goodsList =JsonUtil.parseArray(goodsListData,ProductItem.class);
                                goodsInfoAdapter.setNewData(goodsList);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or HTTP failures are only logged here, with no toast, and the
                        // lists keep what they showed before.
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMsg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * The three "more" links pass the current box text, not the last searched text, under
     * "searcgEt". Confirm rejects empty input with a toast and otherwise reruns the search from
     * the box text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_more_moment:
                Bundle bun = new Bundle();
                bun.putString("searcgEt", searchEt.getText().toString());
                lunchActivityNoFinish(MomentSearchActivity.class, bun);
                break;
            case R.id.text_more_org:
                bun = new Bundle();
                bun.putString("searcgEt", searchEt.getText().toString());
                lunchActivityNoFinish(OrgSearchActivity.class, bun);
                break;
            case R.id.text_more_goods:
                bun = new Bundle();
                bun.putString("searcgEt", searchEt.getText().toString());
                lunchActivityNoFinish(BussinessSearchActivity.class, bun);
                break;
            case R.id.text_ensure:
                if (TextUtils.isEmpty(searchEt.getText())) {
                    showToast("请输入搜索内容");
                    return;
                }
                page = 1;
                // Unlike the product screen, confirm does not update searchString; onResume also
                // reads the box directly, so the field matters only for the first request.
                getSearchData(page, searchEt.getText().toString());
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        // Supplies the layout that holds the three lists and the ids bound in initView.
        return R.layout.activity_all_search_data;
    }
}
