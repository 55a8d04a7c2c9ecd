/*
 * Fills the profile screen from the "user_info" extra, else the cached signed-in user, else an
 * empty UserInfo, so the getters always have an object. Header rows are set once; the name row
 * goes to ModifyInfoActivity with MODIFY_NAME, and onActivityResult shows the returned name. The
 * work and education lists are bound once and reloaded in every onResume, parsed on an io thread
 * and set on the main thread. Section and entry taps open the add or edit screen with the user id,
 * plus the tapped entry when there is one.
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.login.bean.UserInfo;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * My profile (extra "user_info", else the signed-in user): the account data, and the entries
 * that complete it (work and education experience), listed under their rows; a tap on an entry
 * opens it for editing or deletion. The name row opens ModifyInfoActivity.
 */
public class SettingPersonalActivity extends BaseActivity {

    /**
     * Request code for the name edit; onActivityResult handles only this code.
     */
    private static final int MODIFY_NAME = 1;

    private UserInfo userInfo;
    /**
     * Kept in a field so a later tap sends the newest name, including one returned from the edit
     * screen.
     */
    private String name;
    private final WorkExpAdapter workExpAdapter = new WorkExpAdapter(R.layout.layout_work_exp_item);
    private final EduExpAdapter eduExpAdapter = new EduExpAdapter(R.layout.layout_edu_exp_item);

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_setting_personal;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.setting_personal_back).setOnClickListener(v -> finish());
        userInfo = getIntent().getParcelableExtra("user_info");
        if (userInfo == null) {
            userInfo = SPUtil.getUserInfo();
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        ImageUtils.loadCircleImage(this, (ImageView) bind(R.id.setting_personal_avatar), userInfo.getAvatar(),
                ImageUtils.getDefaultContactImageResource(userInfo.getId()));
        // The display name falls back to the username when the name is empty.
        name = !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : userInfo.getUsername();
        ((TextView) bind(R.id.setting_personal_name)).setText(orDash(name));
        bind(R.id.setting_personal_name_row).setOnClickListener(v -> {
            Intent intent = new Intent(this, ModifyInfoActivity.class);
            intent.putExtra("title", "姓名");
            // The current name goes out as "content", and the edited one is read back from the
            // same key.
            intent.putExtra("content", name);
            startActivityForResult(intent, MODIFY_NAME);
        });
        ((TextView) bind(R.id.setting_personal_mobile)).setText(orDash(userInfo.getMobile()));
        ((TextView) bind(R.id.setting_personal_email)).setText(orDash(userInfo.getEmail()));
        ((TextView) bind(R.id.setting_personal_job)).setText(orDash(userInfo.getJobPosition()));
        ((TextView) bind(R.id.setting_personal_org)).setText(orDash(userInfo.getOrganizationName()));
        // A null key sends no entry, so the screen opens with nothing to edit, for adding.
        bind(R.id.setting_personal_work).setOnClickListener(v -> open(AddWorkActivity.class, null, null));
        bind(R.id.setting_personal_edu).setOnClickListener(v -> open(AddEduExpActivity.class, null, null));

        list(R.id.setting_personal_work_list, workExpAdapter);
        workExpAdapter.setOnItemClickListener((adapter, view, position) ->
                open(AddWorkActivity.class, "workExp", workExpAdapter.getItem(position)));
        list(R.id.setting_personal_edu_list, eduExpAdapter);
        eduExpAdapter.setOnItemClickListener((adapter, view, position) ->
                open(AddEduExpActivity.class, "eduExp", eduExpAdapter.getItem(position)));
    }

    /** The entries are read again on every return, so added, edited and deleted ones show. */
    @Override
    protected void onResume() {
        super.onResume();
        // Two independent requests; each fills only its own adapter, so one failing leaves the
        // other list intact.
        load(ApiManager.getInstance().getJobExps(userId()), WorkExpItem.class, workExpAdapter);
        load(ApiManager.getInstance().getEduExps(userId()), EduExpItem.class, eduExpAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or one that returns no data, keeps the old name.
        if (requestCode == MODIFY_NAME && resultCode == RESULT_OK && data != null) {
            name = data.getStringExtra("content");
            ((TextView) bind(R.id.setting_personal_name)).setText(name);
        }
    }

    private void list(int id, BaseQuickAdapter<?, ?> adapter) {
        RecyclerView recyclerView = bind(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(recyclerView);
    }

    /**
     * The body is read and parsed on the io thread; a missing "data" or "list" throws there, and
     * the error path only logs, so the adapter keeps its previous entries. The subscription is
     * registered through addDisposable.
     */
    private <T> void load(Observable<ResponseBody> call, Class<T> type, BaseQuickAdapter<T, ?> adapter) {
        addDisposable(call.subscribeOn(Schedulers.io())
                .map(body -> JsonUtil.parseArray(new JSONObject(body.string()).getJSONObject("data")
                        .getJSONArray("list").toString(), type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setNewData, e -> Log.e(TAG, HttpErrorException.handErrorMessage(e))));
    }

    /**
     * Falls back to the signed-in id when the profile has none, as with the empty UserInfo.
     */
    private String userId() {
        return !TextUtils.isEmpty(userInfo.getId()) ? userInfo.getId() : SPUtil.getUserID();
    }

    /**
     * Every add or edit screen receives "userId"; the entry goes under key only when key is not
     * null.
     */
    private void open(Class<?> cls, String key, Parcelable item) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("userId", userId());
        if (key != null) {
            intent.putExtra(key, item);
        }
        startActivity(intent);
    }

    /**
     * Null or empty values show the fixed placeholder text.
     */
    private static String orDash(String text) {
        return TextUtils.isEmpty(text) ? "未填写" : text;
    }
}
