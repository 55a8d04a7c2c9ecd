/*
 * Shows a list of organization invitations taken from system messages, and opens a detail screen
 * for a tapped entry. initView sets up the title bar, the RecyclerView and its adapter, then
 * starts two independent requests. getOrgInvites loads the list into datList and the adapter.
 * setMsgReaded calls hasReadMsg, and its reply is only logged. Tapping a row passes that row's
 * item to InvitedOrgInfoActivity under the key "invitedOrg" with request code ACTION. When that
 * screen returns RESULT_OK, onActivityResult reloads the list.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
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

public class InviteCompanyActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView invitedRecyclerView;
    private InvitedCompanyAdapter mAdapter;
    /**
     * Holds the rows on screen. getOrgInvites replaces it with the parsed list and gives that same
     * list to the adapter, so a click position picks the item the adapter drew. It stays empty
     * until the first successful load.
     */
    private List<InvitedCompanyItem> datList = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        bind(R.id.titleRight).setVisibility(View.GONE);
        TextView textView = bind(R.id.titleCenter);
        textView.setText("系统消息列表");

        invitedRecyclerView = bind(R.id.recycler_invited);
        invitedRecyclerView.setLayoutManager(new LinearLayoutManager(InviteCompanyActivity.this));
        mAdapter = new InvitedCompanyAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(invitedRecyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Bundle bundle = new Bundle();
                // The item goes into the Bundle as Serializable, which is why InvitedCompanyItem
                // and its nested ExtObjEntity implement Serializable. The detail screen reads it
                // back with the same key.
                bundle.putSerializable("invitedOrg",datList.get(position));
                lunchActivityForResult(InvitedOrgInfoActivity.class,ACTION,bundle);
            }
        });

        // These two calls are not chained, so neither request waits for the other's result.
        getOrgInvites();
        setMsgReaded();
    }

    /**
     * Asks only for the first page with a page size of 100, so entries past the first page are
     * never fetched. A reply replaces the whole list rather than adding to it.
     */
    private void getOrgInvites(){
        Map<String,Integer> params = new HashMap<>();
        params.put("pageNum",1);
        params.put("pagesize",100);
        // throttleFirst(2, SECONDS) passes the first emission and drops any further emission from
        // this subscription during the next two seconds.
        ApiManager.getInstance().getSystemInfo(params)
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
                            result = responseBody.string();
                            JSONObject orgApplyListObj = new JSONObject(result);
                            int code = orgApplyListObj.optInt("code");
                            // Only a body whose code field equals 100000 updates the list. Any
                            // other code, or a parse failure caught below, leaves the previous
                            // rows on screen and only logs the raw body.
                            if (100000 == code) {
                                //返回的list
                                datList.clear();
                                JSONObject data = orgApplyListObj.optJSONObject("data");
                                JSONArray jsonArray = data.optJSONArray("list");
                                datList = JsonUtil.parseArray(jsonArray.toString(),InvitedCompanyItem.class);
                                mAdapter.setNewData(datList);
                            }
                        } catch (Exception e) { }
                        Log.i(TAG, "get org apply result:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or HTTP failures are turned into a message and logged. The list
                        // is left as it was and nothing is retried.
                        String result = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,result);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG,"获取单位申请列表成功");
                    }
                });

    }



    private void setMsgReaded(){
        ApiManager.getInstance().hasReadMsg().subscribeOn(Schedulers.io())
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
                            result = responseBody.string();
                            JSONObject applyObj = new JSONObject(result);
                            int code = applyObj.optInt("code");

                        } catch (Exception e) { }
                        Log.i(TAG, "标记为已读:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String result = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,result);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Request code for the detail screen. onActivityResult compares against this same value.
     */
    private final int ACTION = 0x2009;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets RESULT_OK only after both of its requests succeed. A back press
        // or a failed join returns here without a reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION) {
                getOrgInvites();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.left_back:
                finish();
                break;
                default:
                    break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_invite_company;
    }

    class InvitedCompanyAdapter extends BaseQuickAdapter<InvitedCompanyItem, BaseViewHolder>{

        public InvitedCompanyAdapter(int layoutResId, List<InvitedCompanyItem> data) {
            super(layoutResId, data);
        }

        public InvitedCompanyAdapter(List<InvitedCompanyItem> data) {
            super(data);
        }

        public InvitedCompanyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, InvitedCompanyItem item) {
            ImageView imageView = helper.getView(R.id.image_company);
            TextView orgName = helper.getView(R.id.text_company_name);
            TextView tvFlag = helper.getView(R.id.text_extra);

            tvFlag.setVisibility(View.VISIBLE);

            // An empty or null action gets one label and any non-empty action gets the other. The
            // detail screen uses the same test to disable its accept button.
            if(TextUtils.isEmpty(item.action))
                tvFlag.setText("详情");
            else
                tvFlag.setText("已加入");

            orgName.setText(item.title);

            // The logo comes from the nested extObj, and the fallback organization image is shown
            // if loading fails.
            Glide.with(InviteCompanyActivity.this).load(item.extObj.logoPath).error(R.mipmap.orgnanization_1).into(imageView);
        }
    }

}
