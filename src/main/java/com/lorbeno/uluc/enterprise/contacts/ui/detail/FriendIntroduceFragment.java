/*
 * Shows a friend's profile tab: a self-introduction plus lists of work and education experience.
 * initView binds two RecyclerViews to their adapters and starts three independent requests keyed
 * by userId. Each request runs on the io scheduler, is bound to the fragment lifecycle, keeps only
 * the first emission in any two seconds, and delivers on the main thread. A response counts only
 * when its "code" is 100000; it then updates introduceTv or replaces an adapter's data. Tapping a
 * list item opens ExpDetailActivity with that item as a Parcelable.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.contacts.FriendItem;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.more.EduExpAdapter;
import com.lorbeno.uluc.enterprise.more.EduExpItem;
import com.lorbeno.uluc.enterprise.more.WorkExpAdapter;
import com.lorbeno.uluc.enterprise.more.WorkExpItem;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendIntroduceFragment extends BaseFragment {


    /**
     * Set directly by getInstance and restored from the arguments in initView when the system
     * recreated the fragment through its no-argument constructor.
     */
    private String userId;

    /**
     * userId is also kept in fragment arguments, so a fragment recreated by the system can
     * restore it.
     */
    public static FriendIntroduceFragment getInstance(String userId) {
        FriendIntroduceFragment fragment = new FriendIntroduceFragment();
        fragment.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_friend_introduce;
    }

    private TextView introduceTv;
    private FriendItem friendItem;


    @Override
    public void initView(Bundle savedInstanceState) {

        // Only falls back to the arguments when the field is null, so a value set by getInstance
        // on this instance takes priority.
        if (userId == null && getArguments() != null) {
            userId = getArguments().getString("userId");
        }

        introduceTv = bind(R.id.text_introduce_content);

        workRecyclerView = bind(R.id.recycler_work);
        workRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        workExpAdapter = new WorkExpAdapter(R.layout.layout_work_exp_item);
        workExpAdapter.bindToRecyclerView(workRecyclerView);
        // The request starts before the click listener below is attached; this is harmless because
        // the result is posted to the main thread and arrives after initView returns.
        getJobExps(userId);

        workExpAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WorkExpItem workExpItem = (WorkExpItem) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("WorkExpItem", workExpItem);
                // The extra key "WorkExpItem" differs from the "EduExpItem" used below, which lets
                // ExpDetailActivity tell which kind of item it got.
                lunchActivity(ExpDetailActivity.class,bundle);
            }
        });


        studyRecyclerView = bind(R.id.recycler_study);
        studyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        eduExpAdapter = new EduExpAdapter(R.layout.layout_edu_exp_item);
        eduExpAdapter.bindToRecyclerView(studyRecyclerView);
        eduExpAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EduExpItem eduExpItem = (EduExpItem) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("EduExpItem", eduExpItem);
                lunchActivity(ExpDetailActivity.class,bundle);
            }
        });
        getEduExps(userId);

        getUserInfo(userId);

    }

    /**
     * Fetches the friend's record and shows only its introduce field. Any failure inside onNext
     * (body read, JSON parse, missing "data") is swallowed, and introduceTv keeps its previous
     * text.
     */
    private void getUserInfo(String userId) {


        ApiManager.getInstance().findUserById(userId)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

                // Registering the Disposable lets the base fragment cancel the request along with
                // its other subscriptions.
                addDisposable(d);
            }

            @Override
            public void onNext(ResponseBody value) {

                Log.i(TAG);

                // Initialised to "" so the log line after the try block still prints when reading
                // the body fails.
                String result = "";

                try {
                    result = value.string();

                    JSONObject resultJsonObject = new JSONObject(result);
                    // optInt returns 0 when "code" is missing or not a number, so such a body is
                    // treated as not successful.
                    if (100000 == resultJsonObject.optInt("code")) {
                        JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                        friendItem = JsonUtil.parseObject(dataJsonObject.toString(), FriendItem.class);
                        introduceTv.setText(friendItem.introduce);

                    }

                } catch (Exception e) {
                }

                Log.i(TAG, "find relation result:" + result);
            }

            @Override
            public void onError(Throwable e) {
                String error = HttpErrorException.handErrorMessage(e);
                Log.e(TAG, error);
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "获取好友信息成功");
            }
        });
    }

    WorkExpAdapter workExpAdapter;
    RecyclerView workRecyclerView;
    /**
     * Holds the list last given to workExpAdapter; each success replaces it with a newly parsed
     * list.
     */
    List<WorkExpItem> workExpItemList = new ArrayList<>();
    /**
     * Loads the work history and replaces the adapter's rows with the parsed "data.list" array. A
     * non-success code leaves the rows unchanged. A missing "data" or "list" throws inside the try
     * and is only logged.
     */
    private void getJobExps(String userId) {
        ApiManager.getInstance().getJobExps(userId)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

                addDisposable(d);
            }

            @Override
            public void onNext(ResponseBody value) {

                Log.i(TAG);

                String result;
                try {
                    result = value.string();
                    Log.e(TAG, "获取工作经历:" + result);
                    JSONObject resultJsonObject = new JSONObject(result);
                    if (100000 == resultJsonObject.optInt("code")) {
                        // Clearing the old list in place empties the rows the adapter may still
                        // hold before the new list replaces it.
                        workExpItemList.clear();
                        JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                        JSONArray listJsonArray = dataJsonObject.optJSONArray("list");
                        workExpItemList = JsonUtil.parseArray(listJsonArray.toString(), WorkExpItem.class);
                        workExpAdapter.setNewData(workExpItemList);
                    }


                } catch (Exception e) {

                    Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                }


            }

            @Override
            public void onError(Throwable e) {
                String error = HttpErrorException.handErrorMessage(e);
                Log.e(TAG, error);
            }

            @Override
            public void onComplete() {


            }
        });

    }

    EduExpAdapter eduExpAdapter;
    RecyclerView studyRecyclerView;
    List<EduExpItem> eduExpItemList = new ArrayList<>();
    /**
     * Same flow as getJobExps, for education entries, feeding eduExpAdapter from "data.list".
     */
    private void getEduExps(String userId) {
        ApiManager.getInstance().getEduExps(userId)
                .subscribeOn(Schedulers.io()).compose(bindToLifecycle()).throttleFirst(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

                addDisposable(d);
            }

            @Override
            public void onNext(ResponseBody value) {

                Log.i(TAG);

                String result;
                try {
                    result = value.string();
                    Log.e(TAG, "获取教育经历:" + result);
                    JSONObject resultJsonObject = new JSONObject(result);
                    if (100000 == resultJsonObject.optInt("code")) {
                        eduExpItemList.clear();
                        JSONObject dataJsonObject = resultJsonObject.optJSONObject("data");
                        JSONArray listJsonArray = dataJsonObject.optJSONArray("list");
                        eduExpItemList = JsonUtil.parseArray(listJsonArray.toString(), EduExpItem.class);
                        eduExpAdapter.setNewData(eduExpItemList);
                    }


                } catch (Exception e) {

                    Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                }


            }

            @Override
            public void onError(Throwable e) {
                String error = HttpErrorException.handErrorMessage(e);
                Log.e(TAG, error);
            }

            @Override
            public void onComplete() {


            }
        });

    }

}
