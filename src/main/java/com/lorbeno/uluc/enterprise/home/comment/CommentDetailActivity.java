/*
 * Shows one moments post in detail with its paged comment list, and lets the user add, reply to
 * and delete comments. goActivity passes the post, its list position and an isHome flag through
 * the Intent. initView reads them, fills the header through setUi, then initRecycler loads page 1.
 * getComments, addComments and deleteComment each send a request through ApiManager on the io
 * scheduler and handle the JSON reply on the main thread, treating code 100000 as success. The
 * fields page, dataList, parentCommentId and circleItem.commentCount hold the paging state, the
 * loaded comments, the reply target and the post's running comment total, and each count change is
 * broadcast by updateCommentCount over EventBus.
 */
package com.lorbeno.uluc.enterprise.home.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.game.GameModel;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.home.SoftKeyBoardListener;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.activity.ImagePagerActivity;
import com.lorbeno.uluc.enterprise.moments.activity.UserFeedActivity;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.utils.UrlUtils;
import com.lorbeno.uluc.enterprise.moments.widgets.ExpandTextView;
import com.lorbeno.uluc.enterprise.moments.widgets.MultiImageView;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    private ViewStub viewStub;
    private ImageView headerIv;
    private TextView nameTv;
    private TextView timeTv;
    private ExpandTextView contentTv;
    private TextView locationTv;
    private TextView countTv;
    private TextView likeTv;
    private CircleItem circleItem;
    private TextView titleCenter;

    /**
     * Only compared against 1: page 1 is a fresh load that replaces dataList, and any higher value
     * appends a further page using the cursor built in getComments.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private CommentAdapter mAdapter;
    private EditText commentEt;
    /**
     * Id of the comment being replied to; empty means a top-level comment. The reply button sets
     * it, and both hiding the keyboard and a successful post clear it.
     */
    private String parentCommentId;
    /**
     * Request code for CommentListActivity, matched again in onActivityResult.
     */
    private final int COMMENTDETAIL = 8217;
    /**
     * Passed back unchanged as the extra of every EventBus event; it is -1 when the caller
     * supplied none.
     */
    private int position = -1;//朋友圈位置
    private String oldCommentCount = "";

    /**
     * Backing list for the adapter, because setNewData is given this same list. getComments clears
     * it on page 1 and appends later pages, and click positions index into it directly.
     */
    List<CommentEntity> dataList = new ArrayList<>();
    /**
     * Chooses which event type updateCommentCount posts.
     */
    private boolean isHome = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; circleItem travels as a
     * Serializable extra.
     */
    public static void goActivity(Context context, CircleItem circleItem, int position, boolean isHome) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("circleItem", circleItem);
        intent.putExtra("position", position);
        intent.putExtra("isHome", isHome);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // circleItem is dereferenced throughout without a null check, so every caller must supply
        // it.
        circleItem = (CircleItem) getIntent().getSerializableExtra("circleItem");
        position = getIntent().getIntExtra("position", -1);
        isHome = getIntent().getBooleanExtra("isHome", false);
        viewStub = bind(R.id.viewStub);
        headerIv = bind(R.id.headIv);
        nameTv = bind(R.id.nameTv);
        timeTv = bind(R.id.timeTv);
        contentTv = bind(R.id.contentTv);
        locationTv = bind(R.id.text_location);
        countTv = bind(R.id.text_count);
        likeTv = bind(R.id.text_like);
        likeTv.setOnClickListener(this);
        webView = bind(com.holdingfuture.flutterapp.R.id.webView);
        commentEt = bind(R.id.edit_comment);
        bind(R.id.btn_send).setOnClickListener(this);
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("动态详情");
        View titleRight = bind(R.id.titleRight);
        titleRight.setVisibility(View.GONE);
        // setUi must run after all views are bound, since it writes to them and inflates the
        // ViewStub.
        setUi(circleItem);

        initRecycler();
        initKeyboardListener();
        // The literal string "null" is treated like a missing parentId; only a real id causes the
        // forwarded original post to be rendered into layout_parent.
        if (!TextUtils.isEmpty(circleItem.parentId)&&!"null".equals(circleItem.parentId)) {
            FrameLayout layout_parent = bind(R.id.layout_parent);
            DatasUtil.displayForwardView(layout_parent, circleItem.parentBody, true);   //转播动态
        }
    }

    /**
     * 初始化键盘监听
     */
    private SoftKeyBoardListener softKeyBoardListener;

    /**
     * Hiding the keyboard resets the input to a top-level comment, so an abandoned reply does not
     * carry its target into the next send.
     */
    private void initKeyboardListener() {
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // 键盘显示
            @Override
            public void keyBoardShow(int height) {

            }

            // 键盘隐藏
            @Override
            public void keyBoardHide(int height) {
                commentEt.setHint("写评论");
                parentCommentId = "";
            }
        });
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommentAdapter(R.layout.layout_comment_item);
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding has to
        // come first.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request. The cursor comes from the last loaded item,
                // not from this number, so page only separates the first load from later ones.
                page++;
                getComments(page);
            }
        }, recyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is dataList itself and no header is added, so the adapter
                // position indexes dataList directly.
                CommentEntity entity = dataList.get(position);
                switch (view.getId()) {
                    case R.id.text_reply:
                        // Sets the reply target and names the author in the hint ("未知用户" if the
                        // name is empty), then opens the keyboard so the next send becomes a
                        // reply.
                        parentCommentId = entity.id;
                        commentEt.setHint("回复" + (TextUtils.isEmpty(entity.userName) ? "未知用户" : entity.userName));
                        KeyboardUtils.showKeyboard(commentEt);
                        break;
                    case R.id.layout_all:
                        Bundle bundle = new Bundle();
                        bundle.putString("contentId", circleItem.getId());
                        bundle.putSerializable("CommentEntity", entity);
                        // Opens the full reply thread for this comment; any change in count
                        // returns through onActivityResult with COMMENTDETAIL.
                        lunchActivityForResult(CommentListActivity.class, COMMENTDETAIL, bundle);
                        break;
                    case R.id.deleteBtn:
                        // Deletion runs only when the user confirms the dialog; the cancel button
                        // gets no listener.
                        DialogManager.showOKCancelDialog(getActivity(), "", getString(R.string.delete_comment), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "click logout button");
                                deleteComment(entity, position);
                            }
                        }, null);
                        break;
                }

            }
        });

        getComments(page);
    }

    /**
     * Deletes a comment on the server and, on success, updates the total, the list and listeners.
     * The list position is captured at click time.
     */
    private void deleteComment(CommentEntity oldEntity, int position) {
        ApiManager.getInstance().deleteComment(oldEntity.id).subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String s = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, s);
                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        Log.i(TAG);
                        try {
                            String result = s.string();
                            Log.i(TAG, "删除评论:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                // Deleting a top-level comment also removes its replies, so the
                                // total drops by replyCount plus one; e.g. 12 with replyCount 3
                                // becomes 12 - (3 + 1) = 8. A non-numeric value throws
                                // NumberFormatException, which the catch below logs, and the list
                                // is then left untouched.
                                circleItem.commentCount = (Integer.parseInt(circleItem.commentCount) - (Integer.parseInt(oldEntity.replyCount) + 1)) + "";
                                countTv.setText("全部评论(" + circleItem.commentCount + ")");
                                // Removing from getData also removes the item from dataList,
                                // because both are the same list.
                                mAdapter.getData().remove(position);
                                mAdapter.notifyDataSetChanged();
                                updateCommentCount();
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

    /**
     * Loads one page of comments for this post. Page 1 replaces the list and later pages append to
     * it.
     */
    private void getComments(int mPage) {
        Map params = new HashMap();
        // Later pages send the createTime of the last loaded comment as the cursor, so each
        // request continues from the last item shown. The first page, or an empty list, sends no
        // cursor.
        if (mPage != 1 && dataList.size() != 0) {
            params.put("cursor", dataList.get(dataList.size() - 1).createTime + "");
        }
        // The page size is fixed at 10 for every request.
        params.put("pageSize", "10");
        params.put("wallId", circleItem.getId());

        ApiManager.getInstance().getComment(params).subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String s = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, s);
                        // Only a load-more request is marked failed. A failed first load leaves
                        // whatever list is already shown.
                        if (mPage != 1) mAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        Log.i(TAG);
                        try {
                            String result = s.string();
                            Log.i(TAG, "评论列表:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                // Clearing happens only after a success code, so a failed refresh
                                // keeps the old comments visible.
                                if (mPage == 1) dataList.clear();
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray list = data.optJSONArray("list");
                                // A missing list, or an empty later page, ends load-more. An empty
                                // first page goes on to setNewData, which shows the empty view. A
                                // missing data object throws and is logged by the catch.
                                if (list == null || (mPage != 1 && list.length() == 0)) {
                                    mAdapter.loadMoreEnd();
                                    return;
                                }
                                List<CommentEntity> commentEntityList = JsonUtil.parseArray(list.toString(), CommentEntity.class);
                                dataList.addAll(commentEntityList);
                                // The adapter is always given the whole accumulated dataList, so
                                // from page 2 on it redisplays everything loaded so far.
                                mAdapter.setNewData(dataList);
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

    /**
     * Posts a new comment, or a reply when parentCommentId is set, then refreshes the count, the
     * input and the list.
     */
    private void addComments(String message) {
        Map<String, String> map = new HashMap<>();
        map.put("content", message);
        map.put("contentId", circleItem.getId());
        // With no reply target the comment is posted at top level; otherwise it is filed under
        // parentCommentId.
        if (!TextUtils.isEmpty(parentCommentId)) {
            map.put("parentCommentId", parentCommentId);
        }
        ApiManager.getInstance().addComment(map).subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String s = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, s);
                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        Log.i(TAG);
                        try {
                            String result = s.string();
                            Log.i(TAG, "增加评论:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                // The total grows by one for both top-level comments and replies.
                                circleItem.commentCount = (Integer.parseInt(circleItem.commentCount) + 1) + "";
                                countTv.setText("全部评论(" + circleItem.commentCount + ")");
                                updateCommentCount();
                                commentEt.setText("");
                                commentEt.setHint("写评论");
                                parentCommentId = "";
                                KeyboardUtils.hideKeyboard(commentEt);

                                // After 800 ms the list reloads from page 1, replacing dataList so
                                // the new comment appears in the order the server returns.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        page = 1;
                                        getComments(page);
                                    }
                                }, 800);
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

    /**
     * Posts the updated circleItem and its position. The event type is "commentchanged" when
     * opened with isHome and "commentchanged2" otherwise.
     */
    private void updateCommentCount() {
        if (isHome) {
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("commentchanged");
            carrier.setObject(circleItem);
            carrier.setExtra(position);
            EventBus.getDefault().post(carrier);
        } else {
            EventBusCarrier carrier = new EventBusCarrier();
            carrier.setEventType("commentchanged2");
            carrier.setObject(circleItem);
            carrier.setExtra(position);
            EventBus.getDefault().post(carrier);
        }
    }


    /**
     * Fills the header from the post: avatar, name, time, like and comment counts, text, location
     * link, the image grid and optional HTML content.
     */
    private void setUi(CircleItem circleItem) {
        final String content = circleItem.getContent();
        final String location = circleItem.getLocation();
        final double latitude = circleItem.getLatitude();
        final double longtitude = circleItem.getLongitude();

        if (circleItem.publishType.equals("ENTERPRISE")) {
            ImageUtils.loadThumbnail(this, headerIv, circleItem.getUser().getHeadUrl(), R.mipmap.default_head);
        } else {
            ImageUtils.loadThumbnail(this, headerIv, circleItem.getUser().getHeadUrl(), R.mipmap.default_head);
        }
        nameTv.setText(circleItem.getUser().getName());
        timeTv.setText(circleItem.getCreateTime());
        // The like text is only a count; tapping it opens LikeListActivity through onClick.
        likeTv.setText(circleItem.likedCount + "个人点了赞");
        countTv.setText("全部评论(" + circleItem.commentCount + ")");
        oldCommentCount = circleItem.commentCount;

        contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(UrlUtils.formatUrlString(content));
        }

        // A location that is empty or the literal "null" hides the location row.
        if (TextUtils.isEmpty(location) || location.equals("null")) {
            locationTv.setVisibility(View.GONE);
        } else {
            locationTv.setVisibility(View.VISIBLE);
            locationTv.setText(location);
            locationTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A latitude or longitude of exactly 0 counts as absent, and the tap then does
                    // nothing. Otherwise a map marker URL is built with the position as WGS84
                    // coordinates and opened by whichever app handles ACTION_VIEW.
                    if (latitude != 0 && longtitude != 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("http://api.map.baidu.com/marker?");
                        stringBuilder.append("location=").append(latitude).append(",").append(longtitude).append("&");
                        stringBuilder.append("coord_type=wgs84&");
                        stringBuilder.append("title=").append(location).append("&");
                        stringBuilder.append("content=").append(location).append("&");
                        stringBuilder.append("output=html&");
                        stringBuilder.append("src=lorbeno|uluc");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString()));
                        startActivity(intent);
                    }
                }
            });
        }

        //单独处理图片或视频
        viewStub.setLayoutResource(R.layout.comments_viewstub_imgbody);
        // A ViewStub can be inflated only once, so a second call to setUi would throw
        // IllegalStateException here.
        View inflate = viewStub.inflate();
        MultiImageView multiImagView = inflate.findViewById(R.id.multiImagView);
        // The grid shows thumbnails, but a tap opens the full photo list at the same index.
        List<String> photos = circleItem.getThumbImages();
        if (photos != null && photos.size() > 0) {
            multiImagView.setVisibility(View.VISIBLE);
            multiImagView.setList(photos);
            multiImagView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // When GameModel recognises the content as a chess game, any image tap opens
                    // the game for the poster instead of the image viewer.
                    if (GameModel.isChesse(circleItem.getContent())) {
                        UserFeedActivity.startChessGame((BaseActivity) getActivity(), circleItem.getUser().getId());
                    } else {
                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(CommentDetailActivity.this, circleItem.getPhotos(), position, imageSize);
                    }
                }
            });
        } else {
            multiImagView.setVisibility(View.GONE);
        }

        // An empty or literal "null" htmlContent hides the WebView.
        if (TextUtils.isEmpty(circleItem.htmlContent) || circleItem.htmlContent.equals("null")) {
            webView.setVisibility(View.GONE);
        } else {
            String html = getHtmlData(circleItem.htmlContent);
            // The page is loaded with no base URL. getHtmlData never returns null, so the + ""
            // only serves as a string conversion.
            webView.loadDataWithBaseURL(null, html + "", "text/html", "utf-8", null);
        }

    }

    /**
     * Wraps the fragment in a full page with a device-width, non-scalable viewport and a rule that
     * caps images at 100% width, so wide images fit the screen.
     */
    private String getHtmlData(String htmlContent) {
        //注意webview对 图片最大宽度处理
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + htmlContent + "</body></html>";
        return html;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Only an empty field is rejected; whitespace-only text is still sent.
                if (TextUtils.isEmpty(commentEt.getText())) {
                    showToast("请先输入评论内容");
                    return;
                }
                addComments(commentEt.getText().toString());
                break;
            case R.id.left_back:
                finish();
                break;
            // Opens the likes list while keeping this screen on the back stack.
            case R.id.text_like:
                Bundle bundle = new Bundle();
                bundle.putSerializable("circleItem", circleItem);
                lunchActivityNoFinish(LikeListActivity.class, bundle);
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the reply thread reaches this code, and data must then be non-null
        // because getIntExtra is called on it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case COMMENTDETAIL:
                    // Reloads from page 1 so that reply counts changed in the thread are shown.
                    page = 1;
                    getComments(page);
                    // changedCount is added to the total, defaulting to 0 when absent; e.g. 5 with
                    // changedCount 2 gives 7. Unlike the onNext handlers, a non-numeric total here
                    // is not caught.
                    int changedCount = data.getIntExtra("changedCount", 0);
                    circleItem.commentCount = (Integer.parseInt(circleItem.commentCount) + changedCount) + "";
                    countTv.setText("全部评论(" + circleItem.commentCount + ")");
                    updateCommentCount();
                    break;
            }
        }
    }
}
