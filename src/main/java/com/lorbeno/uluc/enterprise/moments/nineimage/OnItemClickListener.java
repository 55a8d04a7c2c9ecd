package com.lorbeno.uluc.enterprise.moments.nineimage;

/**
 * Tap on one tile of the picture grid.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
