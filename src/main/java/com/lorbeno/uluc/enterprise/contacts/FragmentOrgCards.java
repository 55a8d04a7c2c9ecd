/*
 * Shows the user's organization cards as a grouped, overlapping list with a letter side bar,
 * loading them either from the server or from JSON kept in local storage. Both load paths end on
 * the main thread by handing a list to CardsStackAdapter and copying the adapter's data into
 * mCacheListData, which filterSearch then narrows by name. CardsStackAdapter builds one
 * LocalOrgCardHolderView per row and shows a type header at the start of each run of equal
 * cardType. It also tags each row so the item decoration can choose how far the next card
 * overlaps. EventBus is registered in initView and unregistered in onDestroy, and between the two
 * a "friendnchanged" event triggers a server reload.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopeer.cardstack.CardStackView;
import com.lorbeno.uluc.enterprise.MainActivity;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.BaseRecyclerAdapter;
import com.lorbeno.uluc.enterprise.baseui.baseadapter.RecyclerViewHolder;
import com.lorbeno.uluc.enterprise.baseui.widget.SideBar;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.LocalOrgCardHolderView;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOrgCards extends BaseFragment implements View.OnClickListener, CardStackView.ItemExpendListener, FragmentContacts.SearchCallback {

    private static final String TAG = "FragmentOrgCards";
    /**
     * Created in initView; the load callbacks and filterSearch all write through it, so it has to
     * exist before any load result reaches the main thread.
     */
    private CardsStackAdapter mAdapter;
    private CardStackView mStackView;
    /**
     * Filled lazily in onResume from the host activity; the cast assumes the host is a
     * MainActivity.
     */
    MainActivity activity;
    private SideBar indexBar;
    BaseActivity baseActivity;

    private RecyclerView recyclerView;

    /**
     * Keeps the host as a BaseActivity; attaching to any other kind of activity fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * Starts a server load once the view exists; its result is applied only if the fragment still
     * has an activity when the response arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCardsData(false);

    }

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.create(inflater, container, savedInstanceState);
    }

    /**
     * Snapshot that filterSearch always filters from, so narrowing a query never loses items. Only
     * Both load paths refill it whenever they update the adapter.
     */
    private final List<CardEntity> mCacheListData = new ArrayList<>();

    /**
     * Loads cards from local storage when isLocal is true, otherwise from the server; in both
     * cases the adapter and mCacheListData are only changed inside runOnUiThread, and always
     * together.
     */
    public void loadCardsData(boolean isLocal) {

        if (isLocal) {
            // Reading and parsing the stored JSON runs on a plain background thread; if nothing is
            // stored, the adapter and cache are left as they are.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cards = SPUtil.getCards();
                    if (!TextUtils.isEmpty(cards)) {

                        List<CardEntity> cardEntityList = JsonUtil.parseArray(cards.toString(), CardEntity.class);
                        if (cardEntityList != null) {
                            // Sorting uses CardEntity's own compareTo ordering.
                            Collections.sort(cardEntityList);
                            getAlphaLetters(cardEntityList);
                        }
                        // The fragment may be detached by the time parsing finishes; without an
                        // activity there is no UI thread to post to, so the result is dropped.
                        Activity host = getActivity();
                        if (host == null) return;
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty parse result clears the list instead of leaving
                                // old cards on screen.
                                if (cardEntityList != null && !cardEntityList.isEmpty()) {
                                    mAdapter.updateData(cardEntityList);
                                } else {
                                    mAdapter.updateData(new ArrayList<>());
                                }

                                // Copies from mAdapter.getData() rather than from the parsed list,
                                // so the cache matches exactly what the adapter holds.
                                mCacheListData.clear();
                                mCacheListData.addAll(mAdapter.getData());
                            }
                        });


                    }
                }
            }).start();

        } else {
            // Server path: the response data must be a JSONObject holding one array per
            // organization type, keyed by the OrgType constant names; a failed response is ignored
            // and leaves the current list in place.
            ApiManager.getInstance().getOrgCards(getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData responseData) {
                    if (responseData.success) {
                        JSONObject data = (JSONObject) responseData.data;
                        if (data == null) return;

                        // Categories are appended in a fixed order (COMPANY, CHAMBER_OF_COMMERCE,
                        // ASSOCIATION, SCHOOL_LEVEL_ENTERPRISE, CIRCLE), which keeps equal types
                        // adjacent; the header logic in bindData depends on that adjacency. A
                        // missing key counts as an empty array.
                        List<CardEntity> cardItemList = new ArrayList<>();
                        JSONArray COMPANY = data.optJSONArray("COMPANY");
                        if (COMPANY == null) {
                            COMPANY = new JSONArray();
                        }
                        cardItemList.addAll(JsonUtil.parseOrgCardArrayByGson(COMPANY.toString()));

                        JSONArray CHAMBER_OF_COMMERCE = data.optJSONArray("CHAMBER_OF_COMMERCE");
                        if (CHAMBER_OF_COMMERCE == null) {
                            CHAMBER_OF_COMMERCE = new JSONArray();
                        }
                        cardItemList.addAll(JsonUtil.parseOrgCardArrayByGson(CHAMBER_OF_COMMERCE.toString()));

                        JSONArray ASSOCIATION = data.optJSONArray("ASSOCIATION");
                        if (ASSOCIATION == null) {
                            ASSOCIATION = new JSONArray();
                        }
                        cardItemList.addAll(JsonUtil.parseOrgCardArrayByGson(ASSOCIATION.toString()));

                        JSONArray SCHOOL_LEVEL_ENTERPRISE = data.optJSONArray("SCHOOL_LEVEL_ENTERPRISE");
                        if (SCHOOL_LEVEL_ENTERPRISE == null) {
                            SCHOOL_LEVEL_ENTERPRISE = new JSONArray();
                        }
                        cardItemList.addAll(JsonUtil.parseOrgCardArrayByGson(SCHOOL_LEVEL_ENTERPRISE.toString()));

                        JSONArray CIRCLE = data.optJSONArray("CIRCLE");
                        if (CIRCLE == null) {
                            CIRCLE = new JSONArray();
                        }
                        cardItemList.addAll(JsonUtil.parseOrgCardArrayByGson(CIRCLE.toString()));


                        Activity host = getActivity();
                        if (host == null) return;
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty server result does not clear the list. For example, if
                                // all five arrays are absent, the adapter and cache keep the cards
                                // loaded earlier.
                                if (!cardItemList.isEmpty()) {
                                    mAdapter.updateData(cardItemList);
                                    mCacheListData.clear();
                                    mCacheListData.addAll(mAdapter.getData());
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * 获取首字母列表，'#' 排在最后
     */
    public static char[] getAlphaLetters(List<CardEntity> list) {
        // Null input yields an empty array, and every item needs a non-empty initial because
        // charAt(0) is read. Example: initials B, #, A, B give the unique list B, #, A. That sorts
        // to #, A, B, since '#' is code 35, below 'A', and is returned as A, B, #.
        if (list == null) return new char[0];

        Set<Character> dataSet = new HashSet<>();
        List<Character> characterList = new ArrayList<>();
        for (CardEntity friendItem : list) {
            char first = friendItem.initial.charAt(0);
            if (dataSet.add(first)) {
                characterList.add(first);
            }
        }

        Collections.sort(characterList);

        //去掉第一个#，放到最后一个
        if (!characterList.isEmpty() && characterList.get(0) == '#') {
            characterList.remove(0);
            characterList.add('#');
        }


        char[] strArray = new char[characterList.size()];
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = characterList.get(i);
        }

        return strArray;
    }


    /**
     * The adapter starts empty and the load at the end fills it; the load is started only after
     * mAdapter is set, because its callbacks write to the adapter.
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);

        indexBar = (SideBar) bind(R.id.sideBar);
        recyclerView = (RecyclerView) bind(R.id.stackview);
        mAdapter = new CardsStackAdapter(getActivity(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Negative bottom offsets pull the next row up under the current one, so cards overlap
        // like a stack. The offset is 80dp normally and 60dp when this row's header carries the
        // "last" tag, which bindData sets on the final card of a type group, leaving more of that
        // card visible before the next group starts.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                TextView title = view.findViewById(R.id.contactitem_catalog);
                if (title.getVisibility() == View.VISIBLE) {
                    if (("last").equals(title.getTag())) {
                        outRect.bottom = -ScreenUtils.dp2px(getActivity(), 60);
                    } else {
                        outRect.bottom = -ScreenUtils.dp2px(getActivity(), 80);
                    }
                } else {
                    if (("last").equals(title.getTag())) {
                        outRect.bottom = -ScreenUtils.dp2px(getActivity(), 60);
                    } else {
                        outRect.bottom = -ScreenUtils.dp2px(getActivity(), 80);
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        indexBar.setListView(recyclerView);
        loadCardsData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; without it EventBus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.contacts_cards_layout;
    }

    @Override
    protected void settingConfigHasChanged() {
        super.settingConfigHasChanged();
    }

    @Override
    public void filterSearch(String text) {
        // Always filters from a copy of the cache, never from the adapter's current, possibly
        // already filtered, data. The match is a case-sensitive substring test on name: "Tech"
        // keeps "Acme Tech" but not "acme tech". An empty query shows the whole cache again; text
        // must not be null.
        ArrayList<CardEntity> filterList = new ArrayList<>(mCacheListData);

        if (text.isEmpty()) {
            mAdapter.updateData(filterList);
        } else {
            List<CardEntity> collect = new ArrayList<>();
            for (CardEntity item : filterList) {
                if (item.name.contains(text)) {
                    collect.add(item);
                }
            }
            mAdapter.updateData(collect);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        v.getId();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, " isVisibleToUser " + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, " onResume ");
        updateBadge();
        // Set on the first resume only; later resumes keep that first instance.
        if (activity == null)
            activity = (MainActivity) getActivity();

    }


    /**
     * Delivered on the main thread. "friendnchanged" reloads the cards from the server, while
     * "newfriend" and any other event type change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
        switch (event.getEventType()) {
            case "newfriend":
                break;
            case "friendnchanged":
                loadCardsData(false);
                break;
        }
    }


    public void updateBadge() {
        if (!isAdded()) {
            return;
        }


    }

    /**
     * Picks one of three hex colour strings, without a leading '#', with equal chance.
     * Math.random() lies in [0, 1), so the index is 0, 1 or 2; for example 0.7 * 3 = 2.1 gives
     * index 2.
     */
    public static String getRandColor() {
        String[] arr = {"5092f7", "3DBABB", "DF9271"};
        int i = (int) (Math.random() * arr.length);
        return arr[i];
    }


    @Override
    public void onItemExpend(boolean expend) {
    }

    /**
     * Binds CardEntity rows for the RecyclerView. Each row's frame holds one
     * LocalOrgCardHolderView, created on first bind and reused through the frame's tag. The row's
     * header, background and tag depend on the cardType of its neighbours in getData().
     */
    public static final class CardsStackAdapter extends BaseRecyclerAdapter<CardEntity, RecyclerViewHolder> implements SectionIndexer {

        public CardsStackAdapter(Context context, List<CardEntity> data) {
            super(context, data);
        }


        @Override
        public RecyclerViewHolder onCreateItemViewHolder(Context context, View item, int viewType) {
            return new RecyclerViewHolder(context, item);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.list_card_item;
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, CardEntity item) {

            ViewGroup container = (ViewGroup) holder.getView(R.id.frame_list_card_item);

            LocalOrgCardHolderView holderView;

            // A fresh frame has no children, so a card view is built and its holder stored as the
            // frame's tag; a recycled frame already has one, and the stored holder is rebound to
            // the new item.
            if (container.getChildCount() == 0) {
                holderView = new LocalOrgCardHolderView();
                View orgcard = holderView.createView(container.getContext());
                container.addView(orgcard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.setTag(holderView);
            } else {
                holderView = (LocalOrgCardHolderView) container.getTag();
            }
            holderView.setData(item);
            holderView.UpdateUI(container.getContext(), position, item);

            TextView title = (TextView) holder.getView(R.id.contactitem_catalog);
            String organizeCardType = item.cardType;
            // cardType must be exactly one of the OrgType constant names, because valueOf throws
            // for any other value.
            title.setText(OrgType.valueOf(organizeCardType).getName());
            // The header appears on the first row and wherever the cardType differs from the
            // previous row. Example with types COMPANY, COMPANY, CIRCLE: rows 0 and 2 show the
            // header and row 1 hides it.
            if (holder.getPosition() == 0) {
                title.setVisibility(View.VISIBLE);
            } else {
                int preIndex = holder.getPosition() - 1;
                if (preIndex < getData().size() && preIndex >= 0) {
                    String lastCatalog = getData().get(preIndex).cardType;
                    if (organizeCardType.equals(lastCatalog)) {
                        title.setVisibility(View.GONE);
                    } else {
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    title.setVisibility(View.GONE);
                }
            }

            // The tag tells the item decoration whether this row is the final card of its type
            // group. With COMPANY, COMPANY, CIRCLE, row 0 gets "middle" and rows 1 and 2 get
            // "last", row 2 because nothing follows it. Rows that start a group get a light grey
            // background behind the header; the other rows get a transparent one.
            if (title.getVisibility() == View.GONE) {
                holder.getView(R.id.card_bg).setBackgroundColor(Color.parseColor("#00000000"));
                int nextIndex = holder.getPosition() + 1;
                if (nextIndex < getData().size()) {
                    String nextCatalog = getData().get(nextIndex).cardType;
                    if (organizeCardType.equals(nextCatalog)) {
                        title.setTag("middle");
                    } else {
                        title.setTag("last");
                    }
                } else {
                    title.setTag("last");
                }

            } else {
                holder.getView(R.id.card_bg).setBackgroundColor(Color.parseColor("#f2f2f2"));
                title.setTag("middle");
                int nextIndex = holder.getPosition() + 1;
                if (nextIndex < getData().size()) {
                    String nextCatalog = getData().get(nextIndex).cardType;
                    if (organizeCardType.equals(nextCatalog)) {
                        title.setTag("middle");
                    } else {
                        title.setTag("last");
                    }
                } else {
                    title.setTag("last");
                }
            }

            View root = container.findViewById(R.id.layout_card);
            // Tints the card's background drawable plain white; SRC_IN keeps the drawable's shape
            // and replaces its colours.
            root.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

            ImageView img_bg = (ImageView) holder.getView(R.id.img_bg);

            // Without a URL the image is cleared explicitly, otherwise a recycled row would keep
            // showing the previous card's background image.
            if (!TextUtils.isEmpty(item.backgroundImageUrl)) {
                Glide.with(mContext).load(item.backgroundImageUrl).into(img_bg);
            } else {
                Glide.clear(img_bg);
                img_bg.setImageDrawable(null);
                img_bg.setBackground(null);
            }

            // The listener reads the entity from the frame's tag at click time, so it opens
            // whichever card is bound to this row at that moment. It appends the organizeCard
            // route to the H5 base URL, with the organization id and the stored token minus its
            // "Bearer " prefix, and opens the result in WebViewActivity.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String organizationId = ((LocalOrgCardHolderView) view.getTag()).getCardEntity().id;
                    StringBuilder orgCardUrl = new StringBuilder(ApiManager.getInstance().getH5WebUrl());
                    String token = SPUtil.getToken().replaceFirst("Bearer ", "");
                    String fmt = "wap/common.html#/organizeCard?organizationId=%s&token=%s";
                    orgCardUrl.append(String.format(fmt, organizationId, token));
                    WebViewActivity.open(mContext, Uri.parse(orgCardUrl.toString()), null, true);

                }
            });
        }


        /**
         * Returns the first row whose initial character equals the section code, or 0 when none
         * matches. Example: initials A, A, B with section 'B' (66) give 2, while section 'C' gives
         * 0, the top of the list.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getItemCount(); i++) {
                char first = getData().get(i).initial.charAt(0);
                if (Character.valueOf(first) == section) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    /**
     * Constant names match both the server's JSON keys and CardEntity.cardType; getName gives the
     * header label that bindData shows for each group.
     */
    public enum OrgType {
        COMPANY("企业/单位"),
        CHAMBER_OF_COMMERCE("商会"),
        ASSOCIATION("协会"),
        SCHOOL_LEVEL_ENTERPRISE("校地企"),
        CIRCLE("脉圈");

        private String name;

        OrgType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


}
