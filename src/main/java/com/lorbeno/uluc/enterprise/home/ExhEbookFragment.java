/*
 * Fragment that lists an exhibition's e-books for one organization and opens the tapped one in
 * H5Activity with its name and url. The ids are stored both on the instance and in the arguments.
 * initView reads the arguments back and loads the list once through getData. The adapter shows
 * allowedEbooks, which getData refills in place.
 */
package com.lorbeno.uluc.enterprise.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.business.search.H5Activity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.EbookAdapter2;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhEbookFragment extends BaseFragment {
    /**
     * Stores the ids in the fragment arguments, which getData sends as exId and orgId.
     */
    public static ExhEbookFragment getInstance(String orgId,String exId){
        ExhEbookFragment fragment = new ExhEbookFragment();
        // These assignments only serve this instance. When the system re-creates the fragment,
        // only the arguments survive, so initView reads them back.
        fragment.orgId=orgId;
        fragment.exhibitionId=exId;
        Bundle args = new Bundle();
        args.putString("orgId",orgId);
        args.putString("exId",exId);
        fragment.setArguments(args);
        return fragment;
    }
    private EbookAdapter2 mAdapter;
    /**
     * The same list object is handed to the adapter in initView, so getData changes it in place
     * and calls notifyDataSetChanged rather than passing a new list.
     */
    private List<EbookBean> allowedEbooks = new ArrayList<>();
    private RecyclerView recyclerView;
    private String orgId;
    private String exhibitionId;


    @Override
    public void initView(Bundle savedInstanceState) {
        if (getArguments()!=null){
            orgId=getArguments().getString("orgId");
            exhibitionId=getArguments().getString("exId");
        }
        recyclerView= (RecyclerView) bind(R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter=new EbookAdapter2(R.layout.layout_ebook_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setNewData(allowedEbooks);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EbookBean item = mAdapter.getItem(position);
                H5Activity.goActivity(getActivity(),item.ebookName,item.url,null,null);
            }
        });
        // Shown while allowedEbooks is empty, including before the first reply arrives.
        mAdapter.setEmptyView(R.layout.view_empty,recyclerView);
        getData();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_ebook;
    }


    private void getData(){
        Map<String, Object> map = new HashMap<>();
        map.put("exId",exhibitionId);
        map.put("orgId",orgId);
        map.put("pageNum",1);//查询全部
        map.put("pagesize",1000);//查询全部
        ApiManager.getInstance().getExhEbook(map, getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                // An unsuccessful response changes nothing, so the list keeps what it already
                // showed.
                if (responseData.success){
                    JSONObject object= (JSONObject) responseData.data;
                    // optJSONArray returns null when "list" is missing, and the parse below needs
                    // it present.
                    JSONArray list = object.optJSONArray("list");
                    // Clears before adding, so each call to getData replaces the results already
                    // shown.
                    allowedEbooks.clear();
                    allowedEbooks.addAll(JsonUtil.parseArray(list.toString(),EbookBean.class));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
