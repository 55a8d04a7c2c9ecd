/*
 * Screen for picking a company. Each edit to the search box sends the non-empty text to the
 * server, and a successful reply replaces the result list, with the typed text shown in red inside
 * each name. A new search disposes the previous one through searchDisposable, so only the latest
 * reply reaches the list. The screen finishes with RESULT_OK in two ways: a tapped row returns
 * that CompanyItem under "companyItem", and the title-bar confirm button returns the raw typed
 * text under "companyName". The back button finishes without setting a result.
 */
package com.lorbeno.uluc.enterprise.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanySearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private TextView rightTv;
    private TextView cancelTextView;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by each successful search and handed to the adapter, so row positions
     * from item clicks index straight into it.
     */
    private List<CompanyItem> CompanyList = new ArrayList<>();
    private ComapanyAdapter comapanyAdapter = new ComapanyAdapter(R.layout.layout_company_item);
    private EditText searchEditView;
    private Disposable searchDisposable;

    @Override
    public void initView(Bundle savedInstanceState) {

        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("搜索单位");

        rightTv = (TextView) bind(R.id.titleRight);
        rightTv.setText("确定");
        rightTv.setOnClickListener(this);


        cancelTextView = (TextView) bind(com.holdingfuture.flutterapp.R.id.text_cancel);
        cancelTextView.setOnClickListener(this);

        recyclerView = (RecyclerView) bind(R.id.recycler_company);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        comapanyAdapter.bindToRecyclerView(recyclerView);
        comapanyAdapter.setEmptyView(R.layout.view_empty);


        comapanyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The CompanyItem travels as a Parcelable extra, and the caller reads it back
                // under this key.
                intent.putExtra("companyItem", CompanyList.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        searchEditView = (EditText) bind(R.id.edit_search);


        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {


                // Empty text, including the clear done by the cancel button, sends no request, so
                // the previous results stay on screen.
                if (TextUtils.isEmpty(searchEditView.getText().toString())) {
                    return;
                }


                // Fires on every edit, so typing a word sends one request per character, each
                // cancelling the one before it.
                searchCompanyFromServer(searchEditView.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

        });
    }

    private void searchCompanyFromServer(String companyName) {


        // Disposing the earlier subscription keeps its reply from arriving later and overwriting
        // the results of this newer search.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        showDialog("加载中");
        // The request runs on an io thread, is tied to the activity lifecycle, and delivers on the
        // main thread, where views can be updated.
        ApiManager.getInstance().searchCompany(companyName)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the next search can dispose this one; addDisposable also hands
                        // it to the base activity.
                        searchDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {

                        // Closed before parsing, so the dialog goes away even if the body is
                        // malformed.
                        closeDialog();
                        String json = "";
                        Log.i(TAG);
                        try {
                            // ResponseBody.string reads and consumes the body, so it can be read
                            // only once.
                            json = value.string();
                            JSONObject jsonObject = new JSONObject(json);
                            // Only a code of 100000 updates the list; any other code leaves the
                            // current results as they are.
                            if (100000 == jsonObject.optInt("code")) {

                                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                                // A reply without data or list throws here, lands in the catch
                                // below, and leaves the list unchanged.
                                JSONArray list = jsonObject2.optJSONArray("list");
                                List<CompanyItem> parsed = JsonUtil.parseArray(list.toString(), CompanyItem.class);
                                CompanyList.clear();
                                // The adapter gets the new list object, so CompanyList and the
                                // rows on screen stay the same list.
                                CompanyList = parsed;
                                comapanyAdapter.setNewData(CompanyList);

                            }
                        } catch (Exception e) {
                            Log.e(TAG, "parse company list failed: " + e);
                        }


                        Log.i(TAG, "create card result:" + json);


                    }

                    @Override
                    public void onError(Throwable e) {

                        // The error is only logged. The user sees the dialog close while the old
                        // results remain.
                        closeDialog();

                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "获取单位信息成功");
                    }

                });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back) {

            finish();

        } else if (id == R.id.titleRight) {

            // Confirm needs some text. It returns the typed name itself, not a chosen CompanyItem,
            // under a key different from a tapped row's.
            if (TextUtils.isEmpty(searchEditView.getText())) {
                showToast("未输入公司名");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("companyName", searchEditView.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (id == com.holdingfuture.flutterapp.R.id.text_cancel) {

            if (TextUtils.isEmpty(searchEditView.getText())) {
                return;
            }

            // Clearing fires afterTextChanged with empty text, which sends no search.
            searchEditView.setText("");
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_company_search;
    }

    /**
     * Inner class, so on every bind it reads the activity's searchEditView to know what to
     * highlight.
     */
    class ComapanyAdapter extends BaseQuickAdapter<CompanyItem, BaseViewHolder> {

        public ComapanyAdapter(int layoutResId, @Nullable List<CompanyItem> data) {
            super(layoutResId, data);
        }

        public ComapanyAdapter(@Nullable List<CompanyItem> data) {
            super(data);
        }

        public ComapanyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, CompanyItem item) {

            ImageView avatarImg = helper.getView(R.id.image_company);
            TextView name = helper.getView(R.id.text_company_name);

            // Prefix and suffix of 0 color exactly the matched characters.
            name.setText(highlight(CompanySearchActivity.this, item.organizationName, searchEditView.getText().toString(), "#EA2D2D", 0, 0));


            // Rows whose logo cannot be loaded show the avatar_1 image.
            Glide.with(CompanySearchActivity.this).load(item.logoPath).error(R.mipmap.avatar_1).into(avatarImg);

        }

        /**
         * 根据关键字给一段文本中匹配关键字的文本增加颜色
         *
         * @param context
         * @param text                     带匹配的文本
         * @param except                   关键字
         * @param colorStr                 高亮颜色
         * @param prefix                   向前增长
         * @param suffix                   向后增长
         * @return
         */
        public SpannableString highlight(Context context, String text, String except,
                                         String colorStr, int prefix, int suffix) {
            SpannableString sp = new SpannableString(text);
            // An empty keyword returns the text with no color.
            if (TextUtils.isEmpty(except)) {
                return sp;
            }
            // the keyword is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(except));
            Matcher m = p.matcher(text);
            // Every occurrence gets its own span: text "ABCAB" with keyword "AB" colors 0–2 and
            // 3–5.
            while (m.find()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorStr));
                // prefix and suffix widen each span. start - prefix must stay at or above 0 and
                // end + suffix within the text length, or setSpan throws.
                sp.setSpan(colorSpan, m.start() - prefix, m.end() + suffix, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return sp;
        }
    }
}
