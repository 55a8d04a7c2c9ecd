/*
 * Lets the user pick tags from a two-level tree fetched from the server: the list on the left
 * shows categories through Adpter, the grid on the right shows the chosen category's groups, and a
 * container at the top shows every tag picked so far. The selectedItems list is the shared state
 * that all of these read and change, and tags are matched by their "hfcode" value. Earlier choices
 * arrive as a JSON array in the "info" extra and are mapped onto the tree's keys before the tree
 * loads. The commit button sends the selected codes to one of two endpoints, chosen by the "skill"
 * extra, and on success returns RESULT_OK. Committing is refused until the tree callback has built
 * the adapter.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SettingTagActivity extends BaseActivity {

    private ListView listView;
    /**
     * Stays null until the getTagsFromServer callback succeeds, and the commit button checks for
     * that null.
     */
    private Adpter adpter;

    /**
     * Chosen leaf tags in the order they were picked. This list drives the top tag container and
     * the committed id list, and it persists while the user switches categories.
     */
    List<JSONObject> selectedItems = new ArrayList<>();
    CircularProgressButton commitBtn;
    private RelativeLayout titltLayout;
    private TextView rightTextView;

    @Override
    public void initView(Bundle savedInstanceState) {
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        titltLayout = (RelativeLayout) bind(R.id.titlebar);
        ImageView back = (ImageView) bind(R.id.left_back);
        back.setImageResource(R.mipmap.back_black);
        titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_light));
        setStatusTextColor(true, this);
        TextView titleText = (TextView) bind(R.id.titleCenter);
        titleText.setTextColor(getResources().getColor(R.color.color_333333));
        titleText.setText("标签设置");
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commitBtn = (CircularProgressButton) bind(R.id.btCommit);
        listView = (ListView) bind(R.id.navi_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a category only highlights its row, so the grid must be redrawn here
                // with that category's children. Tags that are already selected stay highlighted
                // because renderTags checks them against selectedItems.
                adpter.chiceState(position);
                renderTags(adpter.getSeletedItems());
            }
        });
        commitBtn.setIndeterminateProgressMode(true);

        TagContainerLayout tagContainerLayout = (TagContainerLayout) bind(R.id.selected_tags);
        // Starts the top container empty, so it shows nothing when no "info" extra is given.
        tagContainerLayout.setTags(new ArrayList<String>());

        // getExtras() must be non-null because it is dereferenced directly, while "info" itself
        // may be absent.
        String json = getIntent().getExtras().getString("info");
        if (json != null) {
            try {
                JSONArray arr = new JSONArray(getIntent().getExtras().getString("info"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    // Copies the incoming keys onto the tree's keys so getItemIndex can match
                    // them. For example, {"industryId":"12","industryName":"A"} gains hfcode "12"
                    // and name "A". If the JSON is malformed, entries parsed before the error are
                    // kept and the rest are skipped.
                    jsonObject.put("hfcode", jsonObject.optString("industryId"));
                    jsonObject.put("name", jsonObject.optString("industryName"));
                    selectedItems.add(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reloadSeletedTags();
        }
        getTagsFromServer();
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks selectedItems, the user's chosen tags. The button
                // is refused until the tree has loaded. It flashes the error state (-1), then
                // resets to idle after 2000 ms.
                if (adpter == null || selectedItems.size() == 0) {
                    commitBtn.setProgress(-1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commitBtn.setProgress(0);
                        }
                    }, 2000);
                    return;
                }

                // In indeterminate mode a value between 1 and 99 shows the spinner. The commit
                // callback or the size check puts it back to 0.
                commitBtn.setProgress(99);
                commitChooseTags();
            }
        });
    }

    /**
     * Linear search by hfcode that returns the first matching position, or -1. Because optString
     * yields "" for a missing key, entries without hfcode all compare equal.
     */
    private int getItemIndex(JSONObject jsonObject) {
        for (int i = 0; i < selectedItems.size(); i++) {
            JSONObject o = selectedItems.get(i);
            if (o.optString("hfcode").equals(jsonObject.optString("hfcode"))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Rebuilds the whole top container from the names in selection order, so it must be called
     * after every change to selectedItems.
     */
    private void reloadSeletedTags() {
        TagContainerLayout tagContainerLayout = (TagContainerLayout) bind(R.id.selected_tags);

        List<String> tags = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            JSONObject o = selectedItems.get(i);
            tags.add(o.optString("name"));
        }

        tagContainerLayout.setTags(tags);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_setting_tag;
    }

    /**
     * The array holds the chosen category's groups, and each group gets one row with its name and
     * a tag container of its own children. The group JSON is stored on the container so the click
     * listener can map a tapped position back to a child. If a group has no "children" array, the
     * exception is caught and the row keeps only its label.
     */
    private void renderTags(JSONArray arr) {
        ViewGroup gridView = (ViewGroup) findViewById(R.id.gird);
        gridView.removeAllViews();
        for (int i = 0; i < arr.length(); i++) {
            ViewGroup childView = (ViewGroup) View.inflate(this, R.layout.activity_setting_tag_item, null);
            gridView.addView(childView);
            TextView tagCategoryText = (TextView) childView.findViewById(R.id.tag_item_label);
            try {
                JSONObject tag = arr.getJSONObject(i);
                tagCategoryText.setText(tag.optString("name"));
                JSONArray subTags = tag.optJSONArray("children");

                TagContainerLayout tagContainerLayout = (TagContainerLayout) childView.findViewById(R.id.tags);
                List<String> tags = new ArrayList<>();
                for (int j = 0; j < subTags.length(); j++) {
                    tags.add(subTags.getJSONObject(j).optString("name"));
                }

                tagContainerLayout.setTags(tags);
                tagContainerLayout.setTag(tag);

                // Tag views are looked up by index j, which works because the tags were set in the
                // same order as subTags. Tags already in selectedItems start highlighted.
                for (int j = 0; j < subTags.length(); j++) {
                    JSONObject o = subTags.getJSONObject(j);
                    int index = getItemIndex(o);
                    if (index > -1) {
                        TagView tagView = tagContainerLayout.getTagView(j);
                        tagView.setTagTextColor(getResources().getColor(R.color.color_primary));
                        tagView.setTagBorderColor(getResources().getColor(R.color.color_primary));
                    }
                }
                tagContainerLayout.setOnTagClickListener(new TagViewClickListener(tagContainerLayout));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Scrolls back to the top so a new category's grid starts at its first group.
        gridView.setScrollY(0);
    }

    final class TagViewClickListener implements TagView.OnTagClickListener {

        private TagContainerLayout parentViewGroup;

        public TagViewClickListener(TagContainerLayout parent) {
            parentViewGroup = parent;
        }

        @Override
        public void onTagClick(int position, String text) {
            // The tapped position indexes the group's children array, in the same order used by
            // setTags.
            JSONObject parentTag = (JSONObject) parentViewGroup.getTag();
            JSONArray subTags = parentTag.optJSONArray("children");
            TagView tagView = parentViewGroup.getTagView(position);
            JSONObject selectedJSONObject = subTags.optJSONObject(position);
            int index = getItemIndex(selectedJSONObject);
            boolean alreadySelected = false;
            // The click toggles the tag. If it is not yet selected (index -1), it is highlighted
            // and appended. If it is already selected, for example at index 2, it is greyed and
            // selectedItems.remove(2) drops it.
            if (index == -1) {
                tagView.setTagTextColor(parentViewGroup.getContext().getResources().getColor(R.color.color_primary));
                tagView.setTagBorderColor(parentViewGroup.getContext().getResources().getColor(R.color.color_primary));
            } else {
                tagView.setTagTextColor(Color.parseColor("#666666"));
                tagView.setTagBorderColor(Color.parseColor("#FFe7e7e7"));
                alreadySelected = true;//在已选标签里(外层)
            }

            if (index >= 0) {
                if (alreadySelected) {
                    selectedItems.remove(index);
                    reloadSeletedTags();
                }
            } else {
                if (!alreadySelected) {
                    selectedItems.add(selectedJSONObject);
                    reloadSeletedTags();
                }
            }
        }

        @Override
        public void onTagLongClick(int position, String text) {

        }

        @Override
        public void onTagCrossClick(int position) {

        }
    }

    private void commitChooseTags() {
        // A missing "skill" extra reads as false, which sends the selection to the hope-know
        // endpoint.
        boolean isSkillTag = getIntent().getExtras().getBoolean("skill");

        // The limit of 10 is enforced only at commit, so an 11th tag can be chosen but saving is
        // refused and the spinner is reset.
        if (selectedItems.size() > 10) {
            showToast("标签数不能超过10个");
            commitBtn.setProgress(0);
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        List<String> industryIdList = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            // Only the hfcode of each selected tag is sent, in selection order.
            industryIdList.add(selectedItems.get(i).optString("hfcode"));
        }
        param.put("industryIdList", industryIdList);
        if (isSkillTag) {
            ApiManager.getInstance().commitSkillTags(param, getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData responseData) {
                    commitBtn.setProgress(0);
                    if (responseData.success) {
                        showToast("保存成功");
                        // Records the tag save against the current user id before returning
                        // RESULT_OK and closing.
                        SPUtil.saveUserTag(SPUtil.getUserID());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("保存失败");
                    }
                }
            });
        } else {
            ApiManager.getInstance().commitHopeKnowTags(param, getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData responseData) {
                    commitBtn.setProgress(0);
                    if (responseData.success) {
                        showToast("保存成功");
                        SPUtil.saveUserTag(SPUtil.getUserID());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("保存失败");
                    }
                }
            });
        }
    }

    private void getTagsFromServer() {
        ApiManager.getInstance().getTagTrees(getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                // The adapter is built only when the response is a JSONObject. Otherwise adpter
                // stays null and commit remains refused.
                if (responseData.success && responseData.data instanceof JSONObject) {
                    JSONObject json = (JSONObject) responseData.data;
                    JSONArray arr = json.optJSONArray("list");
                    adpter = new Adpter(arr, SettingTagActivity.this);
                    listView.setAdapter(adpter);
                    // choosePos starts at 0, so the first category's groups are shown without any
                    // click.
                    renderTags(adpter.getSeletedItems());
                }
            }
        });
    }

    public class Adpter extends BaseAdapter {

        private Context context;
        private JSONArray tags;
        /**
         * Index of the highlighted category row. Its default of 0 preselects the first row.
         */
        private int choosePos = 0;

        public Adpter(JSONArray tags, Context activity) {
            this.tags = tags;
            Log.i("hck", tags.length() + "lenght");
            this.context = activity;
        }

        @Override
        public int getCount() {
            return tags.length();
        }

        @Override
        public Object getItem(int position) {
            return tags.optJSONObject(position);
        }

        /**
         * Returns the current category's "children", or an empty array when the position has no
         * object or the object has no children. The result therefore has no null for renderTags to
         * handle.
         */
        public JSONArray getSeletedItems() {
            JSONArray arr = new JSONArray();
            if (choosePos > -1) {
                JSONObject tag = (JSONObject) getItem(choosePos);
                arr = tag == null ? null : tag.optJSONArray("children");
                if (arr == null) {
                    arr = new JSONArray();
                }
            }

            return arr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GetView myView;
            // Standard view recycling: a new row gets a GetView holder stored in its tag, and a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_tag, null);
                myView = new GetView();
                myView.tagView = convertView.findViewById(R.id.linear_item_tag);

                convertView.setTag(myView);
            } else {
                myView = (GetView) convertView.getTag();
            }

            // The position must be updated on every bind, because a recycled holder still carries
            // the position of its previous row.
            myView.position = position;
            renderTagView(myView);

            return convertView;
        }

        private void renderTagView(GetView view) {
            final int position = view.position;
            TextView tagTextView = (TextView) view.tagView.findViewById(R.id.txt_item_tag);
            JSONObject item = (JSONObject) getItem(position);
            // Only the row whose position equals choosePos gets the selected background and
            // colour, and every other row is reset, which clears stale highlights on recycled
            // rows.
            if (choosePos == position) {
                view.tagView.setBackgroundResource(R.drawable.bg_set_tag_selected);
                tagTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary2));
            } else {
                view.tagView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
                tagTextView.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
            tagTextView.setText(item.optString("name"));
        }

        /**
         * notifyDataSetChanged redraws the rows with the new highlight, but the tag grid is left
         * alone, so callers must render it themselves.
         */
        public void chiceState(int position) {
            choosePos = position;
            notifyDataSetChanged();
        }

        final class GetView {

            View tagView;
            public int position;
        }
    }
}
