/*
 * Lets the user pick up to ten interest tags in a grid and save them. initView wires the title
 * bar, grid and commit button, then getTagsFromServer loads every tag into an Adpter and only
 * afterwards calls getSelectedTags to toggle on the tags the server already has for this user.
 * Grid taps toggle a flag per tag inside the adapter; the commit button reads the flagged tags
 * back, checks the count, and commitChooseTags sends their hfcode values. On a successful save the
 * user is marked as having tags and the screen closes.
 */
package com.lorbeno.uluc.enterprise.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTagActivity extends BaseActivity {

    /**
     * Null until the tag list arrives; the commit handler checks for this and treats it as nothing
     * selected.
     */
    private Adpter adpter;
    private GridView gridView;
    CircularProgressButton commitBtn;
    private TextView rightTextView;
    private RelativeLayout titltLayout;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_choose_tag;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        titltLayout = (RelativeLayout) bind(R.id.titlebar);
        titltLayout.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.color_333333));
        ((TextView) bind(R.id.titleCenter)).setText("标签设置");
        // The back arrow stays hidden unless the launching intent passes back=true.
        boolean isBack = getIntent().getBooleanExtra("back",false);
        if(!isBack){
            goneView(bind(R.id.left_back));
        }
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = (CircularProgressButton) bind(R.id.btCommit);
        gridView = (GridView) bind(R.id.gird);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adpter.chiceState(i);
            }
        });
        // In indeterminate mode a progress between 1 and 99 shows a spinner, -1 shows the error
        // state and 0 returns to idle.
        commitBtn.setIndeterminateProgressMode(true);
        // Runs asynchronously; the adapter is set later from its callback.
        getTagsFromServer();
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray items = adpter == null ? new JSONArray() : adpter.getSeletedItems();
                // More than ten is refused with a toast; exactly ten is allowed.
                if(items.length()>10){
                    showToast("标签数不能超过10个");
                    return;
                }
                if (null == adpter || items.length() == 0) {
                    // Flashes the error state for an empty selection, then the delayed task puts
                    // the button back to idle after 2000 ms.
                    commitBtn.setProgress(-1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commitBtn.setProgress(0);
                        }
                    }, 2000);
                    return;
                }
                // 99 keeps the spinner running until the save callback resets it to 0.
                commitBtn.setProgress(99);
                commitChooseTags(items);
            }
        });

    }


    /**
     * Sends the hfcode of each selected tag, in grid order, under industryIdList; tags with hfcode
     * "A" and "B" selected send ["A","B"].
     */
    private void commitChooseTags(JSONArray items) {
        HashMap<String, Object> paraMap = new HashMap<>();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            tags.add(items.optJSONObject(i).optString("hfcode"));
        }
        paraMap.put("industryIdList", tags);
        ApiManager.getInstance().commitLikedTags(paraMap, getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                // The button returns to idle whether or not the save succeeded.
                commitBtn.setProgress(0);
                if (responseData.success) {
                    showToast("保存成功");
                    // Records, keyed by the current user id, that tags have been saved, before
                    // closing the screen.
                    SPUtil.saveUserTag(SPUtil.getUserID());
                    finish();
                } else {
                    showToast("保存失败");
                }
            }
        });
    }

    // 从服务器获取标签信息
    private void getTagsFromServer() {
        ApiManager.getInstance().getTags(getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if (responseData.success) {
                    // Any other payload type is ignored, leaving the grid empty so a commit falls
                    // into the empty-selection branch.
                    if (!(responseData.data instanceof JSONObject)) {
                        return;
                    }
                    List<String> tlist = new ArrayList<String>();
                    JSONObject results = (JSONObject) responseData.data;
                    JSONArray tags = results.optJSONArray("list");
                    adpter = new Adpter(tags, ChooseTagActivity.this);
                    gridView.setAdapter(adpter);
                    // Called only after the adapter exists, because the matching below reads
                    // adpter.tags.
                    getSelectedTags();
                }
            }
        });
    }


    /**
     * 服务器获取已选标签
     */
    private void getSelectedTags() {
        ApiManager.getInstance().queryAttentionByUserId(this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if (responseData.success) {
                    JSONObject results = (JSONObject) responseData.data;
                    JSONArray tags = results.optJSONArray("list");
                    if (tags != null && tags.length() > 0) {
                        for (int i = 0; i < tags.length(); i++) {
                            JSONObject tagitem = tags.optJSONObject(i);
                            // For each saved tag, scans all tags for an hfcode equal to its
                            // industryId and stops at the first hit; since chiceState toggles, a
                            // saved id listed twice ends up deselected.
                            for (int j = 0; j < adpter.tags.length(); j++) {
                                JSONObject item = adpter.tags.optJSONObject(j);
                                String itemoid = item.optString("hfcode");
                                String itemid = tagitem.optString("industryId");
                                if (itemoid.equals(itemid)) {
                                    adpter.chiceState(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Grid adapter over the tag JSONArray with a parallel flag array; index i in both always
     * refers to the same tag.
     */
    public class Adpter extends BaseAdapter {

        private JSONArray tags;
        private boolean[] isChice;
        private Context context;

        public Adpter(JSONArray tags, Context context) {
            this.tags = tags;
            Log.i("hck", tags.length() + "lenght");
            // One selection flag per tag, sized once from the list given at construction.
            isChice = new boolean[tags.length()];
            for (int i = 0; i < isChice.length; i++) {
                isChice[i] = false;
            }
            this.context = context;
        }


        /**
         * Collects the flagged tag objects in grid order.
         */
        public JSONArray getSeletedItems() {
            JSONArray selectedTags = new JSONArray();
            for (int i = 0; i < isChice.length; i++) {
                if (isChice[i]) {
                    selectedTags.put(getItem(i));
                }
            }
            return selectedTags;
        }

        @Override
        public int getCount() {
            // Equals tags.length(), since the flag array was sized from it.
            return isChice.length;
        }

        @Override
        public Object getItem(int i) {
            return tags.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses recycled cells through a holder kept in the view tag; position is reset on
            // every bind because a recycled cell may have shown a different tag.
            GetView getView = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_choose_tag, null);
                getView = new GetView();
                getView.tagView = (View) view.findViewById(R.id.linear_item_tag);
                view.setTag(getView);
            } else {
                getView = (GetView) view.getTag();
            }
            getView.position = i;
            renderTagView(getView);
            return view;
        }

        private void renderTagView(GetView getView) {
            int potion = getView.position;
            TextView tv = (TextView) getView.tagView.findViewById(R.id.txt_item_tag);
            JSONObject jo = (JSONObject) getItem(getView.position);

            // Selected tags get the selected background and primary text colour; the rest get the
            // normal look.
            if (isChice[potion]) {
                getView.tagView.setBackgroundResource(R.drawable.bg_tag_selected);
                tv.setTextColor(context.getResources().getColor(R.color.colorPrimary2));
            } else {
                getView.tagView.setBackgroundResource(R.drawable.bg_tag_normal);
                tv.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            tv.setText(jo.optString("name"));
        }

        /**
         * Flips one flag and redraws the grid so the cell's look follows the new state.
         */
        public void chiceState(int position) {
            isChice[position] = !isChice[position];
            notifyDataSetChanged();
        }

        /**
         * Holder caching the cell's tag view and the position it currently shows.
         */
        final class GetView {
            public int position;
            View tagView;
        }
    }


}
