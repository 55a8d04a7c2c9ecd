/*
 * Serves banner pages for CardEntity items. createView inflates card_model_view with no parent.
 * UpdateUI is empty, so every page shows the layout unchanged whatever its data.
 */
package com.lorbeno.uluc.enterprise.more.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.CardEntity;

public class CardModelView implements Holder<CardEntity> {

    @Override
    public View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_model_view, null, false);
    }

    @Override
    public void UpdateUI(Context context, int position, CardEntity data) {

    }
}
