/*
 * Drives a moments feed screen: it pages feed items through CirclePresenter into
 * CircleMomentAdapter, shows a banner of cards fetched from the server or from the SPUtil cache,
 * and handles likes, comments, deletions and the feed background image. Feed results reach the
 * update2* callbacks of CircleContract.View. Each server call is an ApiManager Rx stream that
 * subscribes on the io scheduler, is bound to the fragment lifecycle, delivers on the main thread
 * and registers its Disposable through addDisposable. commentConfig is the shared state between
 * the comment input box, the send button and the keyboard layout listener, and pageCursor "-1"
 * restarts paging from the first page. The private initView must run before the posted first
 * refresh, because it creates refreshListener and the adapter that later callbacks use.
 */
package com.lorbeno.uluc.enterprise.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.JsonSyntaxException;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.lorbeno.uluc.enterprise.QrScanActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.baseui.widget.SearchView;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.moments.adapter.CircleMomentAdapter;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.bean.CommentConfig;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.bean.FavortItem;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.moments.mvp.contract.CircleContract;
import com.lorbeno.uluc.enterprise.moments.mvp.presenter.CirclePresenter;
import com.lorbeno.uluc.enterprise.moments.utils.CommonUtils;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.moments.widgets.CommentListView;
import com.lorbeno.uluc.enterprise.moments.widgets.DivItemDecoration;
import com.lorbeno.uluc.enterprise.moments.widgets.dialog.UpLoadDialog;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.utils.FileUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view through CircleContract.View, handles the left_back click through
 * View.OnClickListener, and opens a banner card for editing through the banner's
 * OnItemClickListener.
 */
public class FragmentMoment extends BaseFragment implements CircleContract.View, View.OnClickListener , OnItemClickListener {

    /**
     * Request code passed to GalleryFinal.openCamera; the result callback only acts on this code
     * and OPEN_GALLY_CODE.
     */
    public static final int OPEN_CAMERA_CODE = 6545;
    /**
     * Request code for single-image gallery picking, checked in mOnHandlerResultCallback together
     * with OPEN_CAMERA_CODE.
     */
    public static final int OPEN_GALLY_CODE = 6546;
    /**
     * Load type echoed back by the presenter into update2loadData, where it stops the refresh
     * spinner and replaces the adapter data.
     */
    private static final  int TYPE_PULLREFRESH = 1;
    /**
     * Load type that makes update2loadData append the returned items to the adapter's existing
     * list.
     */
    private static  final  int TYPE_UPLOADREFRESH = 2;
    /**
     * Local broadcast action; receiving it makes mPostMomentsBroadcastReceiver reload the feed
     * from the first page.
     */
    public static final String EVENT_POST_NEW_MOMENTS = "com.lorbeno.uluc.enterprise.POST_NEW_MOMENTS";
    /**
     * Request code handed to BaseActivity.checkPermission before the image source dialog is shown.
     */
    public static final int FILE_PERMISION_CODE = 0x123;

    private SuperRecyclerView recyclerView;
    private SearchView search_edittext;

    /**
     * Banner card data. Both the server response and the cached JSON replace it, and onItemClick
     * indexes it by the clicked banner position.
     */
    List<CardEntity> cardEntityList = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private CircleMomentAdapter circleAdapter;
    private CirclePresenter presenter;
    private UpLoadDialog uploadDialog;
    private ImageView sendIv;
    /**
     * Passed unchanged, with type and isHot, into every presenter.loadDataById call. Set these
     * before the view is initialised so that the first load uses them.
     */
    private String orgId = null;
    private String type= "ENTERPRISE";
    private boolean isHot = false;
    private LinearLayout edittextbody;
    private EditText editText;
    private RelativeLayout bodyLayout;
    /**
     * Set by updateEditTextBodyVisible and null once the input box is hidden through that method.
     * callCommentsRequest dereferences it, so sending needs the box to have been opened with a
     * config.
     */
    private CommentConfig commentConfig;
    /**
     * Root view height at the last keyboard change, used by getListviewOffset.
     */
    private int screenHeight;
    /**
     * Height of the input box, captured in the layout listener each time the keyboard height
     * changes.
     */
    private int editTextBodyHeight;
    /**
     * Keyboard height from the last layout pass. The listener compares new values against it and
     * does nothing when they match.
     */
    private int currentKeyboardH;
    /**
     * Height of the tapped feed row, measured in measureCircleItemHighAndCommentItemOffset. It
     * keeps its old value when that row is not on screen.
     */
    private int selectCircleItemH;
    /**
     * Distance from the tapped comment to the bottom of its feed row. getListviewOffset adds it
     * only for replies.
     */
    private int selectCommentItemOffset;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Registered on LocalBroadcastManager in initView(Bundle) and unregistered in onDestroy. Each
     * broadcast resets paging and requests the first page again.
     */
    private BroadcastReceiver mPostMomentsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i(TAG, "new moments has added");
            pageCursor="-1";
            presenter.loadDataById(pageCursor,TYPE_UPLOADREFRESH,orgId,type,isHot);
        }
    };
    /**
     * "-1" marks the first page. A fresh load resets it, and onMoreAsked replaces it with the
     * cursor of a loaded item.
     */
    private String pageCursor="-1";

    String videoFile;

    /**
     * Receives camera and gallery results. Each returned photo that exists on disk starts its own
     * upload through uploadImageBackgroud. Missing files are logged and skipped, a null list is
     * ignored, and a failure shows the error message as a toast.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList){
            if( resultList == null){
                Log.i(TAG, " requestCode:" + requestCode + " resultList is null.");
                return;
            }

            // Results for any other request code are dropped without a message.
            if( requestCode == OPEN_CAMERA_CODE  ||  requestCode == OPEN_GALLY_CODE){
                for(PhotoInfo pinfo : resultList) {
                    String f = pinfo.getPhotoPath();
                    if(FileUtils.isFileExist(f)) {
                        uploadImageBackgroud(f);
                    }else{
                        Log.d(TAG, "the photo file is not exist.. filePath:"+f);
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
            Log.i(TAG, " requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    public void setOrgId(String orgId){
        this.orgId = orgId;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setHot(boolean isHot){
        this.isHot = isHot;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.comments_fragment_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);

        DatasUtil.changeCurrentUser();

        presenter = new CirclePresenter(this);
        initView();

        // Calls the listener directly after showing the spinner, so the first page and the banner
        // load without the user swiping.
        recyclerView.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostMomentsBroadcastReceiver, new IntentFilter(EVENT_POST_NEW_MOMENTS));
        initPopWindow();

        // Requests the banner once more on top of the call inside refreshListener. Each call
        // builds its own Rx chain, so throttleFirst does not merge the two requests.
        getCardFromServer();
    }

    /**
     * Fetches the card list. A response with code 100000 replaces cardEntityList, caches the raw
     * "list" array string through SPUtil.saveBanner and pushes the list to the adapter banner. Any
     * other code or a network error falls back to the cached string when it is non-empty.
     * throttleFirst(2s) only drops repeated emissions within this one stream.
     */
    private void getCardFromServer() {

        ApiManager.getInstance().getUserVcardList().
                subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable throwable) {
                        String error = HttpErrorException.handErrorMessage(throwable);

                        Log.e(TAG,error);

                        // The offline fallback uses the last array cached by a successful
                        // response. If nothing has been cached yet, the banner is left as it was.
                        String dataString =  SPUtil.getBannerData();
                        if(!TextUtils.isEmpty(dataString)){
                            cardEntityList= JsonUtil.parseArray(dataString,CardEntity.class);

                            circleAdapter.setBanner(cardEntityList);
                            int cnt = cardEntityList.size();
                        }
                    }
                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String result = responseBody.string();

                            Log.i(TAG, "名片信息:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // This endpoint reports success as 100000. The comment, delete-moment,
                            // cancel-like and upload endpoints below check for 200 instead.
                            if (100000 == code){
                                cardEntityList.clear();
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                // A response without "data" or "list" makes the next line throw a
                                // NullPointerException, which the catch below logs. The banner
                                // then keeps its previous content.
                                JSONArray array = dataObject.optJSONArray("list");

                                cardEntityList= JsonUtil.parseArray( array.toString(),CardEntity.class);
                                SPUtil.saveBanner(array.toString());
                                circleAdapter.setBanner(cardEntityList);
                            }
                            else {
                                String dataString =  SPUtil.getBannerData();
                                if(!TextUtils.isEmpty(dataString)){
                                    cardEntityList= JsonUtil.parseArray(dataString,CardEntity.class);

                                    circleAdapter.setBanner(cardEntityList);
                                }
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }

                    }});
    }

    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.left_back){
            lunchActivity(MomentsShareActivity.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier message){
        if( message.getEventType().equals("cardnotify") ){
            getCardFromServer();
        }
        if( message.getEventType().equals("momentupdate") ){
            Log.e("is refresh:", "yes");
            refreshListener.onRefresh();
        }
        if( message.getEventType().equals("usreinfo") ){
            getCardFromServer();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister The EventBus
        EventBus.getDefault().unregister(this);
        // The presenter is created in initView(Bundle), so it is null-checked in case the view was
        // never initialised.
        if (presenter != null) {
            presenter.recycle();
        }

        super.onDestroy();
        // Runs after super.onDestroy and still calls getActivity() to reach the
        // LocalBroadcastManager that the receiver was registered on.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostMomentsBroadcastReceiver);
    }

    /**
     * Wires the list, its touch handling, the refresh listener, the adapter, the send button and
     * the keyboard layout observer. The upload dialog is built first, and setViewTreeObserver runs
     * last, because its listener reads edittextbody and layoutManager, which are bound earlier in
     * this method.
     */
    private void initView() {

        initUploadDialog();

        recyclerView =  bind(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Divider height in pixels, passed to DivItemDecoration.
        int dividerHeight = 2;
        DivItemDecoration decoration = new DivItemDecoration(dividerHeight, true);
        recyclerView.addItemDecoration(decoration);

        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the load-more progress view spans the full
        // list width.
        recyclerView.getMoreProgressView().getLayoutParams().width=-1;


        //隐藏输入框点击事件
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so a tap that closes the input box does not
                // also scroll or click the list. When the box is hidden, touches pass through.
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE, null);
                    return true;
                }
                return false;
            }
        });

        refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting the cursor makes the presenter load from the first page rather than
                // continue from the last loaded item.
                pageCursor="-1";
                presenter.loadDataById(pageCursor,TYPE_UPLOADREFRESH,orgId, type ,isHot);
                getCardFromServer();
            }
        };

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!getActivity().isDestroyed()&& getActivity().isFinishing()){
                }

            }
        });

        circleAdapter = new CircleMomentAdapter(getActivity());
        circleAdapter.setCirclePresenter(presenter);
        recyclerView.setAdapter(circleAdapter);

        edittextbody =  bind(R.id.editTextBodyLl);
        editText = bind(R.id.circleEt);
        sendIv = bind(R.id.sendIv);
        // The send button is the only path that posts a comment, through callCommentsRequest.
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 callCommentsRequest();
            }
        });

        setViewTreeObserver();
    }

    /**
     * A trimmed empty text returns before any request is made. On code 200 the server's "result"
     * text is shown as a toast and updateCommentsRequest runs. The text field is not cleared until
     * update2AddComment, so updateCommentsRequest re-reads the same content.
     */
    private void callCommentsRequest() {


        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Only a REPLY config carries a reply target. For a plain comment the server receives a
        // null reply user id.
        String replyUserId = commentConfig.commentType== CommentConfig.Type.REPLY ? commentConfig.replyUser.getId() :null;

        // throttleFirst(3s) applies within this single request stream. Each tap on send builds a
        // new stream.
        ApiManager.getInstance().commentMoments(content, commentConfig.mCircleItem.getId(), replyUserId).
                subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(3, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onComplete() {

                Log.i(TAG, "commentMomentsComplted");
            }

            @Override
            public void onError(Throwable e) {

                ((BaseActivity)getActivity()).closeDialog();
                String errorMessage = HttpErrorException.handErrorMessage(e);
                showToast(" " + errorMessage);
                Log.e(TAG, "commentMoments  error " + errorMessage);
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                ((BaseActivity)getActivity()).closeDialog();
                String result = "";
                try {
                    result = responseBody.string();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Non-200 codes show the code and "description" from the response. The list
                    // and the input box stay unchanged, so the user can retry.
                    if (200 == code) {
                        showToast(jsonObject.optString("result"));
                        updateCommentsRequest();
                    } else {
                        showToast("errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                        Log.i(TAG, "commentMoments error:errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                    }
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException " + e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "IOException " + e.getMessage());
                }
                Log.i(TAG, "get commentMoments:  " + result);
            }
        });
    }

    /**
     * Adds the comment locally through presenter.addComment with the current commentConfig, then
     * hides the box and keyboard. Empty text returns before the hide, so the box stays open. A
     * null presenter skips the add but still hides the box.
     */
    private void updateCommentsRequest() {
        if (presenter != null) {
            String content = editText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            //评论文字内容
            presenter.addComment(content, commentConfig);
        }
        updateEditTextBodyVisible(View.GONE, null);
    }

    private void initUploadDialog() {
        uploadDialog =new UpLoadDialog(getActivity());
    }
    /**
     * 测量
     * 1、整个内容高度跟可见区域高度的差值即键盘的高度，差值小于150时视为键盘隐藏。
     *   这样就能知道键盘是显示还是隐藏
     * 2、键盘显示时，根据点击的那一项Item的高度，确定要y轴滚多少
     */

    private void setViewTreeObserver() {
        // Keyboard detection from the comment block above. The listener fires on every global
        // layout, so the early return on an unchanged height keeps it cheap and stops scrolling
        // from re-triggering itself.
        bodyLayout = (RelativeLayout) bind(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);

                int statusBarH = getStatusBarHeight();//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                // Forces the visible frame to start below the status bar, so the keyboard height
                // is measured from a stable top. Example: root height 1920, r.bottom 1100 and
                // status bar 60 give keyboardH = 1920 - (1100 - 60) = 880, which means the
                // keyboard is shown. With r.bottom 1920 the result is 60, below 150, so the
                // keyboard counts as hidden.
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }
                int keyboardH = screenH - (r.bottom - r.top);

                Log.d(TAG, "screenH＝ " + screenH + " &keyboardH = " + keyboardH + " &r.bottom=" + r.bottom + " &top=" + r.top + " &statusBarH=" + statusBarH);
                if (keyboardH == currentKeyboardH) {//有变化时才处理，否则会陷入死循环
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                // Measured here rather than in onCreateView-time code because the box is only laid
                // out once it has been made visible.
                editTextBodyHeight = edittextbody.getHeight();

                if (keyboardH < 150) {//说明是隐藏键盘的情况
                    // This call also sets commentConfig to null, so later layout passes skip the
                    // scroll below until a new comment target is chosen.
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }
                //偏移listview
                if (layoutManager != null && commentConfig != null) {
                    // circlePosition + 1 is the adapter position of the tapped row, the same shift
                    // used when measuring that row. The offset is the pixel distance from the
                    // list's top given to scrollToPositionWithOffset.
                    layoutManager.scrollToPositionWithOffset(commentConfig.circlePosition + 1, getListviewOffset(commentConfig));
                }
            }
        });
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform dimension by name. getIdentifier returns 0 when the resource does
        // not exist, and the height is then reported as 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Consumes only the first back press of a key repeat, and only while the comment box is
     * visible, by hiding it and returning true. Any other key, or back with the box hidden,
     * returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (edittextbody != null && edittextbody.getVisibility() == View.VISIBLE) {
                updateEditTextBodyVisible(View.GONE, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void update2DeleteCircle(final String circleId) {
        // delete to server here
        callDeleteMoments(circleId);
    }

    /**
     * Asks the server to delete the moment with this id. On code 200 the matching row is removed
     * locally by id. Other codes show the code and description, and network errors show the
     * handled message.
     */
    private void callDeleteMoments(final String circleId) {

        ApiManager.getInstance().deleteMoments(circleId).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(3, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onComplete() {

                Log.i(TAG, "deleteMomentsComplted");
            }

            @Override
            public void onError(Throwable e) {

                ((BaseActivity)getActivity()).closeDialog();
                String errorMessage = HttpErrorException.handErrorMessage(e);
                showToast(" " + errorMessage);
                Log.e(TAG, "deleteMoments  error " + errorMessage);
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                ((BaseActivity)getActivity()).closeDialog();
                String result = "";
                try {
                    result = responseBody.string();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        updateDeleteRequest(circleId);
                    } else {
                        showToast("errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                        Log.i(TAG, "deleteMoments error:errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                    }
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException " + e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "IOException " + e.getMessage());
                }
                Log.i(TAG, "get deleteMoments:  " + result);
            }
        });
    }

    /**
     * Linear search by id. Only the first match is removed and the list refreshed; when no row
     * matches, nothing changes.
     */
    private void updateDeleteRequest(String circleId) {
        List<CircleItem> datas = circleAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            if (circleId.equals(datas.get(i).getId())) {
                datas.remove(i);
                circleAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void update2AddFavorite(int circlePosition, CircleItem circleItem) {
        // call like/cancel like function here
        callLikeRequest(circlePosition, circleItem);
    }

    /**
     * Chooses cancelLikeWall or likeWall from the item's current liked flag. On code 100000 it
     * flips the flag, adjusts the numeric string likedCount by one and redraws only that row.
     * Example: likedCount "7" on an unlike becomes "6". Any other code changes nothing, and the
     * raw result is only logged.
     */
    private void callLikeRequest(final int circlePosition, final CircleItem circleItem) {

        if (circleItem.liked) {
            ApiManager.getInstance().cancelLikeWall(circleItem.getId()).
                    subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                    throttleFirst(3, TimeUnit.SECONDS).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onComplete() {

                    Log.i(TAG, "likeMomentsComplted");
                }

                @Override
                public void onError(Throwable e) {

                    ((BaseActivity)getActivity()).closeDialog();
                    String errorMessage = HttpErrorException.handErrorMessage(e);
                    showToast(" " + errorMessage);
                    Log.e(TAG, "likeMoments  error " + errorMessage);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    ((BaseActivity)getActivity()).closeDialog();
                    String result = "";
                    try {
                        result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");

                        if(100000 == code){
                            //取消点赞
                            circleItem.liked = false;

                            int likeCount = Integer.parseInt(circleItem.likedCount);
                            likeCount -= 1;
                            circleItem.likedCount = ""+likeCount;

                            // notifyItemChanged uses circlePosition exactly as the adapter
                            // supplied it, so it must already be an adapter position.
                            circleAdapter.notifyItemChanged(circlePosition);
                        }

                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException " + e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, "IOException " + e.getMessage());
                    }
                    Log.i(TAG, "get likeMoments:  " + result);
                }
            });
        }else{
            ApiManager.getInstance().likeWall(circleItem.getId()).
                    subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                    throttleFirst(3, TimeUnit.SECONDS).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onComplete() {

                    Log.i(TAG, "likeMomentsComplted");
                }

                @Override
                public void onError(Throwable e) {

                    ((BaseActivity)getActivity()).closeDialog();
                    String errorMessage = HttpErrorException.handErrorMessage(e);
                    showToast(" " + errorMessage);
                    Log.e(TAG, "likeMoments  error " + errorMessage);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    addDisposable(d);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    ((BaseActivity)getActivity()).closeDialog();
                    String result = "";
                    try {
                        result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");

                        if(100000 == code){
                            //点赞
                            circleItem.liked = true;

                            int likeCount = Integer.parseInt(circleItem.likedCount);
                            likeCount += 1;
                            circleItem.likedCount = ""+likeCount;
                            circleAdapter.notifyItemChanged(circlePosition);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException " + e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, "IOException " + e.getMessage());
                    }
                    Log.i(TAG, "get likeMoments:  " + result);
                }
            });
        }

    }

    private void updateLikeRequest(int circlePosition, FavortItem addItem) {

        if (addItem != null) {

            circleAdapter.getDatas().get(circlePosition).getFavorters().add(addItem);
            circleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update2DeleteFavort(int circlePosition, String circleId) {
        // cancel like on server
        callCancelLikeRequest(circlePosition, circleId);

    }

    /**
     * Removes the first favorter whose user id equals SPUtil.getUserID(). When the current user is
     * not in the list, no row changes and no refresh happens.
     */
    private void updateCancelLikeRequest(int circlePosition) {
        List<FavortItem> items = circleAdapter.getDatas().get(circlePosition).getFavorters();
        String myId = SPUtil.getUserID();
        for (int i = 0; i < items.size(); i++) {
            if (myId.equals(items.get(i).getUser().getId())) {
                items.remove(i);
                circleAdapter.notifyDataSetChanged();
                return;
            }
        }
    }


    /**
     * Sends a "cancel" action through likeMoments for this circle. Code 200 removes the current
     * user's favorter entry at circlePosition, and any other code shows the code and description.
     */
    private void callCancelLikeRequest(final int circlePosition, final String circleId) {

        ApiManager.getInstance().likeMoments("cancel", circleId).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(3, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onComplete() {

                Log.i(TAG, "cancellikeMomentsComplted");
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {

                ((BaseActivity)getActivity()).closeDialog();
                String errorMessage = HttpErrorException.handErrorMessage(e);
                showToast(" " + errorMessage);
                Log.e(TAG, "cancellikeMoments  error " + errorMessage);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                ((BaseActivity)getActivity()).closeDialog();
                String result = "";
                try {

                    result = responseBody.string();
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        updateCancelLikeRequest(circlePosition);
                    } else {
                        showToast("errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                        Log.i(TAG, "cancellikeMoments error:errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                    }
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException " + e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, "IOException " + e.getMessage());
                }
                Log.i(TAG, "get cancellikeMoments:  " + result);
            }
        });

    }

    @Override
    public void update2AddComment(int circlePosition, CommentItem addItem) {

        if (addItem != null) {

            circleAdapter.getDatas().get(circlePosition).getComments().add(addItem);
            circleAdapter.notifyDataSetChanged();
        }
        editText.setText("");
    }



    @Override
    public void update2DeleteComment(final int circlePosition, final String commnetId) {

        // Nothing happens until the user confirms. The cancel button has a null listener, so it
        // only dismisses the dialog.
        DialogManager.showOKCancelDialog(getActivity(), "",
                getString(R.string.delete_moment), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.i(TAG, "click logout button");
                        //delete from server here
                        callDeleteComments(circlePosition, commnetId);
                    }
                }, null);
    }

    /**
     * Calls deleteMoment with the id handed to the confirm dialog. Network errors are only logged
     * and no toast is shown, unlike the other delete and like requests. throttleFirst(2s) limits
     * repeats within this stream.
     */
    private void callDeleteComments(final int circlePosition, String id) {

        ApiManager.getInstance().deleteMoment(id).
                subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(2, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {

                        Log.i(TAG, "删除动态成功");
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String error = HttpErrorException.handErrorMessage(throwable);

                        Log.e(TAG,error);

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        String result = "";
                        try {
                            result = responseBody.string();

                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // On 100000 the row is removed by the position captured when the
                            // dialog was shown. Parse errors are logged, and the raw result is
                            // logged as well.
                            if (100000 == code){
                                showToast("删除成功");
                                circleAdapter.getDatas().remove(circlePosition);
                                circleAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }

                        Log.i(TAG, "create card result:" + result);

                    }});
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
        edittextbody.setVisibility(visibility);

        // Does nothing when the config is null.
        measureCircleItemHighAndCommentItemOffset(commentConfig);

        if (View.VISIBLE==visibility) {
            editText.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput( editText.getContext(), editText);

        }else if(View.GONE==visibility){
            ///隐藏键盘
            CommonUtils.hideSoftInput( editText.getContext(), editText);
        }
    }


    @Override
    public void update2loadData(String cursor,int loadType, List<CircleItem> datas) {
        if(loadType==TYPE_PULLREFRESH){
            recyclerView.setRefreshing(false);
            circleAdapter.setDatas(datas);
        }else if(loadType==TYPE_UPLOADREFRESH){
            circleAdapter.getDatas().addAll(datas);
        }

        circleAdapter.notifyDataSetChanged();

        if(datas.size()==10){
            recyclerView.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                   // The next cursor is read from the item at getItemCount() - 2 of the data list.
                   // Any exception, such as an index out of range, is printed and no further page
                   // is requested.
                   try {
                       pageCursor = circleAdapter.getDatas().get(circleAdapter.getItemCount() -2)
                               .cursor;

                        presenter.loadDataById(pageCursor,TYPE_UPLOADREFRESH,orgId, type, isHot);
                    }catch (Exception e){
                        e.printStackTrace();
                   }
                }
            },10);
        }else{
            recyclerView.removeMoreListener();
            recyclerView.hideMoreProgress();
        }
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showLoading(String content) {

    }
    @Override

    public void hideLoading() {
    }

    @Override
    public void chooseImageBackgroud() {

        if (((BaseActivity)getActivity()).checkPermission("file",  FILE_PERMISION_CODE)) {

            DialogManager.showItemsDialog(getActivity(), getString(R.string.img_from), new String[]{getString(R.string.take_photo),
                            getString(R.string.gallery)}, null,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                GalleryFinal.openCamera(OPEN_CAMERA_CODE, mOnHandlerResultCallback);
                            } else {
                                GalleryFinal.openGallerySingle(OPEN_GALLY_CODE, mOnHandlerResultCallback);
                            }
                        }
                    });
        }else{
            Log.i(TAG, "has no permission:android.permission.WRITE_EXTERNAL_STORAGE"); 
        }
    }

    String[] thum;
    @Override
    public void update2DeleteCard(String cardId) {
        callDeleteCard(cardId);
    }

    /**
     * Deletes a card on the server. On code 100000 it shows a toast and reloads the banner from
     * the server instead of editing cardEntityList locally. Parse failures are caught and ignored,
     * and the raw result is logged.
     */
    private void callDeleteCard(String cardId) {
        ApiManager.getInstance().deleteCard(cardId).
                subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(2, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {

                        Log.i(TAG, "删除名片成功");
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String error = HttpErrorException.handErrorMessage(throwable);

                        Log.e(TAG,error);

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        String result = "";
                        try {
                            result = responseBody.string();

                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (100000 == code){
                                showToast("删除名片成功");
                                getCardFromServer();
                            }

                        } catch (Exception e) {
                        }

                        Log.i(TAG, "create card result:" + result);
                    }});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Shows the loading dialog, compresses the single image, and uploads it as a multipart body.
     * Unlike the other requests this one has no throttleFirst. On code 200 the first entry of
     * result.image_urls is passed to requestImageBackgroud. Failures while building the request
     * are caught by the outer try and logged.
     */
    private void uploadImageBackgroud(final String filePath) {

        try {

            ((BaseActivity)getActivity()).showDialog(getString(R.string.loading));
            List<String> images = new ArrayList<>();
            images.add(filePath);
            ApiManager.getInstance().uploadImagesToMoments(MomentsShareActivity.filesToMultipartBody(
                    MomentsShareActivity.compressedImages(getActivity(), images)
            )).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<ResponseBody>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            addDisposable(disposable);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            ((BaseActivity)getActivity()).closeDialog();
                            String result = "";
                            try {
                                result = responseBody.string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (200 == code) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                                    JSONArray jsonArray = jsonObject1.optJSONArray("image_urls");
                                    // optString(0) yields an empty string when the array is empty,
                                    // and that value is still sent as the background URL.
                                    String imageUrl =  jsonArray.optString(0);
                                    requestImageBackgroud(imageUrl);


                                } else {
                                    showToast("errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                                    Log.i(TAG, "uploadImageBackgroud error:errorcode:" + jsonObject.optInt("code") + "\n" + jsonObject.optString("description"));
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException " + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException " + e.getMessage());
                            }
                            Log.i(TAG, "get uploadImageBackgroud:  " + result);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "uploadImageBackgroud is compelete ");


                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity)getActivity()).closeDialog();
                            String errorInfo = HttpErrorException.handErrorMessage(e);
                            Log.i(TAG, "get uploadImageBackgroud the error info:" + errorInfo);
                            showToast("" + errorInfo);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "update fail");
        }
    }

    /**
     * Asks the server to set the feed background to the uploaded URL. On code 200 with a "result"
     * object, the returned "backgroud_url" becomes the stored cover through updateBackgourd.
     * Network errors are shown as a toast.
     */
    private void requestImageBackgroud( String imageUrl) {

        ApiManager.getInstance().requestSetMomentBackgroud(imageUrl).
                subscribeOn(Schedulers.io()).compose(bindToLifecycle()).
                throttleFirst(2, TimeUnit.SECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        String result = "";
                        try {
                            result = responseBody.string();


                            JSONObject jsonObject = new JSONObject(result);

                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                JSONObject jsonObject2 = jsonObject.optJSONObject("result");
                                if(jsonObject2!=null) {
                                    String backgrouImage = jsonObject2.optString("backgroud_url");
                                    updateBackgourd(backgrouImage, null);
                                }

                            }

                        } catch (Exception e) {
                            Log.e(TAG, "parse requestImageBackgroud error:"+ android.util.Log.getStackTraceString(e));
                        }

                        Log.i(TAG, "requestImageBackgroud result:" + result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        String error = HttpErrorException.handErrorMessage(throwable);

                        Log.e(TAG,error);
                        showToast("" + error);
                    }

                    @Override
                    public void onComplete() {

                        Log.i(TAG, "requestImageBackgroudComplted");
                    }
                });
    }

    /**
     * Reads the stored moment info for the current user id, replaces the cover, replaces the
     * signature only when a non-empty one is given, saves the info back and redraws the list.
     * requestImageBackgroud passes a null signature, so the stored signature is kept.
     */
    private void updateBackgourd(String cover,String signature){

        User myuserInfo =SPUtil.getMomentInfo(SPUtil.getUserID());
        myuserInfo.cover = cover;
        if (!TextUtils.isEmpty(signature)) {
            myuserInfo.signature = signature;
        }
        SPUtil.saveMomentInfo(myuserInfo);
        circleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume(){
        // Redraws the list on return so that changes stored while the fragment was paused show up.
        // The adapter is null-checked because it is only created in initView.
        super.onResume();
        if(null!=circleAdapter){
            circleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts the tapped row height, the keyboard, the input box and the list height from the
     * root height, then adds the comment offset for replies. Example: 1920 - 400 - 880 - 120 -
     * 1700 gives -1180 for a plain comment, and with a reply offset of 90 it gives -1090.
     */
    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
            return 0;
        int listviewOffset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight -recyclerView.getHeight();
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            //回复评论的情况
            listviewOffset += selectCommentItemOffset;
        }
        Log.i(TAG, "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }

    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {

        if (commentConfig == null)
            return;

        // layoutManager.getChildAt indexes only attached children, so the adapter position is
        // converted to an index among visible rows. Example: circlePosition 4 with first visible
        // position 3 gives child index 2.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = layoutManager.getChildAt(commentConfig.circlePosition + 1 - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }

        // For replies the walk below uses selectCircleItem, so the tapped row has to be on screen.
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            //回复评论的情况
            CommentListView commentLv = (CommentListView) selectCircleItem.findViewById(R.id.commentList);
            if (commentLv != null) {
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    //选择的commentItem距选择的CircleItem底部的距离
                    selectCommentItemOffset = 0;
                    View parentView = null;
                    // Climbs from the tapped comment view towards the feed row, adding the space
                    // left below each view inside its parent. Example: a comment whose bottom is
                    // 200 in a list 300 tall adds 100, and that list ending at 500 in a 540-tall
                    // parent adds 40, giving 140. The walk stops at the row or when no parent
                    // remains.
                    do {
                        int subItemBottom = selectCommentItem.getBottom();
                        parentView = (View) selectCommentItem.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                            selectCommentItem = parentView;
                        }
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }
    }

    TitlePopup titlePopup ;
    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both sizes. The actions are added in order, so
     * index 0 is create card and index 1 is scan, matching the positions checked in onitemClick.
     */
    private void initPopWindow(){

        titlePopup=new TitlePopup(getActivity(), -2, -2);

        titlePopup.setItemOnClickListener(onitemClick);

        //给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(getActivity(), R.string.create_card, R.mipmap.add));
        titlePopup.addAction(new ActionItem(getActivity(), R.string.scan_barcode, R.mipmap.scan_bar_code_btn));

    }

    /**
     * Position 0 opens CardCreateActivity with no card. Position 1 starts QrScanActivity only when
     * both the camera and audio recording permissions are already granted; otherwise it requests
     * both from the host activity and returns without scanning.
     */
    private TitlePopup.OnItemOnClickListener onitemClick=new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {

            if( position ==0 ) {
                lunchActivity(CardCreateActivity.class);
            }
            else if(position == 1){
                PackageManager pm = FragmentMoment.this.getActivity().getPackageManager();

                String packName= FragmentMoment.this.getActivity().getPackageName();

                boolean permission_camera = ( PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", packName) );
                boolean permission_record = ( PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", packName) );

                if ( permission_camera && permission_record ){
                    startActivity(new Intent(FragmentMoment.this.getActivity(), QrScanActivity.class));
                }
                else {
                    ActivityCompat.requestPermissions(FragmentMoment.this.getActivity(),
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 0x9999);
                }

            }
        }
    };

    @Override
    public void onItemClick(int position) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("cardMessage", cardEntityList.get(position));
        lunchActivity(CardCreateActivity.class,bundle);

    }
}
