package com.lorbeno.uluc.enterprise.moments.mvp.contract;

import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.moments.bean.CommentConfig;
import com.lorbeno.uluc.enterprise.moments.bean.CommentItem;

import java.util.List;

/**
 * What the moments presenter asks of its screen. The screen sends the like, comment and delete
 * requests itself; the presenter hands it the row position and item.
 */
public interface CircleContract {

    interface View {
        void showLoading(String title);

        void hideLoading();

        void showError(String msg);

        /** Delete the post with this id (old endpoint). */
        void update2DeleteCircle(String circleId);

        /** Like or unlike the post at circlePosition, by its liked flag. */
        void update2AddFavorite(int circlePosition, CircleItem circleItem);

        /** Take back the current user's like of the post circleId. */
        void update2DeleteFavort(int circlePosition, String circleId);

        /** Show a comment the current user has just sent; null only clears the box. */
        void update2AddComment(int circlePosition, CommentItem addItem);

        /** Ask, then delete the post with this id and drop its row. */
        void update2DeleteComment(int circlePosition, String circleId);

        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);

        /** One page of posts: loadType 1 replaces the list, 2 appends. */
        void update2loadData(String cursor, int loadType, List<CircleItem> datas);

        /** Let the user pick a new cover picture. */
        void chooseImageBackgroud();

        /** Delete the card with this id. */
        void update2DeleteCard(String cardId);
    }
}
