/*
 * Extends CircleAdapter with a header row at position 0 showing the current user's cover and a
 * card banner. onCreateViewHolder builds a BannerViewHolder for TYPE_HEAD and leaves the other
 * types to CircleAdapter. onBindViewHolder binds the header itself and passes other rows up.
 * setBanner copies the cards and rebinds only row 0. The presenter given to setCirclePresenter is
 * kept here too, so a cover tap can start choosing a new background.
 */
package com.lorbeno.uluc.enterprise.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.CardCreateActivity;
import com.lorbeno.uluc.enterprise.home.CardEntity;
import com.lorbeno.uluc.enterprise.home.LocalCardHolderView;
import com.lorbeno.uluc.enterprise.moments.mvp.presenter.CirclePresenter;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The moments list under the user's cover picture and a banner of the user's cards: the header row
 * is the cover (a tap changes it) and the card banner (a tap opens the card), the post rows are
 * those of CircleAdapter.
 */
public class CircleMomentAdapter extends CircleAdapter {

    private final Context context;
    /**
     * Own copy of the cards, never null, read on each header bind.
     */
    private List<CardEntity> cards = new ArrayList<>();
    /**
     * Also handed to the superclass; kept here for the cover tap.
     */
    private CirclePresenter presenter;

    /** Holder of the banner row. */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        final ConvenientBanner<CardEntity> banner;
        final ImageView cover;

        @SuppressWarnings("unchecked")
        BannerViewHolder(View itemView) {
            super(itemView);
            // The cast is unchecked because findViewById cannot keep the generic type.
            banner = (ConvenientBanner<CardEntity>) itemView.findViewById(R.id.convenientBanner);
            cover = itemView.findViewById(R.id.comment_large_bg);
        }
    }

    public CircleMomentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setCirclePresenter(CirclePresenter presenter) {
        super.setCirclePresenter(presenter);
        this.presenter = presenter;
    }

    /** The cards of the banner; null clears it. */
    public void setBanner(List<CardEntity> cards) {
        // The copy keeps the caller's later changes out of the banner.
        this.cards = cards == null ? new ArrayList<CardEntity>() : new ArrayList<>(cards);
        // Only the header row is redrawn.
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.moments_head_banner, parent, false);
            return new BannerViewHolder(header);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 is bound as the header only when its holder is a BannerViewHolder; every other
        // case goes to CircleAdapter.
        if (position != 0 || !(holder instanceof BannerViewHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        ImageView cover = ((BannerViewHolder) holder).cover;
        // The cover is read from stored moment info on each bind, so a new cover shows the next
        // time row 0 binds.
        ImageUtils.loadImageByString(context, cover, SPUtil.getMomentInfo(SPUtil.getUserID()).cover);
        cover.setOnClickListener(v -> {
            // Without a presenter, the tap does nothing.
            if (presenter != null) {
                presenter.chooseImageBackgroud();
            }
        });
        ConvenientBanner<CardEntity> banner = ((BannerViewHolder) holder).banner;
        if (banner == null) {
            return;
        }
        // With no cards the banner is hidden, but the cover is still shown.
        if (cards.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // setBanner replaces the field instead of changing the list, so clicks index exactly the
        // list that was displayed.
        final List<CardEntity> shown = cards;
        // With one card there are no page dots and no looping.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public LocalCardHolderView createHolder() {
                return new LocalCardHolderView();
            }
        }, shown)
                .setPointViewVisible(shown.size() > 1)
                .setCanLoop(shown.size() > 1)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Ignores indexes outside the shown list.
                        if (index < 0 || index >= shown.size()) {
                            return;
                        }
                        Intent intent = new Intent(context, CardCreateActivity.class);
                        // CardCreateActivity receives the tapped card as the extra "cardMessage".
                        intent.putExtra("cardMessage", shown.get(index));
                        context.startActivity(intent);
                    }
                });
    }
}
