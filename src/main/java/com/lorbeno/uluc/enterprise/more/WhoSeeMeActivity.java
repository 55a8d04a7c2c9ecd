/*
 * Shows who has viewed the user's profile. The screen is one ListView: a header holds the view
 * counts and the new visitors, and the list body holds older visitors that load page by page.
 * initView sets up the refresh layout, then the list, header and both adapters, then getDatas
 * sends requests for the totals, the new visitors and the first page of old visitors.
 * Pull-to-refresh resets pageNum to 0 and reloads everything, while load-more raises pageNum and
 * fetches only the old list. The callbacks use headerGroup, the adapters and refreshLayout, so
 * those must be set before getDatas runs.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.MyBaseAdapter;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.voip.api.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoSeeMeActivity extends BaseActivity implements View.OnClickListener {
	private TextView rightTextView;
	private RelativeLayout titltLayout;
	private ListView listView;
	private WhoSeeMeAdapter mNewWhoSeeMeAdapter;
	private WhoSeeMeAdapter mOldWhoSeeMeAdapter;
	/**
	 * Page size sent with each old-visitor request, and also the cutoff for deciding that no more
	 * pages exist.
	 */
	private int pageSize = 10;
	/**
	 * Zero-based page index for the old-visitor list: 0 replaces the list, higher values append to
	 * it.
	 */
	private int pageNum = 0;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Inflated in initRecycler; the callbacks in getDatas look up their TextViews and LinearLayout
	 * inside it.
	 */
	View headerGroup=null;
	@Override
	public void initView(Bundle savedInstanceState) {
		setStatusTextColor(false,this);
		bind(R.id.left_back).setOnClickListener(this);
		rightTextView = (TextView) bind(R.id.titleRight);
		rightTextView.setVisibility(View.GONE);
		titltLayout = (RelativeLayout) bind(R.id.title_bar_container);
		((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back);
		((TextView) bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
		titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));
        ((TextView) bind(R.id.titleCenter)).setText("谁看过我");
		// This order matters: refreshLayout and headerGroup must exist before getDatas, because
		// its callbacks use them.
		setRefresh();
		initRecycler();
		getDatas();
	}
	private void getDatas(){
		ApiManager.getInstance().viewUserProfileTotalCount(this, new ApiManager.RequestCallbackListenser() {
			@Override
			public void callback(ResponseData responseData) {
				if(responseData.success){
					Log.i(TAG,"profile total count:"+responseData.data.toString());
					JSONObject data=(JSONObject) responseData.data;

					// optInt gives 0 for a missing key, so a missing total shows as "0次".
					// CountCenter shows the sum, for example 3 old plus 2 new shows "5".
					int oldTotal=data.optInt("oldTotal");
					int newTotal=data.optInt("newTotal");
					((TextView)headerGroup.findViewById(R.id.NewCount)).setText(newTotal+"次");
					((TextView)headerGroup.findViewById(R.id.OldCount)).setText(oldTotal+"次");
					((TextView)headerGroup.findViewById(R.id.CountCenter)).setText(""+(oldTotal+newTotal));

				}
			}
		});
		ApiManager.getInstance().viewUserProfileNew(this, new ApiManager.RequestCallbackListenser() {
			@Override
			public void callback(ResponseData responseData) {
				if(responseData.success){
					Log.i(TAG,"profile viewUserProfileNew:"+responseData.data.toString());
					LinearLayout layout=(LinearLayout) headerGroup.findViewById(R.id.new_see_list);
					// Clears rows left by an earlier load, so each refresh shows the new visitors
					// once and not twice.
					layout.removeAllViews();
					JSONObject data=(JSONObject) responseData.data;
					JSONArray list=data.optJSONArray("list");
					List<JSONObject> mlist=new ArrayList<>();
					for(int i=0;i<list.length();i++){
						mlist.add(list.optJSONObject(i));
					}
					mNewWhoSeeMeAdapter.updateList(mlist);
					// The new-visitor adapter is never attached to a list. Each row is built by
					// calling getView with no convertView or parent and added to the header
					// layout, so these rows scroll with the header.
					for(int i=0;i<mNewWhoSeeMeAdapter.getCount();i++){

						View item=mNewWhoSeeMeAdapter.getView(i,null,null);
						layout.addView(item,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					}
					// Sent only after the new list loads successfully; its response is ignored.
					ApiManager.getInstance().viewUserProfileSeen(WhoSeeMeActivity.this, new ApiManager.RequestCallbackListenser() {
						@Override
						public void callback(ResponseData responseData) {

						}
					});
				}
			}
		});

		fetchOldListData();
	}
	private void fetchOldListData() {
		ApiManager.getInstance().viewUserProfileOld(pageSize,pageNum,WhoSeeMeActivity.this, new ApiManager.RequestCallbackListenser() {
			@Override
			public void callback(ResponseData responseData) {
				// Both indicators are stopped before the success check, so the spinner also ends
				// when a request fails.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				if(responseData.success){
					Log.i(TAG,"profile viewUserProfileOld:"+responseData.data.toString());
					JSONObject data=(JSONObject) responseData.data;
					JSONArray list=data.optJSONArray("list");
					List<JSONObject> mlist=new ArrayList<>();
					for(int i=0;i<list.length();i++){
						mlist.add(list.optJSONObject(i));
					}
					// For example, after two load-mores pageNum is 2, so that page is added after
					// the rows already shown.
					if(pageNum<=0){
						mOldWhoSeeMeAdapter.updateList(mlist);
					}else {
						mOldWhoSeeMeAdapter.addList(mlist);
					}
					// A short page means the end of the list: with pageSize 10, a reply of 7 items
					// turns off load-more. If the last page has exactly 10 items, one more request
					// returns 0 items and turns it off then.
					if (mlist.size() < pageSize) {
						refreshLayout.setEnableLoadMore(false);
					}
				}
			}
		});
	}
	private void setRefresh() {
		refreshLayout = (SmartRefreshLayout) bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Turns load-more back on, because an earlier short page may have switched it off.
				refreshLayout.setEnableLoadMore(true);
				pageNum=0;
				getDatas();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				pageNum++;
				fetchOldListData();
			}
		});
	}
	private void initRecycler() {
		listView =  (ListView) bind(R.id.recycler);
		headerGroup=View.inflate(this,R.layout.activity_who_see_me_header,null);
		// The header is added as not selectable, so taps on it are ignored as list-item clicks.
		listView.addHeaderView(headerGroup,null,false);
		mNewWhoSeeMeAdapter=new WhoSeeMeAdapter(this);
		mOldWhoSeeMeAdapter=new WhoSeeMeAdapter(this);
		// Only the old-visitor adapter backs the ListView; the new visitors appear inside the
		// header.
		listView.setAdapter(mOldWhoSeeMeAdapter);//默认加载历史数据，新访问数据单独顶部展示
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back:
				this.finish();
				break;
		}
	}
	@Override
	public int getRootLayoutId() {
		return R.layout.activity_who_see_me;
	}

	/**
	 * Binds one visitor JSON record per row using item_who_see_me; the new and old lists each use
	 * their own instance.
	 */
	public class WhoSeeMeAdapter extends MyBaseAdapter<JSONObject> {
		protected String TAG="WhoSeeMeAdapter";
		private final Context mcontext;

		public WhoSeeMeAdapter(Context context) {
			super(context, R.layout.item_who_see_me, new ArrayList<JSONObject>());
			mcontext = context;
		}

		@Override
		public void setHolder(MyHolder myHolder, final JSONObject networkingObject) {
			ImageView imgPhoto = (ImageView) myHolder.getView(R.id.img_photo);
			TextView txtName = ((TextView) myHolder.getView(R.id.txt_name));
			TextView txtMsg = ((TextView) myHolder.getView(R.id.txt_msg));
			TextView time = ((TextView) myHolder.getView(R.id.time));
			TextView count = ((TextView) myHolder.getView(R.id.count));
			// maxTime is read as a long, which is 0 if missing, and passed to getTimeStateNew as a
			// decimal string.
			time.setText(BasisTimesUtils.getTimeStateNew(""+networkingObject.optLong("maxTime")));
			count.setText(networkingObject.optString("count") + "次");
			txtName.setText(networkingObject.optString("username"));
			txtMsg.setText(networkingObject.optString("organizationName"));

			ImageUtils.loadCircleImage(mcontext, imgPhoto, networkingObject.optString("avatar"), ImageUtils.getContactResource(-1));

			// The record is stored as the row's tag, and the click handler reads it back from the
			// clicked view. A click only logs it.
			myHolder.getView(R.id.item_see).setTag(networkingObject);
			myHolder.getView(R.id.item_see).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject info = (JSONObject) v.getTag();
					Log.i(TAG,"click info=="+info.toString());
				}
			});
		}
	}
}
