/*
 * Shows one company's details on a search screen. A confirmed keyword opens OrgListActivity, and
 * the company picked there comes back through onActivityResult, which fills the search box and
 * calls queryOrgInfo. That callback stores the parsed entity in orgDetailEntity, fills the header
 * views, and uses the entity id to start two more requests: one for shareholders and one for key
 * people, each feeding its own horizontal list. Once orgDetailEntity is set, tapping the company
 * or base-info area requests a page address and opens it in H5Activity. orgDetailEntity is the
 * shared state that enables this and supplies the id and name for the follow-up calls.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查企业详情页
 */

public class SearchOrgDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Header views bound once in initView; they only receive text after queryOrgInfo parses a
     * company.
     */
    private TextView titleTextView;
    private EditText searchEt;
    private TextView nameTv;
    private TextView updateTimeTv;
    private TextView statusTv;
    private TextView personNameTv;
    private TextView moneyTv;
    private TextView createTimeTV;
    private TextView contactTv;

    /**
     * Last company parsed by queryOrgInfo. It stays null until the first successful lookup, and
     * while it is null onClick ignores taps on the two info areas.
     */
    private OrgDetailEntity orgDetailEntity;


    private RecyclerView shareHolderRecyclerView;
    private RecyclerView keyPersonRecyclerView;

    private OrgShareHolderAdapter shareHolderAdapter;
    private OrgPersonAdapter personAdapter;
    /**
     * Request code that links the launch of OrgListActivity in onClick to the check in
     * onActivityResult; both places must use this same value.
     */
    private final int CHOOSE_SECURITY_ORG = 25;
    /**
     * Replaced as a whole by each shareholder response, not appended to.
     */
    private List<ShareholderEntity> shareholderEntityList = new ArrayList<>();
    List<KeyPersonEntity> keyPersonEntityList = new ArrayList<>();

    /**
     * Binds the title bar, search box and detail views, and registers this activity as the click
     * listener for back, search and both info areas. It then builds the two lists; no request is
     * made until a company comes back from the list screen.
     */
    @Override
    public void initView(Bundle savedInstanceState)
    {
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("查企业");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = (EditText) bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);


        nameTv = (TextView) bind(R.id.text_name);
        updateTimeTv = (TextView) bind(R.id.text_update_time);
        statusTv = (TextView) bind(R.id.text_status);
        personNameTv = (TextView) bind(R.id.text_person_name);
        moneyTv = (TextView) bind(R.id.text_momeny);
        createTimeTV = (TextView) bind(R.id.text_create_time);
        contactTv = (TextView) bind(R.id.text_contact_num);

        bind(R.id.layout_org).setOnClickListener(this);
        bind(R.id.layout_base_info).setOnClickListener(this);

        initRecycler();
    }

    /**
     * Both lists scroll horizontally and share one item layout. Each gets its own
     * LinearLayoutManager because a layout manager can be attached to only one RecyclerView.
     */
    private void initRecycler()
    {
        shareHolderRecyclerView = (RecyclerView) bind(R.id.recycler_share_holder);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareHolderRecyclerView.setLayoutManager(manager);
        shareHolderAdapter = new OrgShareHolderAdapter(R.layout.layout_org_person_item);
        shareHolderAdapter.bindToRecyclerView(shareHolderRecyclerView);

        keyPersonRecyclerView = (RecyclerView) bind(R.id.recycler_key_person);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        keyPersonRecyclerView.setLayoutManager(manager1);
        personAdapter = new OrgPersonAdapter(R.layout.layout_org_person_item);
        personAdapter.bindToRecyclerView(keyPersonRecyclerView);
    }


    /**
     * Looks a company up by name. A success flag, non-null data and a parsable entity are all
     * needed before anything is shown; every other outcome gives the same not-found toast.
     */
    private void queryOrgInfo(String companyName)
    {

        ApiManager.getInstance().queryOrgInfo(companyName, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONObject dataObj = (JSONObject) data.data;
                    if (dataObj == null) {
                        showToast("未查询到企业信息");
                        return;
                    }
                    // The detail object sits under companyAllVoModel inside data; its JSON text is
                    // parsed into OrgDetailEntity.
                    JSONObject object = dataObj.optJSONObject("companyAllVoModel");

                    orgDetailEntity = JsonUtil.parseObject(object.toString(), OrgDetailEntity.class);
                    // Only a parsed entity fills the header and starts the shareholder and
                    // key-person requests with its id. Those two requests run independently, may
                    // answer in either order, and each updates only its own list.
                    if (orgDetailEntity != null) {
                        // The name goes through Html.fromHtml, so markup inside the returned name
                        // is rendered rather than shown as raw tags.
                        nameTv.setText(Html.fromHtml(orgDetailEntity.companyName));
                        updateTimeTv.setText("更新时间：" + orgDetailEntity.updateDate);
                        statusTv.setText(orgDetailEntity.regStatus);
                        personNameTv.setText(orgDetailEntity.legalPersonName);
                        moneyTv.setText(orgDetailEntity.regCapital);
                        createTimeTV.setText(orgDetailEntity.fromTime);
                        contactTv.setText(orgDetailEntity.contactPhone);
                        //获取股东信息
                        getOrgShareholderInfo(orgDetailEntity.id);
                        //获取主要机构人员
                        getOrgKeyPersoInfo(orgDetailEntity.id);
                    } else {
                        showToast("未查询到企业信息");
                    }
                } else {
                    showToast("未查询到企业信息");
                }

            }
        });
    }

    /**
     * 获取股东信息
     */

    private void getOrgShareholderInfo(String orgId)
    {

        // Reads the shareholder rows from data.list. setNewData replaces the adapter contents, so
        // rows from a previously viewed company do not remain.
        ApiManager.getInstance().getOrgShareholderInfo(orgId, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONObject dataObj = (JSONObject) data.data;
                    if (dataObj == null) {
                        showToast("未查询到企业信息");
                        return;
                    }
                    JSONArray array = dataObj.optJSONArray("list");
                    shareholderEntityList = JsonUtil.parseArray(array.toString(), ShareholderEntity.class);
                    shareHolderAdapter.setNewData(shareholderEntityList);
                } else {
                    showToast("未查询到企业信息");
                }

            }
        });
    }

    /**
     * 获取主要对外人员信息
     */

    private void getOrgKeyPersoInfo(String orgId)
    {

        // Same flow as the shareholder request, reading data.list into KeyPersonEntity rows for
        // the key-person list.
        ApiManager.getInstance().getOrgKeyPersoInfo(orgId, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    JSONObject dataObj = (JSONObject) data.data;
                    if (dataObj == null) {
                        showToast("未查询到企业信息");
                        return;
                    }
                    JSONArray array = dataObj.optJSONArray("list");
                    keyPersonEntityList = JsonUtil.parseArray(array.toString(), KeyPersonEntity.class);
                    personAdapter.setNewData(keyPersonEntityList);
                } else {
                    showToast("未查询到企业信息");
                }

            }
        });
    }

    /**
     * Handles three actions: back closes the screen, the info areas open the web page for the
     * current company, and ensure starts a keyword search on the list screen.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_back:
                finish();
                break;
            case R.id.layout_org:
            case R.id.layout_base_info:
                /**
                 * 查看企业基本信息
                 */
                if (orgDetailEntity != null)
                {
                    // The loading dialog opened here is closed in onNext or onError of
                    // queryOrgInfoPageView.
                    showDialog("加载中");
                    queryOrgInfoPageView(orgDetailEntity.companyName);
                }
                break;
            case R.id.text_ensure:
                /**
                 * 查询列表
                 */
                if (TextUtils.isEmpty(searchEt.getText()))
                {
                    showToast("请先输入关键字");
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("searchEt", searchEt.getText().toString());
                // The keyword is passed under the key searchEt. The picked company returns to
                // onActivityResult tagged with CHOOSE_SECURITY_ORG.
                lunchActivityForResult(OrgListActivity.class, CHOOSE_SECURITY_ORG, bundle);

                break;
        }
    }


    /**
     * Runs the request on the IO scheduler and handles the result on the main thread. It is bound
     * to the activity lifecycle and registered through addDisposable. throttleFirst keeps only the
     * first emission in any two-second window.
     */
    private void queryOrgInfoPageView(String companyName)
    {
        ApiManager.getInstance().queryOrgInfoPageView(companyName)
                .subscribeOn(Schedulers.io())//在IO线程中，进行网络请求
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//回到主线程中，处理请求结果
                .subscribe(new Observer<ResponseBody>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody value)
                    {
                        // Closing the dialog first removes it on every onNext path, including a
                        // failure code or a parse exception.
                        closeDialog();
                        try
                        {
                            String response = value.string();
                            Log.i(TAG, "名片信息:" + response);
                            JSONObject rep = new JSONObject(response);
                            // Only code 100000 counts as success. The data field is then read as a
                            // string and opened in H5Activity with a fixed title. Any other code
                            // or any exception leaves the screen as it was.
                            if (100000 == rep.optInt("code"))
                            {
                                String website = rep.optString("data");
                                Bundle bundle = new Bundle();
                                bundle.putString("website", website);
                                bundle.putString("title", "公司基本信息");
                                lunchActivityNoFinish(H5Activity.class, bundle);
                            }

                        } catch (Exception e)
                        {
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        closeDialog();
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for this request code is handled. The chosen company arrives as a
        // Serializable extra named OrgInfoEntity.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_SECURITY_ORG)
        {
            OrgInfoEntity orgInfoEntity = (OrgInfoEntity) data.getSerializableExtra("OrgInfoEntity");
            //查询具体详情
            searchEt.setText(orgInfoEntity.companyName);
            // The picked name was written back into the search box first, so the box matches the
            // company being loaded.
            queryOrgInfo(orgInfoEntity.companyName);
        }
    }

    @Override
    public int getRootLayoutId()
    {
        return R.layout.activity_search_org_detail;
    }


    /**
     * Item views for shareholders. Only the name is filled, and the position view of the shared
     * item layout is hidden.
     */
    class OrgShareHolderAdapter extends BaseQuickAdapter<ShareholderEntity, BaseViewHolder>
    {

        public OrgShareHolderAdapter(int layoutResId, @Nullable List<ShareholderEntity> data)
        {
            super(layoutResId, data);
        }

        public OrgShareHolderAdapter(@Nullable List<ShareholderEntity> data)
        {
            super(data);
        }

        public OrgShareHolderAdapter(int layoutResId)
        {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareholderEntity item)
        {
            TextView nameTv = helper.getView(R.id.text_name);
            TextView posTv = helper.getView(R.id.text_pos);
            nameTv.setText(item.shareholdeName);
            posTv.setVisibility(View.GONE);
        }
    }

    /**
     * Item views for key people, filled with staffName as the name and staffTypeName as the
     * position.
     */
    class OrgPersonAdapter extends BaseQuickAdapter<KeyPersonEntity, BaseViewHolder>
    {

        public OrgPersonAdapter(int layoutResId, @Nullable List<KeyPersonEntity> data)
        {
            super(layoutResId, data);
        }

        public OrgPersonAdapter(@Nullable List<KeyPersonEntity> data)
        {
            super(data);
        }

        public OrgPersonAdapter(int layoutResId)
        {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, KeyPersonEntity item)
        {
            TextView nameTv = helper.getView(R.id.text_name);
            TextView posTv = helper.getView(R.id.text_pos);
            nameTv.setText(item.staffName);
            posTv.setText(item.staffTypeName);
        }
    }
}
