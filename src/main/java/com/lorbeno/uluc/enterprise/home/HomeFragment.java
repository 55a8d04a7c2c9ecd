/*
 * Drives a feed screen of moments: it loads pages of items through CirclePresenter, shows them in
 * a SuperRecyclerView backed by CircleAdapter, and handles comment, like, delete and cover-image
 * actions through ApiManager Rx streams whose responses change the adapter's list in place. The
 * adapter is given the presenter, and the presenter reports back through the CircleContract.View
 * methods implemented here, such as update2loadData, update2AddComment and
 * updateEditTextBodyVisible. A global layout listener works out the soft keyboard height and,
 * together with sizes measured when the comment bar opens, scrolls the selected moment so it sits
 * just above the input bar. Reloads of the first page come from pull-to-refresh, an EventBus
 * "momentupdate" event and a local broadcast, and each one resets the page cursor to "-1".
 * initView(Bundle) must run before any of these callbacks, because it creates the presenter,
 * adapter and listeners that the rest of the class reads.
 */
package com.lorbeno.uluc.enterprise.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup;
import com.lorbeno.uluc.enterprise.home.search.SearchAllActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.moments.adapter.CircleAdapter;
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
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;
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
 * Serves as the CircleContract.View for CirclePresenter, as the click handler for the title bar
 * views, and as the banner item listener that opens a card by index.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,CircleContract.View, OnItemClickListener {

    /**
     * Action of the local broadcast this fragment listens for. When any sender broadcasts it
     * through LocalBroadcastManager, mPostMomentsBroadcastReceiver reloads the first page.
     */
    public static final String EVENT_POST_NEW_MOMENTS ="com.lorbeno.uluc.enterprise.POST_NEW_MOMENTS";

    private FrameLayout searchLayout;
    private FrameLayout tabLayout;

    @Override
    public int getRootLayoutId() {
        return R.layout.comments_activity_main;
    }

    /**
     * Call this before initView(Bundle) for it to have any effect. initView() reads orgId once and
     * hides the tab and search bars when it is non-empty, so later calls only change the stored
     * value.
     */
    public void setOrgId(String orgID) {
        this.orgId = orgID;
    }

    private String orgId;

    /**
     * The order matters here. EventBus registration and presenter creation come before initView(),
     * because the adapter built there is handed this presenter and the refresh listener calls it.
     * The first refresh is posted to the swipe view so that it runs once that view is attached,
     * which lets the spinner show while page one loads.
     */
    @Override
    public void initView(Bundle bundle) {
        EventBus.getDefault().register(this);

        DatasUtil.changeCurrentUser();
        presenter = new CirclePresenter(this);
        initView();

        recyclerView.getSwipeToRefresh().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });

        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostMomentsBroadcastReceiver,new IntentFilter(EVENT_POST_NEW_MOMENTS));

        initTitle();
    }

    private ImageView leftBack;

    /**
     * Sets up the shared title bar. The left icon opens the share screen, the search area opens
     * global search, and the right text slot is replaced by an add button that shows titlePopup
     * anchored on the top bar.
     */
    private void initTitle() {
        leftBack = (ImageView) bind(R.id.left_back);
        leftBack.setImageResource(R.mipmap.icon_send_moment_share);
        leftBack.setOnClickListener(this);

        bind(R.id.searchParent).setOnClickListener(this);

        ((TextView) bind(R.id.titleCenter)).setText(getString(R.string.home_page));

        initListener(this, new View[]{leftBack});


        // The right title text is emptied and its right margin set to zero. The try block guards
        // the cast in case its layout params are not RelativeLayout params.
        TextView titleRight= (TextView)bind(R.id.titleRight);
        titleRight.setText("");
        try {
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) titleRight.getLayoutParams();
            layoutParams.rightMargin=ScreenUtils.dp2px(getActivity(),0);
            titleRight.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The popup must exist before the add button's click listener can show it.
        initPopWindow();

        getAddImgBtn(getActivity(),titleRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(bind(R.id.top_bar));
            }
        });

    }

    /**
     * Hides the text view b and puts an ImageButton with the add icon into b's parent in its
     * place, then returns the button so the caller can attach a click handler. b must sit directly
     * inside a ViewGroup and carry RelativeLayout params, or the casts throw ClassCastException.
     * Radius is the pixel size of the named dimension, and it serves as the icon's width, height
     * and right margin.
     */
    public static View getAddImgBtn(Context context, TextView b){
        Drawable drawable = context.getResources().getDrawable(R.mipmap.add);
        int Radius=context.getResources().getDimensionPixelSize(R.dimen.px_20_0_dp);
        drawable.setBounds(0,0,Radius,Radius);
        b.setCompoundDrawables(null,null,drawable,null);
        ImageUtils.buttonEffect(b);
       // layoutParams2 is b's own params object, not a copy, so the size, centering and margin
       // written to it below also change b's layout.
       final  RelativeLayout.LayoutParams layoutParams2= (RelativeLayout.LayoutParams) b.getLayoutParams();
        b.setVisibility(View.GONE);
        ImageButton addImgBtn = new ImageButton(context);
        addImgBtn.setImageResource(R.mipmap.add);
        addImgBtn.setBackground(null);
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width=Radius;
        layoutParams2.width=Radius;
        layoutParams2.height=Radius;
        layoutParams.height=Radius;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        layoutParams2.rightMargin=Radius;
        layoutParams.rightMargin=Radius;

        addImgBtn.setLayoutParams(layoutParams);
        addImgBtn.setTag("rightCreate");
        ((ViewGroup)b.getParent()).addView(addImgBtn,layoutParams2);
        return addImgBtn;
  }

    /**
     * Handles the title bar views registered in initTitle and ignores any other id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.left_back:
                lunchActivity(MomentsShareActivity.class);
                break;
            case R.id.searchParent:
                lunchActivity(SearchAllActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading(String title) {
    }

    @Override
    public void showError(String msg) {
    }

    //***************************************评论  相关代码*******************************************************

    /**
     * 拍照获取图片
     */
    public static final int OPEN_CAMERA_CODE = 0x1991;
    /**
     * 相册获取图片
     */
    public static final int OPEN_GALLY_CODE = 0x1992;

    /**
     * 申请读写文件权限返回码
     */
    public static final int FILE_PERMISION_CODE = 0x123;

    /**
     * Load types passed to presenter.loadData and handed back in update2loadData. TYPE_PULLREFRESH
     * replaces the list, and TYPE_UPLOADREFRESH appends another page to it.
     */
    private static final int TYPE_PULLREFRESH=1;
    private static final int TYPE_UPLOADREFRESH=2;

    /**
     * EventBus delivers this on the main thread. Only the "momentupdate" type is handled: it
     * reloads page one through the same listener that pull-to-refresh uses. Other types fall
     * through and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier carrier) {
        switch (carrier.getEventType()) {
            case "momentupdate":
                refreshListener.onRefresh();
                break;
        }
    }

    /**
     * Undoes the registrations made in initView(Bundle): the EventBus subscription, the
     * presenter's resources, and the local broadcast receiver.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.recycle();
        }
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostMomentsBroadcastReceiver);
    }

    /**
     * Created in initView(). The swipe gesture, the first automatic load and the EventBus handler
     * all share it, so all three reset the cursor in the same way.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private CircleAdapter circleAdapter;
    private SuperRecyclerView recyclerView;


    private LinearLayoutManager layoutManager;
    private LinearLayout edittextbody;
    private EditText editText;
    private ImageView sendIv;

    /**
     * Sizes recorded by the global layout listener whenever the keyboard height changes: the root
     * view height, the height of the comment input bar, and the keyboard height derived from the
     * visible frame.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    /**
     * Measured when the comment bar opens. The first is the selected moment's row height. The
     * second, used for replies only, is the distance from the tapped comment's bottom to the
     * bottom of that row.
     */
    private int selectCircleItemH;
    private int selectCommentItemOffset;

    private RelativeLayout bodyLayout;

    /**
     * Target of the comment being typed. It is set when the input bar opens and reset to null when
     * the bar closes. callCommentsRequest reads it without a null check, so sending needs the bar
     * to have been opened with a config.
     */
    private CommentConfig commentConfig;
    private CirclePresenter presenter;

    /**
     * Binds the views and wires up the list. It must run after presenter has been assigned,
     * because the adapter is given that presenter and the refresh listener calls it.
     */
    private void initView(){

        tabLayout = (FrameLayout) bind(R.id.tab_layout);
        searchLayout = (FrameLayout) bind(R.id.layout_search);

        // When orgId is non-empty, both the tab bar and the search bar are hidden. With no orgId,
        // both stay as inflated.
        if(!TextUtils.isEmpty(orgId)){
            tabLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }

        initUploadDialog();

        recyclerView= (SuperRecyclerView) bind(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DivItemDecoration(2,true));

        // Stretches the load-more progress view to the full width of the list.
        recyclerView.getMoreProgressView().getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;

        // While the comment bar is open, the first touch on the list closes the bar and the
        // keyboard. That touch is consumed, so it neither scrolls the list nor clicks an item.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    updateEditTextBodyVisible(View.GONE, null);
                    return true;
                }
                return false;
            }
        });

        // Every pull resets pageCursor to "-1", the first-page value, and asks for a load that
        // replaces the list.
        refreshListener=new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                pageCursor = "-1";
                presenter.loadData(pageCursor,TYPE_PULLREFRESH);
            }
        };

        recyclerView.setRefreshListener(refreshListener);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!getActivity().isDestroyed()&&getActivity().isFinishing()){
                }
            }
        });


        // The adapter receives the presenter so its item actions can reach it. The presenter then
        // answers through this fragment's view methods.
        circleAdapter = new CircleAdapter(getActivity());
        circleAdapter.setCirclePresenter(presenter);
        recyclerView.setAdapter(circleAdapter);


        edittextbody = (LinearLayout) bind(R.id.editTextBodyLl);
        editText = (EditText) bind(R.id.circleEt);
        sendIv = (ImageView) bind(R.id.sendIv);
        sendIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callCommentsRequest();
            }
        });
        // Installed after edittextbody is bound, because the layout listener reads that view's
        // height.
        setViewTreeObserver();
    }

    /**
     * Fetches a separate list and passes it to the adapter through setRecyclerViewData.
     * update2loadData calls this after every feed load. The response is used only when it
     * succeeded and its data is a JSONObject; the "list" array inside is parsed into
     * HotChannelEntity objects. Any other response leaves the adapter's list as it was.
     */
    private void getHotChannel() {
        ApiManager.getInstance().getHotChannel(getActivity(), new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData response) {
                if(response.success&&response.data instanceof JSONObject){
                    List<HotChannelEntity> hotChannelEntityList=new ArrayList<>();
                    hotChannelEntityList= JsonUtil.parseArray(((JSONObject) response.data).optJSONArray("list").toString(),HotChannelEntity.class);
                    circleAdapter.setRecyclerViewData(hotChannelEntityList);
                }
            }
        });
    }

    /**
     * Sends the trimmed input as a comment on commentConfig's moment, and blank input sends
     * nothing. For a REPLY config, the replied-to user's id is sent; otherwise that argument is
     * null. On code 200, the server's "result" text is toasted and updateCommentsRequest adds the
     * comment locally. Any other code shows the code and description.
     */
    private void callCommentsRequest() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        String replyUserId=null;
        if(commentConfig.commentType== CommentConfig.Type.REPLY){
            replyUserId=commentConfig.replyUser.getId();
        }
        // The request runs on the io scheduler and delivers on the main thread. bindToLifecycle
        // ties it to the fragment's lifecycle, and throttleFirst lets through only the first
        // emission in any 3-second window of this stream.
        ApiManager.getInstance().commentMoments(content,commentConfig.mCircleItem.getId(),replyUserId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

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
                    public void onNext(ResponseBody response) {
                        ((BaseActivity)getActivity()).closeDialog();
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            // This endpoint reports success with code 200. The like, unlike,
                            // delete-comment and delete-card handlers further down check for
                            // 100000 instead.
                            if(200==data.optInt("code")){
                                showToast(data.optString("result"));
                                updateCommentsRequest();
                            }else {
                                showToast("errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                                Log.i(TAG,"commentMoments error:errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                            }

                        } catch (JsonSyntaxException jse) {
                            Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                        } catch (JSONException je) {
                            Log.e(TAG, "JSONException "+ je.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException "+ e.getMessage());
                        }
                        Log.i(TAG, "get commentMoments:  " + str);
                    }
                });

    }

    /**
     * Runs after the server has accepted the comment. It re-reads the input, which still holds the
     * text, lets the presenter add the comment locally with the same commentConfig, and then
     * closes the bar. The input is cleared in update2AddComment. If the text has become blank in
     * the meantime, this returns before closing the bar. With no presenter, the bar is closed and
     * nothing is added.
     */
    private void updateCommentsRequest() {
        if (presenter != null) {
            String content = editText.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            presenter.addComment(content, commentConfig);
        }
        updateEditTextBodyVisible(View.GONE, null);
    }

    private UpLoadDialog uploadDialog;

    private void initUploadDialog() {
        uploadDialog = new UpLoadDialog(getActivity());
    }

    /**
     * Detects soft keyboard changes from layout passes on bodyLayout. The keyboard height is the
     * root height minus the visible frame height, with the frame top forced to the status bar
     * height. Example: with a root of 1920, a status bar of 72 and a visible bottom of 1100, the
     * keyboard height is 1920 - (1100 - 72) = 892. When the keyboard is gone the bottom is 1920,
     * the result is 72, and the bar is hidden.
     */
    private void setViewTreeObserver() {
        bodyLayout = (RelativeLayout) bind(R.id.bodyLayout);
        final ViewTreeObserver swipeRefreshLayoutVTO = bodyLayout.getViewTreeObserver();
        swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH =  getStatusBarHeight();//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                if(r.top != statusBarH ){
                    //沉浸式状态栏时r.top＝0，改用getStatusBarHeight获取的状态栏高度
                    r.top = statusBarH;
                }
                int keyboardH = screenH - (r.bottom - r.top);
                Log.d(TAG, "screenH＝ "+ screenH +" &keyboardH = " + keyboardH + " &r.bottom=" + r.bottom + " &top=" + r.top + " &statusBarH=" + statusBarH);

                if (keyboardH == currentKeyboardH) {//有变化时才处理
                    return;
                }

                // currentKeyboardH is stored before the threshold test, so both showing and hiding
                // the keyboard update the value that getListviewOffset subtracts.
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();

                // The 150 px threshold has to be larger than the status bar height, because with
                // no keyboard the formula yields the frame top rather than zero.
                if (keyboardH < 150) {//说明是隐藏键盘的情况
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }
                //偏移listview
                if(layoutManager != null && commentConfig != null){
                    // A moment's row is at circlePosition + 1 in the layout manager, the same
                    // index measureCircleItemHighAndCommentItemOffset reads. The offset puts that
                    // row where its bottom lands above the input bar.
                    layoutManager.scrollToPositionWithOffset( commentConfig.circlePosition + 1, getListviewOffset(commentConfig));
                }
            }
        });
    }


    /**
     * Looks up the platform's status_bar_height dimension by name. It returns 0 when the resource
     * is not found, and keyboard heights are then computed with a frame top of zero.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A Fragment has no onKeyDown to override, so this takes effect only if the host passes key
     * events in. It returns true when a first, non-repeated back press closed the open comment
     * bar. Otherwise it returns false so the caller can handle back as usual.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (edittextbody != null && edittextbody.getVisibility() == View.VISIBLE) {
                updateEditTextBodyVisible(View.GONE, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes a whole moment. The list entry is removed only after the server confirms with code
     * 200.
     */
    @Override
    public void update2DeleteCircle(String circleId) {
        callDeleteMoments(circleId);
    }

    private void callDeleteMoments(final String circleId) {
        ApiManager.getInstance().deleteMoments(circleId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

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
                    public void onNext(ResponseBody response) {
                        ((BaseActivity)getActivity()).closeDialog();
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            if(200==data.optInt("code")){
                                updateDeleteRequest(circleId);
                            }else {
                                showToast("errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                                Log.i(TAG,"deleteMoments error:errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                            }

                        } catch (JsonSyntaxException jse) {
                            Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                        } catch (JSONException je) {
                            Log.e(TAG, "JSONException "+ je.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException "+ e.getMessage());
                        }
                        Log.i(TAG, "get deleteMoments:  " + str);
                    }
                });
    }

    /**
     * Removes the first entry whose id equals circleId from the adapter's own list and refreshes
     * it; if nothing matches, nothing changes. circleId must not be null, because equals is called
     * on it.
     */
    private void updateDeleteRequest(String circleId) {
        List<CircleItem> circleModels = circleAdapter.getDatas();
        for (int i = 0; i < circleModels.size(); i++) {
            if (circleId.equals(circleModels.get(i).getId())) {
                circleModels.remove(i);
                circleAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void update2AddFavorite(int circlePosition, CircleItem circleItem) {
        callLikeRequest(circlePosition, circleItem);
    }

    /**
     * Toggles the like state according to the item's current liked flag: a liked item calls
     * cancelLikeWall, and any other item calls likeWall. Each branch changes local state only on
     * code 100000 and rebinds just the row at circlePosition. Other codes and errors leave the
     * item as it was.
     */
    private void callLikeRequest(final int circlePosition, final CircleItem circleItem) {
        if (circleItem.liked) {
            ApiManager.getInstance().cancelLikeWall(circleItem.getId()).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {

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
                        public void onNext(ResponseBody response) {
                            ((BaseActivity)getActivity()).closeDialog();
                            String str="";
                            try {
                                str = response.string();
                                JSONObject data=new JSONObject(str);
                                if(100000==data.optInt("code")){
                                    circleItem.liked=false;
                                    // likedCount is stored as a decimal string, so it is parsed,
                                    // lowered by one and turned back into a string; for example,
                                    // "7" becomes "6".
                                    circleItem.likedCount=(Integer.parseInt(circleItem.likedCount)-1)+"";
                                    circleAdapter.notifyItemChanged(circlePosition);
                                }

                            } catch (JsonSyntaxException jse) {
                                Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                            } catch (JSONException je) {
                                Log.e(TAG, "JSONException "+ je.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException "+ e.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + str);
                        }
                    });
        }else {
            ApiManager.getInstance().likeWall(circleItem.getId()).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {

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
                        public void onNext(ResponseBody response) {
                            ((BaseActivity)getActivity()).closeDialog();
                            String str="";
                            try {
                                str = response.string();
                                JSONObject data=new JSONObject(str);
                                if(100000==data.optInt("code")){
                                    circleItem.liked=true;
                                    // The same round trip in the other direction: "7" becomes "8"
                                    // and the item is marked liked.
                                    circleItem.likedCount=(Integer.parseInt(circleItem.likedCount)+1)+"";
                                    circleAdapter.notifyItemChanged(circlePosition);
                                }

                            } catch (JsonSyntaxException jse) {
                                Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                            } catch (JSONException je) {
                                Log.e(TAG, "JSONException "+ je.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException "+ e.getMessage());
                            }
                            Log.i(TAG, "get likeMoments:  " + str);
                        }
                    });
        }
    }

    private void updateLikeRequest(final int circlePosition, final FavortItem response) {
        List<CircleItem> circleItems = circleAdapter.getDatas();
        if (response != null) {
            circleItems.get(circlePosition).getFavorters().add(response);
            circleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the current user's like by calling likeMoments with "cancel". On code 200,
     * updateCancelLikeRequest drops it from the local list.
     */
    @Override
    public void update2DeleteFavort(int circlePosition, String circleId) {
        callCancelLikeRequest(circlePosition, circleId);
    }

    /**
     * Finds the first favorter whose user id equals the stored user id, removes it and refreshes
     * the list. If the user has no entry on that moment, nothing changes.
     */
    private void updateCancelLikeRequest(int circlePosition) {
        List<CircleItem> circleItems = circleAdapter.getDatas();
        List<FavortItem> items = circleItems.get(circlePosition).getFavorters();
        String uid= SPUtil.getUserID();
        for (int i = 0; i < items.size(); i++) {
            if (uid.equals(items.get(i).getUser().getId())) {
                items.remove(i);
                circleAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void callCancelLikeRequest(final int circlePosition, String circleId) {
        ApiManager.getInstance().likeMoments("cancel",circleId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "cancellikeMomentsComplted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity)getActivity()).closeDialog();
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        showToast(" " + errorMessage);
                        Log.e(TAG, "cancellikeMoments  error " + errorMessage);

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        ((BaseActivity)getActivity()).closeDialog();
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            if(200==data.optInt("code")){
                                updateCancelLikeRequest(circlePosition);
                            }else {

                                showToast("errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                                Log.i(TAG,"cancellikeMoments error:errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                            }

                        } catch (JsonSyntaxException jse) {
                            Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                        } catch (JSONException je) {
                            Log.e(TAG, "JSONException "+ je.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, "IOException "+ e.getMessage());
                        }
                        Log.i(TAG, "get cancellikeMoments:  " + str);
                    }
                });
    }

    /**
     * Appends the new comment to the moment at circlePosition in the adapter's data and refreshes.
     * The input text is cleared even when addItem is null.
     */
    @Override
    public void update2AddComment(int circlePosition, CommentItem addItem) {
        List<CircleItem> circleItems = circleAdapter.getDatas();
        if (addItem != null) {
            circleItems.get(circlePosition).getComments().add(addItem);
            circleAdapter.notifyDataSetChanged();
        }
        editText.setText("");
    }

    /**
     * Asks for confirmation first. Only the dialog's confirm listener sends the delete request.
     */
    @Override
    public void update2DeleteComment(final int circlePosition, final String commentId) {
        DialogManager.showOKCancelDialog(getActivity(), "", getString(R.string.delete_moment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "click logout button");
                callDeleteComments(circlePosition, commentId);
            }
        }, null);

    }

    /**
     * Calls deleteMoment with the comment id. On code 100000 it shows a toast and removes the
     * adapter entry at circlePosition. Network errors are only logged, and any exception while
     * parsing is caught without logging, so a failure leaves the list unchanged.
     */
    private void callDeleteComments(final int circlePosition,String commentId) {
        ApiManager.getInstance().deleteMoment(commentId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "删除动态成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        Log.i(TAG);
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            if(100000==data.optInt("code")){
                                showToast("删除成功");
                                circleAdapter.getDatas().remove(circlePosition);
                                circleAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception je) {

                        }
                        Log.i(TAG, "create card result:" + str);
                    }
                });
    }

    /**
     * Opens or closes the comment input bar. The config is stored first (null when closing), then
     * the selected row is measured while the list still has its layout from before the keyboard,
     * and only then is the keyboard shown or hidden. The layout pass that follows reaches the
     * global layout listener, which uses these measurements in getListviewOffset.
     */
    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig=commentConfig;
        edittextbody.setVisibility(visibility);
        measureCircleItemHighAndCommentItemOffset(commentConfig);

        if(View.VISIBLE==visibility){
            editText.requestFocus();
            //弹出键盘
            CommonUtils.showSoftInput(editText.getContext(), editText);
        }else if(View.GONE==visibility){
            //隐藏键盘
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    /**
     * Applies a page sent by the presenter. A pull refresh stops the spinner and replaces the
     * adapter data, and a load-more appends to it. A page of exactly 10 items sets up the
     * load-more listener again, with 10 as its second argument. Any other page size removes the
     * listener and hides its progress view. The hot channel list is fetched again after every
     * load.
     */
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
                    try {
                        // The next page's cursor comes from the data element at index
                        // getItemCount() - 2. Any exception here, such as an index out of range,
                        // is printed and no request is sent.
                        pageCursor=circleAdapter.getDatas().get(circleAdapter.getItemCount()-2).cursor;
                        presenter.loadData(pageCursor, TYPE_UPLOADREFRESH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        }else {
            recyclerView.removeMoreListener();
            recyclerView.hideMoreProgress();
        }

        getHotChannel();

    }

    /**
     * Picks a new cover image once BaseActivity's file permission check passes. List position 0
     * opens the camera and any other position opens the single-image gallery; both report to
     * mOnHandlerResultCallback with their own request code. Without permission it only logs.
     */
    @Override
    public void chooseImageBackgroud() {
        boolean checkResult = ((BaseActivity)getActivity()).checkPermission("file", FILE_PERMISION_CODE);
        if (checkResult) {

            DialogManager.showItemsDialog(getActivity(), getString(R.string.img_from), new String[]{getString(R.string.take_photo),getString(R.string.gallery)}, null, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(0==position){
                        GalleryFinal.openCamera(OPEN_CAMERA_CODE,mOnHandlerResultCallback);
                    }else {
                        GalleryFinal.openGallerySingle(OPEN_GALLY_CODE,mOnHandlerResultCallback);
                    }
                }
            });

        }else {
            Log.i(TAG,"has no permission:"+ Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Deletes a card by id and shows a toast on code 100000. No local list changes here, and
     * errors are only logged.
     */
    private void callDeleteCard(final String cardId) {
        ApiManager.getInstance().deleteCard(cardId).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "删除名片成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        Log.i(TAG);
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            if(100000==data.optInt("code")){
                                showToast("删除名片成功");
                            }

                        } catch (Exception je) {

                        }
                        Log.i(TAG, "create card result:" + str);
                    }
                });
    }

    @Override
    public void update2DeleteCard(String cardId) {
        callDeleteCard(cardId);

    }

    /**
     * "-1" asks for the first page. Load-more replaces it with an item's cursor, and every refresh
     * path sets it back to "-1".
     */
    private String pageCursor="-1";


    /**
     * First step of changing the cover. It shows a loading dialog, compresses the single image,
     * uploads it as a multipart body, and on code 200 passes the first URL of result.image_urls to
     * requestImageBackgroud. The outer try only covers building and subscribing to the request,
     * and failures there are logged. This stream has no throttleFirst.
     */
    private void uploadImageBackgroud(String imagepath) {
        try {
            ((BaseActivity)getActivity()).showDialog(getString(R.string.loading));
            List<String> paths=new ArrayList<>();
            paths.add(imagepath);
            ApiManager.getInstance().uploadImagesToMoments(MomentsShareActivity.filesToMultipartBody(MomentsShareActivity.compressedImages(getActivity(),paths))).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ResponseBody response) {
                            ((BaseActivity)getActivity()).closeDialog();
                            String str="";
                            try {
                                str = response.string();
                                JSONObject data=new JSONObject(str);
                                if(200==data.optInt("code")){
                                    JSONArray imageArray=data.optJSONObject("result").optJSONArray("image_urls");

                                    requestImageBackgroud(imageArray.optString(0));

                                }else {

                                    showToast("errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                                    Log.i(TAG,"uploadImageBackgroud error:errorcode:"+data.optInt("code")+"\n"+data.optString("description"));
                                }

                            } catch (JsonSyntaxException jse) {
                                Log.e(TAG, "JsonSyntaxException "+ jse.getMessage());
                            } catch (JSONException je) {
                                Log.e(TAG, "JSONException "+ je.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "IOException "+ e.getMessage());
                            }
                            Log.i(TAG, "get uploadImageBackgroud:  " + str);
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
            Log.e(TAG,e.getMessage());
            Log.e(TAG, "update fail");
        }
    }

    /**
     * Second step: asks the server to use the uploaded URL as the cover. On code 200 with a result
     * object, the returned backgroud_url is saved locally through updateBackgourd. Any failure
     * while parsing is logged with its stack trace.
     */
    private void requestImageBackgroud(String imageUrl) {
        ApiManager.getInstance().requestSetMomentBackgroud(imageUrl).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "requestImageBackgroudComplted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                        showToast("" + errorMessage);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        Log.i(TAG);
                        String str="";
                        try {
                            str = response.string();
                            JSONObject data=new JSONObject(str);
                            if(200==data.optInt("code")){
                                JSONObject result=data.optJSONObject("result");
                                if(result!=null){
                                    String cover=result.optString("backgroud_url");
                                    updateBackgourd(cover,null);
                                }
                            }
                        }catch (Exception e){
                            Log.e(TAG,"parse requestImageBackgroud error:" + android.util.Log.getStackTraceString(e));
                        }
                        Log.i(TAG, "requestImageBackgroud result:" + str);
                    }
                });
    }

    /**
     * Updates the current user's stored moment info. The cover is always replaced, but the
     * signature only when it is non-empty, so passing null keeps the saved signature. The adapter
     * is refreshed afterwards.
     */
    private void updateBackgourd(String cover,String signature){
        User user=SPUtil.getMomentInfo(SPUtil.getUserID());
        user.cover=cover;
        if(!TextUtils.isEmpty(signature)){
            user.signature=signature;
        }
        SPUtil.saveMomentInfo(user);
        circleAdapter.notifyDataSetChanged();
    }

    /**
     * Receives photos from GalleryFinal for both request codes used in chooseImageBackgroud. Each
     * returned path that exists on disk is uploaded, and missing files are logged and skipped. A
     * null list or any other request code does nothing.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHandlerResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList == null) {
                Log.i(TAG, " requestCode:" + reqeustCode + " resultList is null.");
                return;
            }
            switch (reqeustCode) {
                case OPEN_CAMERA_CODE:
                case OPEN_GALLY_CODE:
                    for (PhotoInfo imageItem : resultList){
                        String filePath = imageItem.getPhotoPath();
                        if(FileUtils.isFileExist(filePath)) {
                            uploadImageBackgroud(filePath);
                        } else {
                            Log.d(TAG, "the photo file is not exist.. filePath:"+filePath);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            showToast(errorMsg);
            Log.i(TAG, " requestCode:" + requestCode + " errorMsg:" + errorMsg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * circleAdapter is null until the view has been set up, hence the check. Once it exists, every
     * row is rebound on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (circleAdapter != null){
            circleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the offset from the list top used by scrollToPositionWithOffset. It is the screen
     * height minus the row height, the keyboard, the input bar and the title icon's height.
     * Example: 1920 - 400 - 892 - 120 - 144 = 364. For a reply, selectCommentItemOffset is added,
     * so 364 + 150 = 514, which lines up the tapped comment rather than the row's bottom. A null
     * config gives 0.
     */
    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
        {
            return 0;
        }
        //这里如果你的listview上面还有其它占高度的控件，则需要减去该控件高度，listview的headview除外。
        int listviewOffset = screenHeight
                - selectCircleItemH
                - currentKeyboardH
                - editTextBodyHeight
                - leftBack.getHeight();
        if (commentConfig.commentType == CommentConfig.Type.REPLY){
            //回复评论的情况
            listviewOffset = listviewOffset + selectCommentItemOffset;
        }
        Log.i(TAG, "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }

    /**
     * Records the selected row's height and, for replies, the distance from the tapped comment's
     * bottom to the row's bottom. Only rows on screen are children of the layout manager, so the
     * child index is the adapter row circlePosition + 1 minus the first visible position. For
     * example, row 6 with first visible position 4 is child 2. If that child is absent,
     * selectCircleItemH keeps its previous value.
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
            return;

        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = layoutManager.getChildAt(commentConfig.circlePosition + 1 - firstPosition);

        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }

        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            CommentListView commentLv = (CommentListView) selectCircleItem.findViewById(R.id.commentList);
            if(commentLv!=null){
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    //选择的commentItem距选择的CircleItem底部的距离
                    selectCommentItemOffset = 0;
                    // Walks up from the comment view, adding at each level the gap between the
                    // child's bottom and its parent's height, and stops when it reaches the row
                    // itself. Example: a comment whose bottom is at 80 in a list 200 high adds
                    // 120. That list's bottom at 500 in a container 520 high adds 20, for a total
                    // of 140 if the container is the row.
                    View parentView = selectCommentItem;
                    do {
                        int subItemBottom = parentView.getBottom();
                        parentView = (View) parentView.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                        }
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }

        }
    }

    /**
     * Reloads page one when a new moment is posted. Unlike pull-to-refresh, it does not show the
     * swipe spinner first.
     */
    private BroadcastReceiver mPostMomentsBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"new moments has added");
            pageCursor = "-1";
            presenter.loadData(pageCursor, TYPE_PULLREFRESH);
        }
    };

    //标题栏右侧弹出菜单
    TitlePopup titlePopup;
    /**
     * The order of the addAction calls sets the positions that onitemClick switches on: 0 creates
     * a card and 1 scans a code. Dismissing the popup restores the window background alpha to 1.
     */
    private void initPopWindow(){
        titlePopup=new TitlePopup(getActivity(),-2,-2);
        titlePopup.setItemOnClickListener(onitemClick);
        titlePopup.addAction(new ActionItem(getActivity(), R.string.create_card,R.mipmap.add));
        titlePopup.addAction(new ActionItem(getActivity(), R.string.scan_barcode,R.mipmap.scan_bar_code_btn));
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TitlePopup.setBackgroundAlpha(getActivity(), 1f);
            }
        });

    }
    String videoFile;
    String[] thum;
    /**
     * Position 1 starts the scanner only when both CAMERA and RECORD_AUDIO are already granted.
     * Otherwise it requests both under code 0x9999 and does not open the scanner on this tap.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position){
                case 0:
                    lunchActivity(CardCreateActivity.class);
                    break;
                case 1:
                    PackageManager pm = getActivity().getPackageManager();
                    String packageName = getActivity().getPackageName();

                    int permission = pm.checkPermission(Manifest.permission.CAMERA, packageName);
                    int permission2 = pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
                    if((permission == PackageManager.PERMISSION_GRANTED)&&(permission2 == PackageManager.PERMISSION_GRANTED)){
                        startActivity(new Intent(getActivity(), QrScanActivity.class));
                    }else {
                        ActivityCompat.requestPermissions(getActivity(),new String[]{ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0x9999);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    List<CardEntity> cardEntityList=new ArrayList<>();
    /**
     * Opens the card editor with the card at index i of cardEntityList, passed under the
     * "cardMessage" key. i must be a valid index into that list.
     */
    @Override
    public void onItemClick(int i) {
        Bundle bundle=new Bundle();
        bundle.putParcelable("cardMessage",cardEntityList.get(i));
        lunchActivity(CardCreateActivity.class,bundle);
    }
}
