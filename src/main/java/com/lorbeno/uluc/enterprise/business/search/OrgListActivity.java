/*
 * Searches for companies by keyword and shows the matches as a paged list, with the keyword
 * highlighted in each name. A search can start from a keyword in the launching intent, from the
 * confirm button or from pull-to-refresh, and each of these requests page 1. Pull-up loading adds
 * one to the shared page field and appends the results. Every page is merged into dataList, which
 * the adapter displays, and load-more is switched off once a page returns fewer than 20 entries.
 * Tapping an entry first queries that company through ApiManager; on a success code it opens an
 * H5Activity whose address carries the token, the encoded company name and the id.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgListActivity extends BaseActivity implements View.OnClickListener {

   private RecyclerView recyclerView;
   private OrgAdapter mAdapter;
   private String name;
   private EditText searchEt;
   private TextView titleTextView;
   /**
    * Page number of the latest request; new searches reset it to 1 and load-more adds one before
    * requesting.
    */
   private int page = 1;
   /**
    * Base address of the company-info web page, chosen by ApiManager.IsStage(); it carries the
    * login token read once, when the activity is constructed.
    */
   private String orgUrl = !ApiManager.IsStage() ?
           "https://portal.example/org_query/#/home?token=" + SPUtil.getToken()
      :"https://testportal.example/org_query/#/home?token=" + SPUtil.getToken();
   private SmartRefreshLayout refreshLayout;
   /**
    * Results from all pages so far. Page 1 replaces its contents and later pages append, and the
    * adapter is given this same list, so notifyDataSetChanged is enough after an append.
    */
   List<OrgInfoEntity> dataList = new ArrayList<>();

   @Override
   public void initView(Bundle savedInstanceState) {
      // Optional keyword from the intent; when it is non-empty, initRecycler copies it into the
      // search box and runs the first search.
      name = getIntent().getStringExtra("searchEt");
      bind(R.id.left_back).setOnClickListener(this);
      titleTextView = (TextView) bind(R.id.titleCenter);
      titleTextView.setText("查企业");
      bind(R.id.titleRight).setVisibility(View.GONE);
      searchEt = (EditText)bind(R.id.edit_search);
      bind(R.id.text_ensure).setOnClickListener(this);
      // initRefresh must run before initRecycler, because initRecycler may start a search whose
      // callback calls refreshLayout.finishRefresh.
      initRefresh();
      initRecycler();
   }

   private void initRefresh() {
      refreshLayout = (SmartRefreshLayout) bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
      refreshLayout.setOnRefreshListener(new OnRefreshListener() {
         @Override
         public void onRefresh(RefreshLayout refreshLayout) {
            if (TextUtils.isEmpty(searchEt.getText())) return;
            // A fresh search re-enables load-more, which an earlier short last page may have
            // switched off.
            refreshLayout.setEnableLoadMore(true);
            page = 1;
            securityOrgSearch(searchEt.getText().toString(), page);
         }
      });
      refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
         @Override
         public void onLoadMore(RefreshLayout refreshLayout) {                 //上拉加载更多
            if (TextUtils.isEmpty(searchEt.getText())) return;
            // The page is advanced before the request, so the callback receives a page above 1 and
            // appends instead of replacing.
            page += 1;
            securityOrgSearch(searchEt.getText().toString(), page);
         }
      });
   }

   private void initRecycler() {
      recyclerView = (RecyclerView) bind(R.id.recycler);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      mAdapter = new OrgAdapter(R.layout.layout_company_item);
      mAdapter.bindToRecyclerView(recyclerView);
      // The adapter shows this view while its data is empty, including before the first search.
      mAdapter.setEmptyView(R.layout.view_empty);
      mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped entry's name and id go to queryOrgInfoPageView, which opens the detail
            // page only after the server answers with the success code.
            queryOrgInfoPageView(mAdapter.getItem(position).companyName, mAdapter.getItem(position).id);
         }
      });
      if (!TextUtils.isEmpty(name)) {
         searchEt.setText(name);
         securityOrgSearch(name, page);
      }

   }

   private void queryOrgInfoPageView(String companyName, String id) {
      // The request runs on the io scheduler and is tied to the activity lifecycle through
      // bindToLifecycle; it is observed on the main thread because onNext closes the dialog and
      // starts an activity.
      ApiManager.getInstance().queryOrgInfoPageView(companyName)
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
                    closeDialog();
                    try {
                       String result = response.string();
                       Log.i(TAG,"公司信息:"+result);
                       JSONObject jsonObject = new JSONObject(result);
                       // Only code 100000 opens the detail page; any other code leaves the user on
                       // the list with nothing shown.
                       if (100000 == jsonObject.optInt("code")) {
                          jsonObject.optString("data");
                          Bundle bundle = new Bundle();
                          // The company name is URL-encoded as UTF-8 so that spaces and Chinese
                          // characters survive as a query parameter, and the current time in
                          // milliseconds is appended as the time parameter.
                          String website0 = orgUrl + "&orgFullName=" + URLEncoder.encode(companyName, "UTF-8") + "&companyId=" + id
                             + "&time=" + System.currentTimeMillis();
                          bundle.putString("website",website0);
                          bundle.putString("title","公司基本信息");
                          lunchActivityNoFinish(H5Activity.class,bundle);
                       };
                    } catch (Exception ex) {
                       // Failures in reading the body, parsing the JSON or encoding the name all
                       // end here and are only logged.
                       Log.i(TAG,"公司信息解析失败:"+ex);
                    }
                 }

                 @Override
                 public void onError(Throwable e) {
                    closeDialog();
                 }

                 @Override
                 public void onComplete() {
                 }
              });
   }

   /**
    * Requests one page of companies matching keyword and merges it into dataList in the callback;
    * page 1 replaces earlier results and any other page is appended.
    */
   private void securityOrgSearch(String keyword, int page) {
      ApiManager.getInstance().securityOrgSearch(keyword, keyword.length(), page, this, new ApiManager.RequestCallbackListenser() {
         @Override
         public void callback(ResponseData responseData) {
            // Both finish calls run on every response, so whichever indicator started this request
            // stops. The keyboard is hidden so the results can be seen.
            KeyboardUtils.hideKeyboard(searchEt);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (responseData.success) {
               JSONObject jsonObject = (JSONObject) responseData.data;
               // A successful response with no data object is reported as no companies found, and
               // the list keeps its earlier contents.
               if (jsonObject == null) {
                  showToast("未查询到企业信息");
                  refreshLayout.setEnableLoadMore(true);
                  return;
               }
               JSONArray jsonArray = jsonObject.optJSONArray("list");
               List<OrgInfoEntity> list = JsonUtil.parseArray(jsonArray.toString(), OrgInfoEntity.class);
               // Example: a keyword with 35 matches returns 20 rows on page 1, which replace the
               // old list. Load-more then asks for page 2, and its 15 rows are appended; because
               // 15 < 20, load-more is switched off.
               if (page == 1) {
                  dataList.clear();
                  dataList.addAll(list);
                  mAdapter.setNewData(dataList);
               } else {
                  dataList.addAll(list);
                  mAdapter.notifyDataSetChanged();
               }
               // Fewer than 20 rows is treated as the last page, so a page size of 20 is assumed.
               if (list.size() < 20) {
                  refreshLayout.setEnableLoadMore(false);
               }
            }
         }
      });
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.left_back:
            finish();
            break;
         case R.id.text_ensure:
            if (TextUtils.isEmpty(searchEt.getText())) {
               showToast("请先输入关键字");
               return;
            }
            // The confirm button restarts the search at page 1 and re-enables load-more, as
            // pull-to-refresh does, but it shows a toast when the box is empty.
            page = 1;
            refreshLayout.setEnableLoadMore(true);
            securityOrgSearch(searchEt.getText().toString(), page);
            break;
      }
   }

   @Override
   public int getRootLayoutId() {
      return R.layout.activity_org_list;
   }

   /**
    * Shows each company name with every occurrence of the current search-box text in red, and
    * always hides the company image. The text is read when a row is bound, so rows bound after the
    * box is edited use the new text.
    */
   class OrgAdapter extends BaseQuickAdapter<OrgInfoEntity, BaseViewHolder> {

      public OrgAdapter(int layoutResId, List<OrgInfoEntity> data) {
         super(layoutResId, data);
      }

      public OrgAdapter(List<OrgInfoEntity> data) {
         super(data);
      }

      public OrgAdapter(int layoutResId) {
         super(layoutResId);
      }

      @Override
      protected void convert(BaseViewHolder helper, OrgInfoEntity item) {
         ImageView companyImg = (ImageView) helper.getView(R.id.image_company);
         TextView nameText = (TextView) helper.getView(R.id.text_company_name);
         companyImg.setVisibility(View.GONE);
         SpannableString spannableString = highlight(OrgListActivity.this,item.companyName,
                 searchEt.getText().toString(), "#EA2D2D", 0, 0);
         nameText.setText(spannableString);
      }

      /**
       * Colours every literal occurrence of target in text, widened by aheadOfLine characters
       * before and backOfLine after. With both at 0, text "ABCBC" and target "BC" get spans 1–3
       * and 3–5.
       */
      public SpannableString highlight(Context context, String text, String target, String color,
                                                 int aheadOfLine, int backOfLine) {

         SpannableString spannableString = new SpannableString(text);
         // Without this check an empty pattern would match with zero width at every index.
         if (TextUtils.isEmpty(target)) {
            return spannableString;
         }

         // the keyword is matched literally, not as a regular expression
         Pattern pattern = Pattern.compile(Pattern.quote(target));
         Matcher matcher = pattern.matcher(text);
         while (matcher.find()) {
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor(color)),
                    matcher.start() - aheadOfLine,
                    matcher.end() + backOfLine,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

         }
         return spannableString;
      }
   }

}
