/*
 * Lets the user pick a search category from two tabs, type a keyword or tap a suggested one, and
 * open the matching results screen. Both tab pages are FragmentEmpty, so switching tabs only
 * records the position in selectPos. The confirm button reads that position to choose
 * BussinessSearchActivity or SupplierListActivity and passes the text under the key searcgEt.
 * Suggested keywords come from getSearchKey into a three-column grid, and each tap on the reload
 * text asks for the next batch.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.findfriend.HotWordAdapter;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.search.BussinessSearchActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBussinessActivity extends BaseActivity implements View.OnClickListener {
   private SlidingTabLayout tableLayout;
   private ViewPager viewPager;
   private MyPagerAdapter mAdapter;
   private ArrayList<Fragment> mFragments = new ArrayList<>();
   /**
    * Tab titles by position; getPageTitle indexes this array, so it needs one entry for each
    * fragment in mFragments.
    */
   private final String[] mTitles = {"产品", "供应商"};
   private RecyclerView recyclerView;
   private HotWordAdapter wordAdapter;
   private EditText searchEt;
   private TextView titleTextView;
   /**
    * Selected tab: 0 for products, 1 for suppliers. The tab listener sets it and confirm reads it.
    */
   private int selectPos = 0;
   /**
    * Suggestion batch number, starting at 1; reload adds one, and an empty batch above 1 resets
    * it.
    */
   private int index = 1;

   @Override
   public void initView(Bundle savedInstanceState) {
      bind(R.id.left_back).setOnClickListener(this);
      titleTextView = (TextView) bind(R.id.titleCenter);
      titleTextView.setText("商务搜索");
      bind(R.id.titleRight).setVisibility(View.GONE);
      searchEt = (EditText) bind(R.id.edit_search);
      bind(R.id.text_ensure).setOnClickListener(this);
      bind(R.id.text_reload).setOnClickListener(this);

      tableLayout = (SlidingTabLayout) bind(R.id.id_stickynavlayout_indicator);
      viewPager = (ViewPager) bind(R.id.id_stickynavlayout_viewpager);
      mFragments.add(new FragmentEmpty());
      mFragments.add(new FragmentEmpty());
      mAdapter = new MyPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(mAdapter);
      tableLayout.setViewPager(viewPager);
      tableLayout.setCurrentTab(0);
      tableLayout.setOnTabSelectListener(new OnTabSelectListener() {
         @Override
         public void onTabSelect(int position) {
            selectPos = position;
         }

         @Override
         public void onTabReselect(int position) {

         }
      });

      initRecycler();
   }


   private void initRecycler() {
      recyclerView = (RecyclerView) bind(R.id.recycler);
      recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
      wordAdapter = new HotWordAdapter(R.layout.layout_hot_word_item);
      wordAdapter.bindToRecyclerView(recyclerView);
      wordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Tapping a suggestion only fills the search box; the user still has to press confirm.
            searchEt.setText((CharSequence) wordAdapter.getItem(position));
         }
      });
      getSearchKey(index);
   }

   /**
    * Fetches suggestion batch index for the GOODS_SELL search type and shows it in the grid,
    * replacing the previous batch.
    */
   private void getSearchKey(int index) {
      Map<String, String> map = new HashMap<>();
      map.put("searchType", "GOODS_SELL");
      map.put("index", index+"");
      ApiManager.getInstance().getSearchKey(map, SearchBussinessActivity.this, new ApiManager.RequestCallbackListenser() {
         @Override
         public void callback(ResponseData responseData) {
            if (responseData.success) {
               List<String> strings = new ArrayList<>();
               JSONObject jsonObject = (JSONObject) responseData.data;
               if (jsonObject == null) {
                  return;
               }
               JSONArray jsonArray = jsonObject.optJSONArray("list");
               strings = JsonUtil.parseArray(jsonArray.toString(), String.class);
               wordAdapter.setNewData(strings);
               //如果刷新失败
               if ((strings == null || strings.size() == 0) && (index > 1)) {
                  // The field is named explicitly because the parameter called index hides it
                  // inside this method.
                  SearchBussinessActivity.this.index = 1;
                  getSearchKey(SearchBussinessActivity.this.index);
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
            // Only tab 0 opens BussinessSearchActivity; every other position opens
            // SupplierListActivity.
            if (selectPos == 0) {
               Bundle bundle = new Bundle();
               bundle.putString("searcgEt", searchEt.getText().toString());
               lunchActivityNoFinish(BussinessSearchActivity.class, bundle);
            } else {
               Bundle bundle = new Bundle();
               bundle.putString("searcgEt", searchEt.getText().toString());
               lunchActivityNoFinish(SupplierListActivity.class, bundle);
            }
            break;
         case R.id.text_reload:
            // Incrementing before the call means the first reload asks for batch 2.
            index++;
            getSearchKey(index);
            break;
      }
   }

   @Override
   public int getRootLayoutId() {
      return R.layout.activity_search_bussiness;
   }

   /**
    * Returns the fragments in mFragments and the titles in mTitles by position.
    */
   private class MyPagerAdapter extends FragmentPagerAdapter {

      public MyPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public int getCount() {
         return mFragments.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return mTitles[position];
      }

      @Override
      public Fragment getItem(int position) {
         return mFragments.get(position);
      }
   }
}
