/*
 * Shows the user's personal cards as overlapping rows in a RecyclerView with an alphabet side bar,
 * narrows them by name on request, and deletes a card after a confirm dialog. Lists arrive two
 * ways: initView reads the saved JSON on a background thread, and onViewCreated and EventBus
 * "friendnchanged" events request the server list, which is saved as raw JSON and then shown. Both
 * paths sort the entities, build the side-bar letters with getAlphaLetters, and on the UI thread
 * push the list into CardsStackAdapter and copy it into mCacheListData. EventBus registration in
 * initView is paired with unregistration in onDestroy.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.LocalCardHolderView;
import com.lorbeno.uluc.enterprise.home.LocalImageHolderView;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FragmentContacts.SearchCallback, so filterSearch receives search text from whatever
 * code holds this fragment as that callback.
 */
public class FragmentCards extends BaseFragment implements View.OnClickListener, CardStackView.ItemExpendListener, FragmentContacts.SearchCallback {
    private static final String TAG = "FragmentCards";

    private CardsStackAdapter mAdapter;

    private CardStackView mStackView;
    private SideBar indexBar;
    private RecyclerView recyclerView;
    MainActivity activity;
    /**
     * Full, unfiltered list from the last load that reached the UI; filterSearch always starts
     * from a copy of it, so a narrowed search never loses entries for the next query.
     */
    private final List<CardEntity> mCacheListData = new ArrayList<>();
    BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the server list each time the view is created; its result replaces the shown
        // list only when non-empty.
        loadCardsData(false);
    }

    @Override
    public void create(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.create(inflater, container, savedInstanceState);
    }

    /**
     * local true reads the stored string on a new thread and does nothing if that string is empty;
     * a null or empty parse clears the adapter. local false asks the server, and a null or empty
     * result leaves the current list and letters untouched.
     */
    public void loadCardsData(boolean local) {
        if (local) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cards = SPUtil.getCards();
                    if(!TextUtils.isEmpty(cards)){
                        List<CardEntity> cardEntityList = JsonUtil.parseArray(cards.toString(),CardEntity.class);
                        // Stays empty when parsing returns null, so the side bar gets no letters.
                        char[] alphaLetters = new char[]{};
                        if (cardEntityList != null) {
                            // Sorts by CardEntity's natural order, so the adapter rows follow it;
                            // getAlphaLetters sorts its own letters independently.
                            Collections.sort(cardEntityList);
                            alphaLetters = getAlphaLetters(cardEntityList);
                        }
                        // Effectively final copy so the UI-thread Runnable can capture the
                        // letters.
                        char[] finalAlphaLetters = alphaLetters;
                        // The fragment may be detached by the time the thread finishes; without an
                        // activity there is no UI thread to post to, so the result is dropped.
                        Activity hostActivity = getActivity();
                        if (hostActivity == null) {
                            return;
                        }
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cardEntityList == null || cardEntityList.isEmpty()) {
                                    mAdapter.updateData(new ArrayList<>());
                                } else {
                                    mAdapter.updateData(cardEntityList);
                                    // Letters are reset only for a non-empty list; an empty load
                                    // keeps the previous side-bar letters.
                                    indexBar.resetLetters(finalAlphaLetters);
                                }
                                // This refills mCacheListData, the base list that filterSearch
                                // narrows.
                                mCacheListData.clear();
                                mCacheListData.addAll(mAdapter.getData());
                            }
                        });
                    }
                }
            }).start();
        } else {
            ApiManager.getInstance().getUsers(getActivity(), new ApiManager.RequestCallbackListenser() {
                @Override
                public void callback(ResponseData responseData) {
                    // A failed response changes nothing on screen.
                    if (responseData.success) {
                        JSONObject data = (JSONObject) responseData.data;
                        if (data == null) {
                            return;
                        }
                        JSONArray memberArray = data.optJSONArray("list");
                        // The raw "list" array is saved before parsing, so the stored copy matches
                        // the server response rather than the sorted entities.
                        SPUtil.saveCardsBean(memberArray.toString());
                        List<CardEntity> cardEntityList = JsonUtil.parseArray(memberArray.toString(), CardEntity.class);
                        char[] alphaLetters = new char[]{};
                        if (cardEntityList != null) {
                            Collections.sort(cardEntityList);
                            alphaLetters = getAlphaLetters(cardEntityList);
                        }
                        char[] finalAlphaLetters = alphaLetters;
                        Activity hostActivity = getActivity();
                        if (hostActivity == null) {
                            return;
                        }
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cardEntityList != null && !cardEntityList.isEmpty()) {
                                    mAdapter.updateData(cardEntityList);
                                    indexBar.resetLetters(finalAlphaLetters);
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
     * Collects each distinct first character of initial (the set rejects repeats), sorts them, and
     * moves '#' to the end. Example: initials "Bo", "#1", "Al", "Be" give B, #, A; sorted # A B;
     * after the move A B #. Each initial must be non-empty or charAt throws.
     */
    public static char[] getAlphaLetters(List<CardEntity> cardEntityList) {
        if (cardEntityList == null) return new char[]{};
        Set<Character> set = new HashSet<>();
        List<Character> list = new ArrayList<>();
        for (CardEntity entity : cardEntityList) {
            Character item = entity.initial.charAt(0);
            if (set.add(item)) {
                list.add(item);
            }
        }
        Collections.sort(list);
        if (!list.isEmpty()) {
            // Only index 0 is checked: '#' sorts before digits and letters, so it is first unless
            // some initial starts with a lower character such as a space.
            if (list.get(0) == '#') {
                list.remove(0);
                list.add('#');
            }
        }
        char[] alphaLetters = new char[list.size()];
        for (int i = 0; i < alphaLetters.length; i++) {
            alphaLetters[i] = list.get(i);
        }
        return alphaLetters;
    }

    @Override
    public void initView(Bundle saveState) {
        // Registered here and unregistered in onDestroy; onMessageEvent is delivered on the main
        // thread.
        EventBus.getDefault().register(this);
        indexBar = bind(R.id.sideBar);
        recyclerView = bind(R.id.stackview);
        // Starts empty; loadCardsData fills it through updateData.
        mAdapter = new CardsStackAdapter(getActivity(), new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A negative bottom offset of 80dp pulls each following row up by that much, so
                // the cards overlap like a stack.
                outRect.bottom = -ScreenUtils.dp2px(getActivity(), 80);
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

                DialogManager.showOKCancelDialog(mContext, mContext.getString(R.string.remove_card), mContext.getString(R.string.remove_card_request), (dialog, which) -> {
                    // position is the one passed at long-press time; the card's userId and cardId
                    // are read from the adapter data when OK is pressed.
                    ApiManager.getInstance().deleteCard(mContext, mAdapter.getData().get(position).userId, mAdapter.getData().get(position).cardId, (callback) -> {
                        if (callback.success) {
                            Toast.makeText(mContext, callback.msg, Toast.LENGTH_SHORT).show();
                            mAdapter.getData().remove(position);
                            mAdapter.notifyItemRemoved(position);
                            // Rebinding every remaining row refreshes the positions that bindData
                            // captured in its own listeners after the removal shifts them.
                            mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(mContext, callback.msg, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }, null);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The adapter implements SectionIndexer; its getPositionForSection maps a letter to the
        // first matching row.
        indexBar.setListView(recyclerView);
        // Shows the saved list without waiting for the network; the server load from onViewCreated
        // replaces it when it returns cards.
        loadCardsData(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // Works on a copy, so the adapter is never handed mCacheListData itself.
        List<CardEntity> cacheList = new ArrayList<>(mCacheListData);
        // Empty text restores the full list; null text throws here.
        if (text.isEmpty()) {
            mAdapter.updateData(cacheList);
        } else {
            List<CardEntity> filterList = new ArrayList<>();
            for (CardEntity entity : cacheList) {
                // Case-sensitive substring match on name: "an" keeps "Jane" but not "ANNA". A null
                // name throws.
                if (entity.name.contains(text)) {
                    filterList.add(entity);
                }
            }
            mAdapter.updateData(filterList);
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
    public void onItemExpend(boolean expend) {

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
        if (null == activity) {
            // Resolved lazily on first resume; the cast requires a MainActivity host.
            activity = (MainActivity) getActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier event) {
        // Only "friendnchanged" reloads from the server; "newfriend" and any other type are
        // ignored.
        switch (event.getEventType()) {
            case "newfriend":
                break;
            case "friendnchanged":
                loadCardsData(false);
                break;
            default:
                break;
        }

    }

    /**
     * Binds each CardEntity into list_card_item and implements only the letter-to-row part of
     * SectionIndexer.
     */
    public static final class CardsStackAdapter extends BaseRecyclerAdapter<CardEntity, RecyclerViewHolder> implements SectionIndexer {
        private List<CardEntity> list;
        Context mContext;

        public CardsStackAdapter(Context context, List<CardEntity> data) {
            super(context, data);
            this.list = data;
            mContext = context;
        }

        @Override
        public RecyclerViewHolder onCreateItemViewHolder(Context context, View itemView, int viewType) {
            return new RecyclerViewHolder(context, itemView);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, int position, final CardEntity item) {
            // Each holder is kept off the recycle pool, so the child view built below stays tied
            // to one holder.
            holder.setIsRecyclable(false);
            // The switch picks the layout: LocalCardHolderView with a white tint, background
            // image, tap to open details and long-press to delete; otherwise LocalImageHolderView
            // with a random tint.
            if (ApiManager.isNewFunction()) {
                ViewGroup frame_list_card_item = (ViewGroup) holder.getView(R.id.frame_list_card_item);
                LocalCardHolderView localCardHolderView;
                // No child means this frame has never been bound: the holder view is built, added
                // and stored in the tag; later binds fetch it from the tag.
                if (frame_list_card_item.getChildCount() == 0) {
                    localCardHolderView = new LocalCardHolderView();
                    frame_list_card_item.addView(localCardHolderView.createView(frame_list_card_item.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frame_list_card_item.setTag(localCardHolderView);
                } else {
                    localCardHolderView = (LocalCardHolderView) frame_list_card_item.getTag();
                }
                localCardHolderView.setData(item);
                localCardHolderView.UpdateUI(frame_list_card_item.getContext(), position, item);
                // SRC_IN keeps the background's shape and alpha but replaces its colour with
                // white.
                frame_list_card_item.findViewById(R.id.layout_card).getBackground().setColorFilter(Color.parseColor("#ffffff"),
                        PorterDuff.Mode.SRC_IN);

                ImageView img_bg = (ImageView) holder.getView(R.id.img_bg);
                if (!TextUtils.isEmpty(item.backgroundImageUrl)) {
                    Glide.with(mContext).load(item.backgroundImageUrl).into(img_bg);
                } else {
                    img_bg.setBackground(null);
                }

                frame_list_card_item.setOnClickListener(v -> {
                    try {
                        // The entity is read back from the frame's tag, converts from vCard to
                        // PeopleEntity, and opens the detail screen; a JSONException is printed
                        // and no screen opens.
                        DetailPersonActivity.gotoDetailPersonActivity(mContext, PeopleEntity.parseJsonFromVcard(((LocalCardHolderView) v.getTag()).getCardEntity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                frame_list_card_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogManager.showOKCancelDialog(mContext, mContext.getString(R.string.remove_card), mContext.getString(R.string.remove_card_request), (dialog, which) -> {
                            // Casts mContext to Activity, so the adapter must be built with an
                            // Activity context.
                            ApiManager.getInstance().deleteCard((Activity) mContext, item.userId, item.cardId, (callback) -> {
                                if (callback.success) {
                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                    // Removes the position captured at bind time; the range rebind
                                    // below refreshes the positions captured by the other rows.
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(0, mData.size());
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(mContext, callback.msg, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        }, null);
                        // Returning true consumes the press, so the click listener does not run
                        // on release.
                        return true;
                    }
                });
            } else {
                ViewGroup frame_list_card_item = (ViewGroup) holder.getView(R.id.frame_list_card_item);
                LocalImageHolderView localImageHolderView;
                if (frame_list_card_item.getChildCount() == 0) {
                    localImageHolderView = new LocalImageHolderView();
                    frame_list_card_item.addView(localImageHolderView.createView(frame_list_card_item.getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frame_list_card_item.setTag(localImageHolderView);
                } else {
                    localImageHolderView = (LocalImageHolderView) frame_list_card_item.getTag();
                }
                localImageHolderView.UpdateUI(frame_list_card_item.getContext(), position, item);
                // A colour is drawn on every bind, so a row can change colour when rebound, for
                // example after a deletion rebinds the range.
                frame_list_card_item.findViewById(R.id.layout_card).getBackground().setColorFilter(Color.parseColor("#" + getRandColor()),
                        PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.list_card_item;
        }

        @Override
        public Object[] getSections() {
            // No section objects are provided; only getPositionForSection maps anything.
            return null;
        }

        /**
         * Treats the argument as a character code and returns the first row whose initial starts
         * with it: with rows A, B, B, the code for 'B' gives 1. Returns 0 when no row matches.
         */
        @Override
        public int getPositionForSection(int position) {
            for (int i = 0; i < getItemCount(); i++) {
                char first = getData().get(i).initial.charAt(0);
                if (first == position) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always 0, whatever the row.
            return 0;
        }
    }

    public static String getRandColor() {
        String colorList[] = new String[]{"5092f7", "3DBABB", "DF9271"};
        // Math.random() is in [0, 1), so the index is 0, 1 or 2, never 3; the chosen hex string
        // gets its "#" at the call site.
        int index = (int) (Math.random() * colorList.length);
        return colorList[index];
    }

    public void updateBadge() {
        // Returns at once when the fragment is not attached to an activity.
        if (!isAdded()) {
            return;
        }
    }
}
