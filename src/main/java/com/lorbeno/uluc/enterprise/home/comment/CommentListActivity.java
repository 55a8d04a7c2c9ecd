/*
 * Shows one top-level comment passed in the launching Intent and pages through its replies,
 * letting the user add or delete replies. initView reads the "contentId" string and the
 * "CommentEntity" object, fills the header through setUi, then calls initRecycler, which wires
 * load-more and delete clicks and fetches the first page. getComments, addComments and
 * deleteComment each make one ApiManager request on the io scheduler and handle the JSON reply on
 * the main thread. Each acts only when the reply's code equals 100000. Adds and deletes keep a
 * running net count that is sent back through setResult under "changedCount", so the caller can
 * update its own totals.
 */
package com.lorbeno.uluc.enterprise.home.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.Log;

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

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleCenter;
    private ImageView avatar;
    private TextView nameTv, contentTv;
    private EditText commentEt;
    /**
     * Holds the loaded replies in display order; click positions index into it, and its last
     * element supplies the paging cursor.
     */
    List<CommentEntity> dataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CommentAdapter mAdapter;
    /**
     * Must be present in the Intent: setUi, getComments and addComments all read it without a null
     * check.
     */
    private CommentEntity entity;//一级评论
    private String contentId;
    /**
     * Stays 1 for a fresh load; load-more raises it, and a successful add resets it to 1, which
     * makes getComments replace the list instead of appending.
     */
    private int page = 1;
    /**
     * Net number of replies added minus deleted on this screen; for example, two adds and one
     * delete give 1, and deletes alone make it negative.
     */
    private int changedCound = 0;
    private boolean isChanged = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Identifies the post; it is sent as wallId when listing replies and as contentId when
        // adding one.
        contentId = getIntent().getStringExtra("contentId");
        entity = (CommentEntity) getIntent().getSerializableExtra("CommentEntity");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("评论详情");
        bind(R.id.titleRight).setVisibility(View.GONE);
        avatar = bind(R.id.image);
        nameTv = bind(R.id.text_name);
        contentTv = bind(R.id.text_content);
        commentEt = bind(R.id.edit_comment);
        bind(R.id.btn_send).setOnClickListener(this);
        // setUi writes into the views bound just above, so it must run after those binds.
        setUi();
        initRecycler();
    }


    private void setUi() {
        ImageUtils.loadThumbnail(this, avatar, entity.avatar, R.mipmap.default_head);
        String name = entity.userName;
        // A null or empty name shows a placeholder label instead of a blank.
        nameTv.setText(TextUtils.isEmpty(name) ? "未知用户名" : name);
        contentTv.setText(entity.content);
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommentAdapter(R.layout.layout_comment_item);
        mAdapter.setHideReply(false);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty view is shown while the adapter has no rows, for example before the first page
        // arrives.
        mAdapter.setEmptyView(R.layout.view_empty);
        //加载更多
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter is raised before the request, so getComments sees a page other than
                // 1 and sends a cursor.
                page++;
                getComments(page);
            }
        }, recyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The reply is looked up in dataList by adapter position; both are captured as
                // final so the dialog callback deletes that same reply and row.
                final CommentEntity entity = dataList.get(position);
                if (view.getId() == R.id.deleteBtn) {
                    // Deletion runs only after the user confirms; the cancel button gets no
                    // listener, so cancelling does nothing.
                    DialogManager.showOKCancelDialog(getActivity(), "", getString(R.string.delete_comment), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "click logout button");
                            deleteComment(entity, position);
                        }
                    }, null);
                }
            }
        });

        // First load: page is still 1, so no cursor is sent.
        getComments(page);
    }

    /**
     * Deletes by the reply's id; position is the row to drop locally once the server confirms.
     */
    private void deleteComment(CommentEntity entity, final int position) {
        ApiManager.getInstance().deleteComment(entity.id)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, error);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String result = responseBody.string();
                            Log.i(TAG, "删除评论:" + result);
                            JSONObject object = new JSONObject(result);
                            if (100000 == object.optInt("code")) {
                                isChanged = true;
                                // The row is removed locally instead of reloading the list, so
                                // later rows shift up by one position.
                                mAdapter.getData().remove(position);
                                mAdapter.notifyDataSetChanged();
                                // Each confirmed delete lowers the net count and republishes the
                                // result, so the caller sees the latest total whenever this screen
                                // finishes.
                                changedCound--;
                                if (isChanged) {
                                    Intent intent = new Intent();
                                    intent.putExtra("changedCount", changedCound);
                                    setResult(RESULT_OK, intent);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //获取评论列表
    private void getComments(int page) {
        Map<String, String> maps = new HashMap<>();
        // Cursor paging: later pages send the createTime of the last loaded reply. For example,
        // after ten replies, page 2 asks for items after the tenth reply's createTime. Page 1 or
        // an empty list sends no cursor.
        if (page != 1 && dataList.size() != 0) {
            maps.put("cursor", "" + dataList.get(dataList.size() - 1).createTime);
        }
        maps.put("pageSize", "10");
        // wallId scopes the request to the post and parentId to this top-level comment, so only
        // its replies come back.
        maps.put("wallId", contentId);
        maps.put("parentId", entity.id);
        ApiManager.getInstance().getComment(maps)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, error);
                        // Clearing the loading state on failure lets the user trigger load-more
                        // again.
                        mAdapter.loadMoreComplete();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Called first, so the footer leaves its loading state whatever the
                        // response holds.
                        mAdapter.loadMoreComplete();
                        Log.i(TAG);
                        try {
                            String result = responseBody.string();
                            Log.i(TAG, "评论列表:" + result);
                            JSONObject object = new JSONObject(result);
                            if (100000 == object.optInt("code")) {
                                List<CommentEntity> list = new ArrayList<>();
                                JSONObject data = object.optJSONObject("data");
                                JSONArray replies = data.optJSONArray("list");
                                if (replies == null || TextUtils.isEmpty(replies.toString())) {
                                    // A missing list ends paging without touching the loaded rows.
                                    mAdapter.loadMoreEnd();
                                    return;
                                }
                                list = JsonUtil.parseArray(replies.toString(), CommentEntity.class);
                                // This page is the method parameter, not the field. Page 1
                                // replaces the whole list, as happens after an add; other pages
                                // append.
                                if (page == 1) {
                                    dataList.clear();
                                    dataList.addAll(list);
                                    mAdapter.setNewData(dataList);
                                } else {
                                    dataList.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // An empty page means there are no more replies. The footer shows
                                // its end state and load-more stays off until a successful add
                                // turns it back on.
                                if (list.size() == 0) {
                                    mAdapter.loadMoreEnd();
                                    mAdapter.setEnableLoadMore(false);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //添加二级评论
    private void addComments(String content) {
        Map<String, String> maps = new HashMap<>();
        maps.put("content", content);
        maps.put("contentId", contentId);
        // parentCommentId ties the new text to this top-level comment, which makes it a reply.
        maps.put("parentCommentId", entity.id);
        ApiManager.getInstance().addComment(maps)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, error);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String result = responseBody.string();
                            Log.i(TAG, "增加评论:" + result);
                            JSONObject object = new JSONObject(result);
                            if (100000 == object.optInt("code")) {
                                isChanged = true;
                                commentEt.setText("");
                                KeyboardUtils.hideKeyboard(commentEt);
                                // The reload waits 800 ms, then resets to page 1 and re-enables
                                // load-more, so the new reply appears in a fresh first page.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        page = 1;
                                        mAdapter.setEnableLoadMore(true);
                                        getComments(page);
                                    }
                                },800);
                                // Each confirmed add raises the net count, which is then
                                // republished to the caller.
                                changedCound++;
                                if (isChanged) {
                                    Intent intent = new Intent();
                                    intent.putExtra("changedCount", changedCound);
                                    setResult(RESULT_OK, intent);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.btn_send:
                // Only a completely empty field is blocked; the text is sent as typed, without
                // trimming.
                if (TextUtils.isEmpty(commentEt.getText())) {
                    showToast("请先输入评论内容");
                    return;
                }
                addComments(commentEt.getText().toString());
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_comment_list;
    }
}
