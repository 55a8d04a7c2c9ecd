/*
 * Shows the user's organizations in a list and returns the tapped one to the activity that started
 * this screen. initView sets up the title bar and calls initRecycler, which wires the adapter and
 * then starts getUserOrg. The request runs on an IO thread, and its JSON reply is parsed on the
 * main thread into CompanyList, which is then handed to the adapter. The adapter and the click
 * handler share CompanyList, so a tapped position indexes the same list the rows were drawn from.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.lorbeno.uluc.enterprise.home.CompanyItem;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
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

public class UserOrgActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView titleCenter;
    /**
     * Rows currently shown. The list is replaced as a whole on each successful load, and the click
     * handler reads it by position.
     */
    private List<CompanyItem> CompanyList = new ArrayList<>();
    /**
     * Built when the field is initialised, using the row layout. It holds no data until getUserOrg
     * succeeds.
     */
    private ComapanyAdapter comapanyAdapter = new ComapanyAdapter(R.layout.layout_company_item);

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("公司列表");
        // The right-hand title slot is hidden because this screen has no right-hand action.
        bind(R.id.titleRight).setVisibility(View.GONE);
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound before setEmptyView because the layout-id overload inflates the
        // empty view against the bound RecyclerView.
        comapanyAdapter.bindToRecyclerView(recyclerView);
        // The empty layout shows whenever the adapter holds no rows. That covers the time before
        // the reply arrives and any load that fails or does not succeed.
        comapanyAdapter.setEmptyView(R.layout.view_empty);
        comapanyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // CompanyItem must be Parcelable or this cast throws. The caller reads the item
                // under the "companyItem" key.
                intent.putExtra("companyItem", (Parcelable) CompanyList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The load starts only after the adapter is bound, so the reply always has an adapter to
        // fill.
        getUserOrg();
    }


    private void getUserOrg() {
        // The call runs on the IO scheduler and is tied to the activity lifecycle. Any emission
        // within 2 seconds of one already passed is dropped. Results are delivered on the main
        // thread, so the adapter can be touched directly.
        ApiManager.getInstance().getUserOrgs()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handed to the base activity so that it can dispose of the subscription.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBytes) {
                        Log.i(TAG);
                        String entity = "";
                        try {
                            // string() reads the whole body into memory, and a body can be
                            // consumed only once.
                            entity = responseBytes.string();
                            JSONObject jsonObject = new JSONObject(entity);
                            // Only code 100000 counts as success. Any other code leaves the
                            // current list as it is.
                            if (100000 == jsonObject.optInt("code")) {
                                CompanyList.clear();
                                // If "data" or "list" is missing, the opt call returns null and
                                // the next call throws. The catch below logs that, and the adapter
                                // is not updated.
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
                                CompanyList = JsonUtil.parseArray(jsonArray.toString(), CompanyItem.class);
                                // The adapter gets the very list the click handler indexes, so
                                // positions line up.
                                comapanyAdapter.setNewData(CompanyList);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "parse user orgs failed: " + e);
                        }
                        Log.i(TAG, "create card result:" + entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP failures are turned into a message and only logged, so
                        // the screen keeps its current rows.
                        String info = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, info);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "获取单位信息成功");
                    }
                });

    }

    /**
     * Binds one CompanyItem per row. The three constructors pass straight through to
     * BaseQuickAdapter, and this activity uses the layout-only one.
     */
    class ComapanyAdapter extends BaseQuickAdapter<CompanyItem, BaseViewHolder> {

        public ComapanyAdapter(int layoutResId, List<CompanyItem> data) {
            super(layoutResId, data);
        }

        public ComapanyAdapter(List<CompanyItem> data) {
            super(data);
        }

        public ComapanyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, CompanyItem item) {
            ImageView logo = helper.getView(R.id.image_company);
            TextView title = helper.getView(R.id.text_company_name);
            title.setText(item.organizationName);

            // Glide ties the load to this activity's lifecycle. It shows avatar_1 if the logo path
            // fails to load.
            Glide.with(UserOrgActivity.this)
                    .load(item.logoPath)
                    .error(R.mipmap.avatar_1)
                    .into(logo);

        }

        /**
         * Returns text with every match of word coloured highlightColor, and each span widened by
         * leftGap characters before and rightGap after. For example, text "abcdef", word "cd" and
         * gaps 1 and 1 colour indices 1 to 5, which is "bcde".
         */
        public SpannableString highlight(Context context, String text, String word, String highLightColor, int leftGap, int rightGap) {
            SpannableString spannableString = new SpannableString(text);
            // word is compiled as a regular expression, so characters such as "." or "(" act as
            // pattern syntax.
            Pattern pattern = Pattern.compile(word);
            Matcher matcher = pattern.matcher(text);
            // Color.parseColor expects forms such as "#FF0000" and throws IllegalArgumentException
            // on a string it cannot parse.
            while (matcher.find()) {
                //SPAN_INCLUSIVE_EXCLUSIVE 为包前不包后
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(highLightColor)), matcher.start() - leftGap, matcher.end() + rightGap, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_user_org;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; other views fall through with no action.
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            default:
                break;
        }
    }
}
