/*
 * Lets the user pick which organisation files to include, and whether to include the card profile,
 * when sharing a card through WeChat. initView reads cardId, orgId and a CardEntity from the
 * intent, wires the click handlers and starts getFile, whose response fills fileItemList and the
 * adapter. Row clicks and the select-all row both edit each FileItem's isChoose flag and keep the
 * pdf checkbox in step with it. Sending gathers the chosen ids and the card checkbox state into a
 * request, and its response is parsed into a ShareCardModel and handed to
 * WechatShareUtils.shareWeb.
 */
package com.lorbeno.uluc.enterprise.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.search.H5Activity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils;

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

public class FileChooseActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cardCheckBox;
    private CheckBox pdfCheckBox;
    private RelativeLayout cardLayout;
    private RelativeLayout pdfLayout;
    private RecyclerView fileRecyclerView;
    private FileAdapter fileAdapter;
    /**
     * Holds the items shown by fileAdapter; getFile replaces this reference with the parsed list
     * and passes it to the adapter with setNewData, so isChoose edits made here appear after
     * notifyDataSetChanged.
     */
    private List<FileItem> fileItemList = new ArrayList<>();
    /**
     * Card info starts selected, matching the checked background set in initView, and decides
     * profileVisible in sendFile.
     */
    private boolean cardChecked = true;
    private boolean pdfChecked = false;
    private String orgId;
    private String cardId;
    private TextView titleTextView;
    /**
     * Comma-joined ids of the chosen files, rebuilt by each sendFile call and read again inside
     * its response callback when the answer arrives.
     */
    String ids = "";
    private CardEntity cardEntity;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_file_choose;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        cardId = getIntent().getStringExtra("cardId");
        cardEntity = getIntent().getParcelableExtra("CardEntity");

        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("发送AI名片");
        TextView rButton = bind(R.id.titleRight);
        rButton.setText("发送");
        bind(R.id.titleRight).setOnClickListener(this);
        cardLayout = bind(R.id.layout_card);
        cardLayout.setOnClickListener(this);
        cardCheckBox = bind(R.id.cb_choose);
        // Only the card box gets the checked background up front, because cardChecked starts true
        // and pdfChecked starts false.
        cardCheckBox.setBackgroundResource(R.drawable.choose_click_new);

        pdfLayout = bind(R.id.layout_pdf);
        pdfLayout.setOnClickListener(this);
        pdfCheckBox = bind(R.id.cb_choose_pdf);
        bind(R.id.button_send).setOnClickListener(this);

        fileRecyclerView = bind(R.id.recycler_file);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileAdapter(R.layout.item_choose_file);
        fileAdapter.bindToRecyclerView(fileRecyclerView);
        fileAdapter.setEmptyView(R.layout.view_empty);
        orgId = getIntent().getStringExtra("orgId");
        // Until this request answers the list is empty, so the adapter shows its empty view
        // meanwhile.
        getFile(orgId);
        fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (fileItemList.get(position).isChoose) {
                    fileItemList.get(position).isChoose = false;
                } else {
                    fileItemList.get(position).isChoose = true;
                }
                fileAdapter.notifyDataSetChanged();
                // The pdf checkbox counts as checked only when every file is chosen: with three
                // files and two chosen, the loop finds one false and clears the flag.
                pdfChecked = true;
                for (int i = 0; i < fileItemList.size(); i++) {
                    if (fileItemList.get(i).isChoose == false) {
                        pdfChecked = false;
                    }
                }
                pdfCheckBox.setChecked(pdfChecked);
                if (pdfChecked) {
                    pdfCheckBox.setBackgroundResource(R.drawable.choose_click_new);
                } else {
                    pdfCheckBox.setBackgroundResource(R.drawable.choose_new);
                }
            }
        });
    }

    private void getFile(String orgId) {
        // Runs on the io scheduler, is composed with bindToLifecycle from BaseActivity, passes
        // only the first emission in any two-second window and delivers results on the main
        // thread.
        ApiManager.getInstance().getFile(orgId)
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
                    public void onNext(@io.reactivex.annotations.NonNull ResponseBody responseBody) {
                        Log.i(TAG);
                        String des = "";
                        try {
                            des = responseBody.string();

                            JSONObject jsonObject = new JSONObject(des);
                            int code = jsonObject.optInt("code");
                            // Only code 100000 replaces the list; any other code, or an exception
                            // caught below, leads only to the raw body being logged.
                            if (100000 == code) {
                                fileItemList.clear();
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
                                fileItemList = JsonUtil.parseArray(jsonArray.toString(), FileItem.class);
                                fileAdapter.setNewData(fileItemList);
                            }
                        } catch (Exception e) {

                        }
                        Log.i(TAG, "get file result:" + des);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Errors are turned into a message and logged; the user sees no toast and
                        // the list keeps its empty view.
                        String error = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, error);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "获取单位文件成功");
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_card:
                // Toggling the card row only flips the flag and its checkbox; the flag is sent as
                // profileVisible later.
                cardChecked = !cardChecked;
                cardCheckBox.setChecked(cardChecked);
                if (cardChecked) {
                    cardCheckBox.setBackgroundResource(R.drawable.choose_click_new);
                } else {
                    cardCheckBox.setBackgroundResource(R.drawable.choose_new);
                }
                break;
            case R.id.layout_pdf:
                // The pdf row acts as select-all: checking it marks every file chosen and
                // unchecking clears them all, then one refresh redraws the rows.
                pdfChecked = !pdfChecked;
                pdfCheckBox.setChecked(pdfChecked);
                if (pdfChecked) {
                    pdfCheckBox.setBackgroundResource(R.drawable.choose_click_new);
                    for (int i = 0; i < fileItemList.size(); i++) {
                        fileItemList.get(i).isChoose = true;
                    }
                } else {
                    pdfCheckBox.setBackgroundResource(R.drawable.choose_new);
                    for (int i = 0; i < fileItemList.size(); i++) {
                        fileItemList.get(i).isChoose = false;
                    }
                }
                fileAdapter.notifyDataSetChanged();
                break;
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
            // The title button and the bottom button both send.
            case R.id.button_send:
                sendFile();
                break;
        }
    }

    private void sendFile() {
        // Reset first so a second send does not append to the ids of the previous one.
        ids = "";
        for (int i = 0; i < fileItemList.size(); i++) {
            if (fileItemList.get(i).isChoose == true) {
                // Each chosen id is prefixed with a comma, e.g. ids a and c give ",a,c", and the
                // substring below drops the first comma to leave "a,c"; with none chosen, ids
                // stays empty and is sent that way.
                ids = ids + "," + fileItemList.get(i).id;
            }
        }
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(1);
        }
        Map paramMap = new HashMap();
        paramMap.put("cardId", cardId);

        paramMap.put("ebookIds", ids);
        // The flag is sent as the string "true" or "false", not as a boolean.
        if (cardChecked) {
            paramMap.put("profileVisible", "true");
        } else {
            paramMap.put("profileVisible", "false");
        }

        ApiManager.getInstance().shareCardNew(paramMap, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                // Sharing happens only for a successful response whose data is a JSONObject; other
                // data types end the callback with no message, and only an unsuccessful response
                // shows a toast.
                if (responseData.success) {
                    Object o = responseData.data;
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        if (jsonObject == null){
                            return;
                        }
                        ShareCardModel shareCardModel = JsonUtil.parseObject(jsonObject.toString(),ShareCardModel.class);
                        // The model's selection flags follow the same state that built the
                        // request: any file id sets isChoosePdf and a checked card sets
                        // isChooseInfo, otherwise both keep the model's own values.
                        if (!TextUtils.isEmpty(ids)){
                            shareCardModel.isChoosePdf = true;
                        }
                        if (cardChecked){
                            shareCardModel.isChooseInfo = true;
                        }
                        String shareUrl = shareCardModel.link;
                        WechatShareUtils.shareWeb(FileChooseActivity.this, ids, shareCardModel, shareUrl, shareCardModel.title, shareCardModel.sub_title,
                                shareCardModel.imgUrl, null, titleTextView);
                    }
                } else {
                    showToast("获取分享信息失败！");
                }
            }
        });


    }

    /**
     * Binds each FileItem to a row: the name, the checkbox state and its background from isChoose,
     * and a detail icon that opens the file's url in H5Activity.
     */
    class FileAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {

        public FileAdapter(int layoutResId, List<FileItem> data) {
            super(layoutResId, data);
        }

        public FileAdapter(List<FileItem> data) {
            super(data);
        }

        public FileAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FileItem item) {
            CheckBox cb_choose = (CheckBox) helper.getView(R.id.cb_choose);
            ImageView iamge_type = (ImageView) helper.getView(R.id.iamge_type);
            TextView text_name = (TextView) helper.getView(R.id.text_name);

            ImageView image_detail = helper.getView(R.id.image_detail);
            // A new listener is set on every bind, so a recycled row opens the item it currently
            // shows.
            image_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5Activity.goActivity(FileChooseActivity.this, item.ebookName, item.url, null,null);
                }
            });

            text_name.setText(item.ebookName);
            cb_choose.setChecked(item.isChoose);
            if (item.isChoose) {
                cb_choose.setBackgroundResource(R.drawable.choose_click_new);
            } else {
                cb_choose.setBackgroundResource(R.drawable.choose_new);
            }
        }
    }

}
