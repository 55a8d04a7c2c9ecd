/*
 * Shows one person's page, opened either with a PeopleEntity or with a card page URL from which
 * userIdOf extracts the id. initView resolves the id and prefers a locally known contact when the
 * passed one has no name. It then builds the header, the two tabs (the card page with a token, and
 * the introduction), the action button and the note, card and QR entries, and calls load. load
 * fetches the person with findUserById and refreshes the header, the action, the notes list and
 * the card entry; it runs again after a note is saved. The people field is shared state:
 * showHeader reads it and load overwrites its fields.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.newfriend.AddNewFriendActicity;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.ui.common.view.ShowQRCodeActivity;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.MessagingApi;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A person's page: header (avatar, name, company), the card page and the introduction
 * (work / education) as tabs, and send a message (friends) or add as friend (others).
 */
public class DetailPersonActivity extends BaseActivity {

    private static final String EXTRA_PEOPLE = "PeopleEntity";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * Request code for RecordAddActivity; a RESULT_OK answer reloads the person so the notes list
     * shows the change.
     */
    private static final int REQUEST_NOTE = 0x31;

    /**
     * userId is fixed in initView and used by every later request, intent and action.
     */
    private PeopleEntity people;
    private String userId;
    private RecordAdapter notes;

    /**
     * Opens the page of this person (subuser_id, else user_id, is the person's id).
     */
    public static void gotoDetailPersonActivity(Context context, PeopleEntity people) {
        if (context == null || people == null) {
            return;
        }
        Intent intent = new Intent(context, DetailPersonActivity.class);
        intent.putExtra(EXTRA_PEOPLE, people);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the page of the person of a card page URL (".../card_homepage...?userId=..." or the
     * id as last path segment); title is shown until the person is known.
     */
    public static void gotoDetailPersonActivity(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, DetailPersonActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_detail_person;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        bind(R.id.detail_person_back).setOnClickListener(v -> finish());
        people = getIntent().getParcelableExtra(EXTRA_PEOPLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // When only a URL came in, a placeholder entity is built with the parsed id as both
        // user_id and subuser_id and the title as name, until load fills it.
        if (people == null) {
            people = new PeopleEntity();
            people.user_id = userIdOf(url);
            people.subuser_id = people.user_id;
            people.name = getIntent().getStringExtra(EXTRA_TITLE);
        }
        // Same id rule as PeopleEntityQuery.save: subuser_id, else user_id.
        userId = !TextUtils.isEmpty(people.subuser_id) ? people.subuser_id : people.user_id;
        if (TextUtils.isEmpty(userId)) {
            // Without an id nothing can be loaded, so the page closes at once.
            showToast("无法识别此人");
            finish();
            return;
        }
        PeopleEntity known = PeopleEntityQuery.getInstance().getByID(userId);
        // The local contact replaces the passed entity only when that entity has neither name nor
        // nickname, e.g. a URL opened without a title. known also sets the first state of the
        // action button.
        if (known != null && TextUtils.isEmpty(people.name) && TextUtils.isEmpty(people.nickname)) {
            people = known;
        }
        showHeader();
        // Without an incoming URL, the card page is the card H5 base URL followed by the id.
        String cardUrl = !TextUtils.isEmpty(url) ? url : ApiManager.getInstance().getCardH5WebUrl() + userId;
        // A token is appended when missing, with '&' if the URL already has a query and '?'
        // otherwise; e.g. ".../card?x=1" becomes ".../card?x=1&token=...".
        if (!cardUrl.contains("token=")) {
            cardUrl += (cardUrl.contains("?") ? "&" : "?") + "token=" + SPUtil.getToken();
        }
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(OrgIntroduceFragment.getInstance(cardUrl));
        pages.add(FriendIntroduceFragment.getInstance(userId));
        ViewPager pager = bind(R.id.detail_person_pager);
        SlidingTabLayout tabs = bind(R.id.detail_person_tabs);
        // Tab titles and fragments are matched by position.
        tabs.setViewPager(pager, new String[]{"名片", "简介"}, this, pages);
        // This first call uses local knowledge only; load calls initActions again with the
        // server's isFriend.
        initActions(known != null);
        initEntries();
        load();
    }

    /**
     * Private notes on this person (RecordAddActivity), the person's card (FriendCardInfoActivity)
     * and the QR code of the card page.
     */
    private void initEntries() {
        bind(R.id.detail_person_note).setOnClickListener(v -> {
            Intent intent = new Intent(this, RecordAddActivity.class);
            intent.putExtra("userId", userId);
            startActivityForResult(intent, REQUEST_NOTE);
        });
        RecyclerView list = bind(R.id.detail_person_notes);
        list.setLayoutManager(new LinearLayoutManager(this));
        notes = new RecordAdapter(R.layout.item_record);
        notes.bindToRecyclerView(list);
        // Tapping a note opens the editor with that note as recordItem; the note entry above opens
        // it without one, for a new note.
        notes.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, RecordAddActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("recordItem", notes.getItem(position));
            startActivityForResult(intent, REQUEST_NOTE);
        });
        bind(R.id.detail_person_qr).setOnClickListener(v -> {
            Intent intent = new Intent(this, ShowQRCodeActivity.class);
            // The QR content is the card homepage URL with the id and no token.
            intent.putExtra(ShowQRCodeActivity.KEY_CONTENT, ApiManager.getInstance().getH5WebUrl()
                    + "card_homepage?userId=" + userId);
            startActivity(intent);
        });
    }

    /**
     * The person by id (findUserById): name, company and avatar for the header, whether they are
     * a friend, my notes on them and their cards.
     */
    private void load() {
        addDisposable(ApiManager.getInstance().findUserById(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // An exception thrown in this consumer, such as a JSON parse failure, is
                    // routed by RxJava to the error consumer and shown as a toast.
                    JSONObject answer = new JSONObject(body.string());
                    JSONObject user = answer.optJSONObject("data");
                    // Any code other than 100000, or a missing data object, shows the server
                    // message and leaves the page as it is.
                    if (answer.optInt("code") != 100000 || user == null) {
                        showToast(answer.optString("message"));
                        return;
                    }
                    // optString with the old value as fallback keeps each field when its key is
                    // missing.
                    people.name = user.optString("username", people.name);
                    people.icon_url = user.optString("avatar", people.icon_url);
                    people.companyName = user.optString("organizationName", people.companyName);
                    people.mobile = user.optString("phoneNumber", people.mobile);
                    showHeader();
                    // A missing isFriend counts as false, so the button switches to adding a
                    // friend.
                    initActions(user.optBoolean("isFriend"));
                    JSONArray records = user.optJSONArray("notes");
                    // The notes list is replaced on each load; a missing notes array gives an
                    // empty list.
                    notes.setNewData(records == null ? new ArrayList<>()
                            : JsonUtil.parseArray(records.toString(), RecordItem.class));
                    JSONArray cards = user.optJSONArray("cards");
                    // The card entry is made visible only when cards is non-empty, and then it
                    // opens the first card.
                    if (cards != null && cards.length() > 0) {
                        CardEntity card = JsonUtil.parseObject(cards.getJSONObject(0).toString(), CardEntity.class);
                        TextView entry = bind(R.id.detail_person_card);
                        entry.setVisibility(android.view.View.VISIBLE);
                        entry.setOnClickListener(v -> {
                            Intent intent = new Intent(this, FriendCardInfoActivity.class);
                            intent.putExtra(FriendCardInfoActivity.CARDINFO, card);
                            startActivity(intent);
                        });
                    }
                }, e -> showToast(e.getMessage())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTE && resultCode == RESULT_OK) {
            load();
        }
    }

    private void showHeader() {
        // The title bar and the name use the same display-name fallback; a null company shows as
        // empty.
        String name = PeopleEntityQuery.getDisplayName(people);
        ((TextView) bind(R.id.detail_person_title)).setText(name);
        ((TextView) bind(R.id.detail_person_name)).setText(name);
        ((TextView) bind(R.id.detail_person_company)).setText(people.companyName == null ? "" : people.companyName);
        // The default avatar is chosen from userId.
        ImageUtils.loadCircleImage(this, (ImageView) bind(R.id.detail_person_avatar), people.icon_url,
                ImageUtils.getDefaultContactImageResource(userId));
    }

    /**
     * Friends (known locally) get "发消息", others "加好友"; the own page gets neither.
     */
    private void initActions(boolean isFriend) {
        TextView action = bind(R.id.detail_person_action);
        // The moments entry is wired on every call, the own page included.
        bind(R.id.detail_person_moments).setOnClickListener(v -> {
            Intent intent = new Intent(this, FriendMomentActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("type", "PERSONAL");
            startActivity(intent);
        });
        // On the own page, the id being equal to the signed-in user's, the action is hidden
        // through goneView.
        if (userId.equals(SPUtil.getUserID())) {
            goneView(action);
        } else if (isFriend) {
            action.setText("发消息");
            action.setOnClickListener(v -> {
                // A null conversation from MessagingApi gives a toast instead of opening the chat.
                Conversation conversation = MessagingApi.getConversation(userId);
                if (conversation == null) {
                    showToast("暂时无法发起会话");
                    return;
                }
                SingleChatImActivity.launchToSingleChatIm(this, userId, conversation.conversationFlag);
            });
        } else {
            action.setText("加好友");
            action.setOnClickListener(v -> {
                Intent intent = new Intent(this, AddNewFriendActicity.class);
                // The add-friend screen receives the current entity, including any fields filled
                // in by load.
                intent.putExtra("AddNewFriendActicity", people);
                startActivity(intent);
            });
        }
    }

    private static String userIdOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Removing "#/" lets hash-routed URLs be read as a normal path and query; e.g. a URL
        // ending "#/card_homepage?userId=42" becomes ".../card_homepage?userId=42", which yields
        // 42.
        Uri uri = Uri.parse(url.replace("#/", ""));
        String id = uri.getQueryParameter("userId");
        if (TextUtils.isEmpty(id)) {
            id = uri.getQueryParameter("id");
        }
        if (TextUtils.isEmpty(id)) {
            // Falls back to the last path segment unless that segment names the card_homepage
            // page, which carries no id; e.g. ".../card/42" gives 42.
            id = uri.getLastPathSegment();
            if (id != null && id.contains("card_homepage")) {
                id = null;
            }
        }
        return id;
    }
}
