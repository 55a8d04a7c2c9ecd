/*
 * Shows one category of a paged feed in a RecyclerView and handles follow, like, delete and open
 * actions on its rows. The category is a Type that newInstance stores in the arguments and
 * onCreate reads back, which must happen before onCreateView uses it. getData fetches a page
 * through ApiManager, gives each item a row type for HomePageAdapter and fills mDatas; pageNum
 * picks the page to request and decides whether the reply replaces or extends the list. Row
 * actions call the API first and, on success, patch a row, remove it or reload from page one.
 */
package com.lorbeno.uluc.enterprise.ui.homepage.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lorbeno.contact.util.LoadingUtil;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.common.Contans;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.ui.homepage.model.Attention;
import com.lorbeno.uluc.enterprise.ui.homepage.vm.HomePageAdapter;
import com.lorbeno.uluc.enterprise.utils.DialogManager;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;

public class FrgamentCommon extends Fragment {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private Unbinder unbinder;
    /**
     * Created in onCreateView with mDatas. After every change to mDatas, the code calls one of the
     * adapter's notify methods so the rows match the list.
     */
    HomePageAdapter mAdapter;
    @BindView(R.id.refersh)
    SmartRefreshLayout refersh;
    /**
     * Both views are inflated on each view creation but not attached. loadingView is set as the
     * adapter's empty view at start, and emtyView replaces it after a successful reply.
     */
    private View emtyView;
    private View loadingView;

    /**
     * The next page to request, starting at 1. It advances only after a full page arrives, so a
     * failed or short load leaves it unchanged. A value of 1 marks a load that replaces the whole
     * list.
     */
    private int pageNum = 1;
    /**
     * 数据
     */
    ArrayList<Attention.ListBean> mDatas = new ArrayList<>();
    Type type;

    /**
     * The constant's name is sent as the category to the API and to the adapter through
     * toString(), which for this enum is the name itself, e.g. SUPPLY_CHAIN. Renaming a constant
     * changes what the server is asked for.
     */
    public enum Type {
        ATTENTION,
        WALL,
        ACTIVITY,
        FUN_TIME,
        ENGLISH,
        SUPPLY_CHAIN,
        INTERNATIONAL_TRADE,
        CITY_BUSINESS_CARD
    }

    public FrgamentCommon() {
    }

    /**
     * Stores the type as a Serializable argument under the key "type", so that it is kept when the
     * fragment is re-created; onCreate reads it back under the same key.
     */
    public static final FrgamentCommon newInstance(Type type) {
        FrgamentCommon fragment = new FrgamentCommon();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = (Type) getArguments().getSerializable("type");
    }

    /**
     * Returns null before onCreateView has bound the view and after onDestroyView has unbound it.
     */
    public RecyclerView getRecyclerView() {
        return recycler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_commom_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The recycler's parent is passed only so the inflater can build matching layout params;
        // false keeps the views detached until the adapter uses one.
        emtyView = getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) recycler.getParent(), false);
        loadingView = getLayoutInflater().inflate(R.layout.layout_loading, (ViewGroup) recycler.getParent(), false);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(mAdapter = new HomePageAdapter(mDatas, type.toString()));
        mAdapter.setEmptyView(loadingView);
        // With pull-to-refresh off, the layout's gesture can only load more; reloading from page
        // one goes through setRefersh. The load-more listener sends the current pageNum, which
        // getData has already moved past the last full page.
        refersh.setEnableRefresh(false);
        refersh.setOnLoadMoreListener(layout -> getData("" + pageNum, "" + Contans.PAGE_SIZE, type.toString()));
        // Child taps are dispatched by view id, and each branch reads the tapped item's entity
        // from mDatas at the adapter's position.
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()) {
                case R.id.iv_cancel:
                    unfollows(mDatas.get(position).getEntity().getId(), position);
                    break;
                case R.id.tv_follow:
                    follows(mDatas.get(position).getEntity().getId(), position);
                    break;
                case R.id.iv_photo:

                    // Only ENTERPRISE and PERSONAL publishers open a page. The first opens the
                    // organization card, with the stored token in its query; the second opens the
                    // card URL with the user id appended. Any other publish type does nothing.
                    if (mDatas.get(position).getEntity().getPublishType().equals("ENTERPRISE")) {
                        String url = ApiManager.getInstance().getH5WebUrl() + "wap/common.html#/organizeCard?organizationId=" + mDatas.get(position).getEntity().getUserId() + "&token=" + SPUtil.getToken();
                        com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity.open(getContext(), Uri.parse(url), "组织首页", true);
                    } else if (mDatas.get(position).getEntity().getPublishType().equals("PERSONAL")) {
                        String url = ApiManager.getInstance().getCardH5WebUrl() + mDatas.get(position).getEntity().getUserId();
                        com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity.open(getContext(), Uri.parse(url), "名片主页", true);
                    }
                    break;
                case R.id.tv_like:
                    // The current like flag picks the call, so each tap flips the state once the
                    // server confirms it.
                    if (mDatas.get(position).getEntity().isLike()) {
                        unlikes(mDatas.get(position).getEntity().getId(), position);
                    } else {
                        likes(mDatas.get(position).getEntity().getId(), position);
                    }
                    break;
                case R.id.tv_delete:
                    // Deletion waits for the user to confirm. Passing null as the second handler
                    // means cancelling runs nothing here.
                    DialogManager.showOKCancelDialog(getActivity(),
                            getString(R.string.delete),
                            getString(R.string.delete_moment),
                            (dlg, which) -> deleteWall(mDatas.get(position).getEntity().getId(), position),
                            null);
                    break;
            }
        });
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // Items whose timelinePolymerizationType is ACTIVITY open the activity detail page;
            // every other item, wall posts included, opens the dynamic detail page. Both URLs
            // carry the entity id and the saved token.
            if (Type.ACTIVITY.toString().equals(mDatas.get(position).getTimelinePolymerizationType())) {
                String url = ApiManager.getInstance().getH5WebUrl() + "wap/activity.html#/activityInformation?id=" + mDatas.get(position).getEntity().getId() + "&token=" + SPUtil.getToken();
                com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity.open(getContext(), Uri.parse(url), "活动详情", true);
            } else {
                String url = ApiManager.getInstance().getH5WebUrl() + "wap/dynamic.html#/dynamicDetail?id=" + mDatas.get(position).getEntity().getId() + "&token=" + SPUtil.getToken();
                com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity.open(getContext(), Uri.parse(url), "动态详情", true);
            }
        });
        // The first page is requested as soon as the view exists. On a fresh instance pageNum is
        // still 1, so the reply replaces the list.
        getData("" + pageNum, "" + Contans.PAGE_SIZE, type.toString());
        return view;
    }

    /**
     * Resets paging so the next reply goes through the replace branch of getData: mDatas is
     * cleared, the list scrolls to the top, and load-more is turned back on only if a full page
     * returns.
     */
    public void setRefersh() {
        pageNum = 1;
        getData("" + pageNum, "" + Contans.PAGE_SIZE, type.toString());
    }

    public void showIosDialog() {
        LoadingUtil.createLoadingDialog(getActivity());
    }

    public void closeIosDialog() {
        LoadingUtil.closeDialog();
    }

    /**
     * 删除动态
     */
    private void deleteWall(String wallId, int position) {
        // The loading dialog is closed in both branches of the callback. position is the one
        // captured when the tap happened, and the row is removed only after the server reports
        // success.
        showIosDialog();
        ApiManager.getInstance().deleteWall(getActivity(), wallId, data -> {
            if (data.success) {
                closeIosDialog();
                mDatas.remove(position);
                mAdapter.notifyItemRemoved(position);
            } else {
                closeIosDialog();
                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关注
     */
    private void follows(String organizationId, int position) {
        showIosDialog();
        // A successful follow reloads from page one instead of patching the tapped row, so the
        // whole list is rebuilt from the server's reply; unfollows does the same.
        ApiManager.getInstance().follow(getActivity(), organizationId, data -> {
            if (data.success) {
                closeIosDialog();
                setRefersh();
            } else {
                closeIosDialog();
                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollows(String organizationId, int position) {
        showIosDialog();
        ApiManager.getInstance().unfollow(getActivity(), organizationId, data -> {
            if (data.success) {
                closeIosDialog();
                setRefersh();
            } else {
                closeIosDialog();
                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 点赞
     */
    private void likes(String organizationId, int position) {
        showIosDialog();
        ApiManager.getInstance().likes(getActivity(), organizationId, data -> {
            if (data.success) {
                // Updates the local copy instead of reloading: the flag is set, the count rises by
                // one (e.g. 4 becomes 5), and only that row is redrawn.
                closeIosDialog();
                mDatas.get(position).getEntity().setLike(true);
                mDatas.get(position).getEntity().setLikedCount(mDatas.get(position).getEntity().getLikedCount() + 1);
                mAdapter.notifyItemChanged(position);
            } else {
                closeIosDialog();
                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消点赞
     */
    private void unlikes(String organizationId, int position) {
        showIosDialog();
        ApiManager.getInstance().unlikes(getActivity(), organizationId, data -> {
            if (data.success) {
                closeIosDialog();
                // The reverse of likes: clears the flag and lowers the count by one, e.g. 5
                // becomes 4.
                mDatas.get(position).getEntity().setLike(false);
                mDatas.get(position).getEntity().setLikedCount(mDatas.get(position).getEntity().getLikedCount() - 1);
                mAdapter.notifyItemChanged(position);
            } else {
                closeIosDialog();
                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 分页获取数据
     */
    private void getData(String page, String pageSize, String category) {
        // The blocking dialog is shown only for a first-page load; load-more relies on the refresh
        // layout's own load-more indicator.
        if (pageNum == 1) {
            showIosDialog();
        }
        ApiManager.getInstance().getPloymerization(getActivity(), page, pageSize, category, data -> {
            if (data.success) {
                if (pageNum == 1) {
                    // Clearing happens only after a successful reply, so a failed reload keeps the
                    // old rows on screen.
                    mDatas.clear();
                    closeIosDialog();
                    Attention attention = new Gson().fromJson(data.data.toString(), Attention.class);
                    // loadedPage keeps the page number from before pageNum is advanced below, so
                    // the scroll to the top still applies after a full first page.
                    int loadedPage = pageNum;
                    // A null parse result ends here, with no-more-data set and an emptied list. An
                    // empty but non-null list falls through, fails the size check below, and also
                    // ends with no-more-data set.
                    if (attention == null || attention.getList().size() == 0) {
                        mAdapter.setEmptyView(emtyView);
                        if (attention == null) {
                            refersh.setNoMoreData(true);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    // A short page means the server has nothing beyond it, while a full page
                    // advances pageNum. With a page size of 10, a reply of 10 items moves pageNum
                    // to 2 for the next load-more, and a reply of 7 leaves it at 1 and turns
                    // load-more off.
                    if (attention.getList().size() < Contans.PAGE_SIZE) {
                        refersh.setNoMoreData(true);
                    } else {
                        refersh.setNoMoreData(false);
                        pageNum++;
                    }
                    // Gives each item the adapter's row type. Items with an empty, WALL or literal
                    // "null" timeline type are wall posts: a plain post whose file content is
                    // empty or "[]" becomes NOIMG, and one with files becomes MOREIMG. An ARTICLE
                    // maps STYLE_ONE to BOTTOMIMG, STYLE_TWO to RIGHTIMG, STYLE_THREE to MOREIMG
                    // and STYLE_FOUR to NOIMG, and one with an empty or other style is added
                    // without setType. Other wall types, and non-wall items other than ACTIVITY,
                    // are not added, so mDatas can be shorter than the reply while paging counts
                    // the reply's size.
                    for (int i = 0; i < attention.getList().size(); i++) {
                        Attention.ListBean listBean = attention.getList().get(i);
                        if (TextUtils.isEmpty(listBean.getTimelinePolymerizationType())
                                || listBean.getTimelinePolymerizationType().equals("WALL")
                                || listBean.getTimelinePolymerizationType().equals("null")) {
                            //动态

                            if (TextUtils.isEmpty(listBean.getEntity().getWallType()) || listBean.getEntity().getWallType().equals("WALL")) {
                                if (TextUtils.isEmpty(listBean.getEntity().getFileContent()) || listBean.getEntity().getFileContent().equals("[]")) {
                                    //如果图片的集合为空，直接没有图片
                                    listBean.setType(Attention.ListBean.NOIMG);
                                    mDatas.add(listBean);
                                } else {
                                    listBean.setType(Attention.ListBean.MOREIMG);
                                    mDatas.add(listBean);
                                }
                            } else {
                                if (listBean.getEntity().getWallType().equals("ARTICLE")) {
                                    if (!TextUtils.isEmpty(listBean.getEntity().getArticleStyle())) {
                                        switch (listBean.getEntity().getArticleStyle()) {
                                            case "STYLE_ONE":
                                                listBean.setType(Attention.ListBean.BOTTOMIMG);
                                                break;
                                            case "STYLE_TWO":
                                                listBean.setType(Attention.ListBean.RIGHTIMG);
                                                break;
                                            case "STYLE_THREE":
                                                listBean.setType(Attention.ListBean.MOREIMG);
                                                break;
                                            case "STYLE_FOUR":
                                                listBean.setType(Attention.ListBean.NOIMG);
                                                break;
                                        }
                                    }
                                    mDatas.add(listBean);
                                }

                            }
                        } else {
                            //组织活动
                            if (listBean.getTimelinePolymerizationType().equals("ACTIVITY")) {
                                listBean.setType(Attention.ListBean.ACTIVITY);
                                mDatas.add(listBean);
                            }
                        }
                    }
                    //滚动到顶部
                    if (loadedPage == 1) {
                        recycler.scrollToPosition(0);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // In the append branch the load-more indicator is stopped first. A null or
                    // empty reply marks the end and returns before the list or the empty view is
                    // touched.
                    Attention attention = new Gson().fromJson(data.data.toString(), Attention.class);
                    refersh.finishLoadMore();
                    if (attention == null || attention.getList().size() == 0) {
                        refersh.finishLoadMoreWithNoMoreData();
                        refersh.setNoMoreData(true);
                        return;
                    }
                    // Same rule as for the first page: a short reply ends paging, and a full one
                    // advances pageNum for the next request.
                    if (attention.getList().size() < Contans.PAGE_SIZE) {
                        refersh.finishLoadMoreWithNoMoreData();
                        refersh.setNoMoreData(true);
                    } else {
                        pageNum++;
                    }
                    // Same classification as the first-page loop, but the rows are appended after
                    // the existing ones.
                    for (int i = 0; i < attention.getList().size(); i++) {
                        Attention.ListBean listBean = attention.getList().get(i);
                        if (TextUtils.isEmpty(listBean.getTimelinePolymerizationType())
                                || listBean.getTimelinePolymerizationType().equals("WALL")
                                || listBean.getTimelinePolymerizationType().equals("null")) {
                            //动态

                            if (TextUtils.isEmpty(listBean.getEntity().getWallType()) || listBean.getEntity().getWallType().equals("WALL")) {
                                if (TextUtils.isEmpty(listBean.getEntity().getFileContent()) || listBean.getEntity().getFileContent().equals("[]")) {
                                    //如果图片的集合为空，直接没有图片
                                    listBean.setType(Attention.ListBean.NOIMG);
                                    mDatas.add(listBean);
                                } else {
                                    listBean.setType(Attention.ListBean.MOREIMG);
                                    mDatas.add(listBean);
                                }
                            } else {
                                if (listBean.getEntity().getWallType().equals("ARTICLE")) {
                                    if (!TextUtils.isEmpty(listBean.getEntity().getArticleStyle())) {
                                        switch (listBean.getEntity().getArticleStyle()) {
                                            case "STYLE_ONE":
                                                listBean.setType(Attention.ListBean.BOTTOMIMG);
                                                break;
                                            case "STYLE_TWO":
                                                listBean.setType(Attention.ListBean.RIGHTIMG);
                                                break;
                                            case "STYLE_THREE":
                                                listBean.setType(Attention.ListBean.MOREIMG);
                                                break;
                                            case "STYLE_FOUR":
                                                listBean.setType(Attention.ListBean.NOIMG);
                                                break;
                                        }
                                    }
                                    mDatas.add(listBean);
                                }

                            }
                        } else {
                            //组织活动
                            if (listBean.getTimelinePolymerizationType().equals("ACTIVITY")) {
                                listBean.setType(Attention.ListBean.ACTIVITY);
                                mDatas.add(listBean);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // Reached after any successful reply that did not return early, replacing the
                // loading view set in onCreateView.
                mAdapter.setEmptyView(emtyView);
            } else {
                // On failure pageNum is left as it was, so the next load-more asks for the same
                // page again.
                closeIosDialog();
                refersh.finishLoadMore();

                Toast.makeText(getContext(), data.msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second call from reaching the binder, which throws when
        // unbound twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
