package com.lorbeno.uluc.enterprise.game;

import android.text.TextUtils;

/**
 * Recognises the moments that carry a chess game invitation.
 */
public class GameModel {

    /** Mark a chess game post starts with. */
    public static final String CHESS_MARK = "#chess#";

    private GameModel() {
    }

    /**
     * True when the post text is a chess game invitation.
     */
    public static boolean isChesse(String content) {
        return !TextUtils.isEmpty(content) && content.trim().startsWith(CHESS_MARK);
    }
}
