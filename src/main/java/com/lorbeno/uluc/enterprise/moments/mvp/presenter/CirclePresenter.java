package com.lorbeno.uluc.enterprise.moments.mvp.presenter;

import android.view.View;

import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.bean.CommentConfig;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;
import com.lorbeno.uluc.enterprise.moments.bean.User;
import com.lorbeno.uluc.enterprise.moments.mvp.contract.CircleContract;
import com.lorbeno.uluc.enterprise.moments.utils.DatasUtil;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Loads the moment pages through ApiManager and passes the adapters' taps (like, comment,
 * delete, cover) on to the screen.
 */
public class CirclePresenter {

    /** Posts per page; a shorter page is the last one. */
    private static final String PAGE_SIZE = "10";
    /** Cursor of the first page. */
    private static final String FIRST_CURSOR = "-1";
    private static final int TYPE_PULLREFRESH = 1;

    private CircleContract.View view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CirclePresenter(CircleContract.View view) {
        this.view = view;
    }

    /**
     * The page after cursor ("-1" = first page) of the whole feed.
     */
    public void loadData(String cursor, int loadType) {
        load(ApiManager.getInstance().queryMoments(PAGE_SIZE, cursor), cursor, loadType);
    }

    /**
     * The page after cursor of one organisation's or user's feed (orgId), of one publish type,
     * or of a hot channel. The first page always replaces the list.
     */
    public void loadDataById(String cursor, int loadType, String orgId, String type, boolean isHot) {
        int realType = FIRST_CURSOR.equals(cursor) ? TYPE_PULLREFRESH : loadType;
        load(ApiManager.getInstance().queryMomentsById(PAGE_SIZE, cursor, orgId, type, isHot), cursor, realType);
    }

    private void load(Observable<ResponseBody> call, final String cursor, final int loadType) {
        disposables.add(call.subscribeOn(Schedulers.io())
                .map(responseBody -> {
                    JSONObject reply = new JSONObject(responseBody.string());
                    if (reply.optInt("code") != ApiManager.SUCCESS_CODE) {
                        throw new IllegalStateException(reply.optString("message"));
                    }
                    JSONObject data = reply.optJSONObject("data");
                    return DatasUtil.createCircleDatas(data == null ? null : data.optJSONArray("list"));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (view != null) {
                        view.update2loadData(cursor, loadType, list);
                    }
                }, throwable -> {
                    if (view == null) {
                        return;
                    }
                    String msg = throwable instanceof IllegalStateException
                            ? throwable.getMessage() : HttpErrorException.handErrorMessage(throwable);
                    view.showError(msg);
                    if (loadType != TYPE_PULLREFRESH) {
                        // Ends the load-more row; the loaded posts stay.
                        view.update2loadData(cursor, loadType, new ArrayList<CircleItem>());
                    }
                }));
    }

    /** Like tap: the screen likes or unlikes by the item's liked flag. */
    public void addFavort(int circlePosition, CircleItem circleItem) {
        if (view != null) {
            view.update2AddFavorite(circlePosition, circleItem);
        }
    }

    public void deleteFavort(int circlePosition, String circleId) {
        if (view != null) {
            view.update2DeleteFavort(circlePosition, circleId);
        }
    }

    /** Delete button of the row at circlePosition: the screen asks, then deletes the post. */
    public void deleteCircle(int circlePosition, String circleId) {
        if (view != null) {
            view.update2DeleteComment(circlePosition, circleId);
        }
    }

    /** Delete button of a row without a position: the screen deletes the post by id. */
    public void deleteCircle(String circleId) {
        if (view != null) {
            view.update2DeleteCircle(circleId);
        }
    }

    /**
     * Shows the comment the server has accepted under its post: written by the current user,
     * answering config.replyUser for a REPLY.
     */
    public void addComment(String content, CommentConfig config) {
        if (view == null || config == null) {
            return;
        }
        CommentItem item = new CommentItem();
        item.setId(String.valueOf(System.currentTimeMillis()));
        item.setContent(content);
        User me = SPUtil.getMomentInfo(SPUtil.getUserID());
        item.setUser(new User(DatasUtil.curUser.getId(), SPUtil.getUsername(),
                me == null ? "" : me.getHeadUrl()));
        if (config.commentType == CommentConfig.Type.REPLY) {
            item.setToReplyUser(config.replyUser);
        }
        view.update2AddComment(config.circlePosition, item);
    }

    /**
     * Deletes one comment on the server; on success the feeds reload ("momentupdate").
     */
    public void deleteComment(int circlePosition, String commentId) {
        disposables.add(ApiManager.getInstance().deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .map(responseBody -> new JSONObject(responseBody.string()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    if (reply.optInt("code") == ApiManager.SUCCESS_CODE) {
                        EventBusCarrier carrier = new EventBusCarrier();
                        carrier.setEventType(EventBusCarrier.MOMENTUPDATE);
                        EventBus.getDefault().post(carrier);
                    } else if (view != null) {
                        view.showError(reply.optString("message"));
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showError(HttpErrorException.handErrorMessage(throwable));
                    }
                }));
    }

    /** Opens the comment box for config. */
    public void showEditTextBody(CommentConfig config) {
        if (view != null) {
            view.updateEditTextBodyVisible(View.VISIBLE, config);
        }
    }

    /** Cover picture tap. */
    public void chooseImageBackgroud() {
        if (view != null) {
            view.chooseImageBackgroud();
        }
    }

    /**
     * Stops the running requests and lets go of the screen.
     */
    public void recycle() {
        disposables.clear();
        view = null;
    }
}
