/*
 * Screen for finding users by phone number. Text typed into the search field is debounced and,
 * once it is longer than seven characters, sent to the user service. The parsed users are shown in
 * a RecyclerView, with the typed text highlighted in each row. itemList holds the last parsed
 * results and is the list the click handler indexes, so it has to match what the adapter shows;
 * searchFriendFromServer replaces it and hands that same list to the adapter. Tapping a row copies
 * the user into a PeopleEntity and opens the person detail screen.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.service.UserService;
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractTitleActivity;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * 查找好友，默认使用手机号
 */
public class SearchFriendActivity extends AbstractTitleActivity implements View.OnClickListener {

    private static final String TAG = "SearchFriendActivity";
    private RecyclerView friendnRecyclerView;

    private FriendItemAdapter friendItemAdapter;
    private EditText searchEditView;
    private TextView cancelTextView;
    /**
     * Last search results, indexed by row position in the click handler; replaced, not appended
     * to, on each successful search.
     */
    List<FriendItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        cancelTextView = findViewById(com.holdingfuture.flutterapp.R.id.text_cancel);
        cancelTextView.setOnClickListener(this);
        searchEditView = findViewById(R.id.edit_search);

        // skipInitialValue keeps the empty field from emitting when the screen opens. The 2-second
        // debounce sends only the text present after typing pauses for 2 s, not each keystroke.
        RxTextView.afterTextChangeEvents(searchEditView)
                .skipInitialValue()
                .debounce(2, TimeUnit.SECONDS)
                .subscribe(new Observer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is registered through addDisposable like the network
                        // call below.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull TextViewAfterTextChangeEvent item) {
                        Editable editable = item.getEditable();

                        if (TextUtils.isEmpty(editable) == false) {

                            // Needs at least 8 characters: "1380013" (7) is ignored, "13800138" is
                            // searched. Empty or shorter text leaves the previous results on
                            // screen.
                            if (editable.length() > 7) {
                                searchFriendFromServer(editable.toString());
                            }

                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // After onError this stream delivers no more events, so later typing
                        // starts no further searches.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        friendnRecyclerView = findViewById(R.id.recycler_friend);
        friendnRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendItemAdapter = new FriendItemAdapter(R.layout.layout_company_item);
        friendItemAdapter.bindToRecyclerView(friendnRecyclerView);
        friendItemAdapter.setEmptyView(R.layout.view_empty);
        friendItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // position is valid for itemList because the same list object was passed to
                // setNewData on the last successful search.
                FriendItem friendItem = itemList.get(position);
                PeopleEntity peopleEntity = new PeopleEntity();
                // Both id fields get the found user's id.
                peopleEntity.subuser_id = friendItem.id;
                peopleEntity.user_id = friendItem.id;

                peopleEntity.name = friendItem.username;
                peopleEntity.mobile = friendItem.phoneNumber;
                peopleEntity.email = friendItem.email;
                peopleEntity.icon_url = friendItem.avatar;
                peopleEntity.gender = friendItem.gender;

                DetailPersonActivity.gotoDetailPersonActivity(view.getContext(), peopleEntity);
            }
        });
    }

    private void searchFriendFromServer(String phoneNumber) {
        Log.i(TAG, "开始搜索好友");
        // A fresh UserService proxy is created from the shared Retrofit instance for every search.
        Retrofit retrofit = ApiManager.getInstance().getRetrofit();
        UserService userService = retrofit.create(UserService.class);
        userService
                .searchUserByPhone(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, HttpErrorException.handErrorMessage(e));
                        // On a failed request the stored results are cleared and the adapter is
                        // asked to redraw.
                        itemList.clear();
                        friendItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "获取好友信息成功");
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        Log.i(TAG);
                        String result = "";
                        try {
                            result = responseBody.string();
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            // Only a response code of 100000 is parsed; any other code leaves the
                            // current list untouched. A missing "data" or "list" throws inside the
                            // try and is silently ignored.
                            if (100000 == code) {
                                JSONObject data = object.optJSONObject("data");
                                JSONArray list = data.optJSONArray("list");
                                List<FriendItem> parsedList = JsonUtil.parseArray(list.toString(), FriendItem.class);
                                // The previous list object is emptied before the reference is
                                // replaced with the newly parsed one.
                                itemList.clear();
                                itemList = parsedList;
                                friendItemAdapter.setNewData(itemList);
                            }
                        } catch (Exception e) {
                        }
                        // Logs the raw body whether or not parsing succeeded; it stays "" if
                        // reading the body failed.
                        Log.i(TAG, "find relation result:" + result);
                    }
                });
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back) {
            finish();
        } else if (id == com.holdingfuture.flutterapp.R.id.text_cancel) {
            // Clearing the field fires a text change, but empty text never triggers a search, so
            // the current results stay listed.
            searchEditView.setText("");
        }
    }

    class FriendItemAdapter extends BaseQuickAdapter<FriendItem, BaseViewHolder> {

        public FriendItemAdapter(int layoutResId, @Nullable List<FriendItem> data) {
            super(layoutResId, data);
        }

        public FriendItemAdapter(@Nullable List<FriendItem> data) {
            super(data);
        }

        public FriendItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, FriendItem item) {

            ImageView avatarImageView = helper.getView(R.id.image_company);
            TextView companyNameTextView = helper.getView(R.id.text_company_name);

            // The searchable text is the phone number followed directly by the username. With
            // phoneNumber "13800138000", username "Li" and typed "0013", the span covers
            // characters 3 to 7 of "13800138000Li".
            SpannableString spannableString =
                    highlight(SearchFriendActivity.this, item.phoneNumber + item.username,
                            searchEditView.getText().toString(),
                            "#EA2D2D", 0, 0);
            companyNameTextView.setText(spannableString);
            // Falls back to the default head image when the avatar fails to load.
            Glide.with(SearchFriendActivity.this).load(item.avatar).error(R.mipmap.defalut_head).into(avatarImageView);
        }

        public SpannableString highlight(Context context, String content, String keyword, String textColor, int prefixOffset, int suffixOffset) {
            // set spannable string
            SpannableString spannableString = new SpannableString(content);
            // An empty keyword returns the content with no spans, avoiding a pattern that would
            // match at every position.
            if (TextUtils.isEmpty(keyword)) {
                return spannableString;
            }

            // the keyword is matched literally
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            // Each find resumes after the previous match, so overlaps are not marked separately.
            // The keyword "00" in "13800138000" matches 3 to 5 and 8 to 10, and the last "0" stays
            // plain.
            Matcher matcher = pattern.matcher(content);

            //Find and change text color
            while (matcher.find()) {
                // The offsets widen the span beyond the match: prefixOffset moves the start left
                // and suffixOffset moves the end right. Both must keep the span within 0 and the
                // content length; with 0 and 0, as used here, exactly the match is colored.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)),
                        matcher.start() - prefixOffset,
                        matcher.end() + suffixOffset,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannableString;
        }
    }
}
