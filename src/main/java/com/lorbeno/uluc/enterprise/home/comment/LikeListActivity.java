/*
 * Lists the users who liked one moments post. initView reads a CircleItem from the "circleItem"
 * extra, sets the title and calls initRecycler, which binds LikeListAdapter and immediately calls
 * getLikeList. That method requests all likes for the post in one call. When the response code
 * equals 100000, it replaces the adapter's rows with the parsed data.list array; failures and
 * other codes are only logged. LikeListAdapter draws each LikedUserEntity as an avatar and a green
 * name.
 */
package com.lorbeno.uluc.enterprise.home.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞列表
 */
public class LikeListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenter;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by each successful load; there is no paging or appending.
     */
    private List<LikedUserEntity> dataList = new ArrayList<>();
    private LikeListAdapter mAdapter;
    private CircleItem circleItem;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The extra must hold a CircleItem, because getLikeList reads its id without a null check.
        circleItem = (CircleItem) getIntent().getSerializableExtra("circleItem");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("点赞列表");
        bind(R.id.titleRight).setVisibility(View.GONE);
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LikeListAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty view stays visible until a load brings back at least one user.
        mAdapter.setEmptyView(R.layout.view_empty);
        getLikeList();
    }

    //获取点赞人列表
    private void getLikeList() {
        Map<String, String> maps = new HashMap<>();
        // A very large page size fetches every like in one request, so this screen never asks for
        // a second page.
        maps.put("pageSize", "100000");
        maps.put("wallId", circleItem.getId());
        ApiManager.getInstance().getLikeList(maps)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, error);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String result = responseBody.string();
                            Log.i(TAG, "点赞人列表:" + result);
                            JSONObject object = new JSONObject(result);
                            if (100000 == object.optInt("code")) {
                                List<LikedUserEntity> list = new ArrayList<>();
                                // If data or list is missing, the null access throws inside the
                                // try and is only logged, leaving the rows as they were.
                                JSONObject data = object.optJSONObject("data");
                                JSONArray users = data.optJSONArray("list");
                                list = JsonUtil.parseArray(users.toString(), LikedUserEntity.class);
                                dataList = list;
                                // setNewData swaps in the whole parsed list and refreshes the
                                // rows.
                                mAdapter.setNewData(dataList);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_like_list;
    }

    /**
     * Binds each liked user into the company-item row layout; only the layout-only constructor is
     * used in this activity.
     */
    class LikeListAdapter extends BaseQuickAdapter<LikedUserEntity, BaseViewHolder> {

        public LikeListAdapter(int layoutResId, List<LikedUserEntity> data) {
            super(layoutResId, data);
        }

        public LikeListAdapter(List<LikedUserEntity> data) {
            super(data);
        }

        public LikeListAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, LikedUserEntity item) {
            ImageView avatar = helper.getView(R.id.image_company);
            TextView name = helper.getView(R.id.text_company_name);
            // default_head is passed as the placeholder image for the avatar load.
            ImageUtils.loadThumbnail(LikeListActivity.this, avatar, item.avatar, R.mipmap.default_head);
            name.setText(item.userName);
            // The name color is set to the same fixed green on every bind.
            name.setTextColor(Color.parseColor("#09C389"));
        }
    }
}
