/*
 * Builds the scr_show event, which records a screen being shown. Chained setters put game_id,
 * scr_name and source into the bundle handed to the Event superclass, each returning this
 * instance. Any setter left uncalled leaves its key absent. The SCR_NAME constants are the screen
 * names meant for setScrName.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：scr_show
 * 页面显示
 **/
@Keep
public class EventScrShow extends Event {
    /**
     * 页面名字
     */
    public static final String SCR_NAME_VALUE_HOMEPAGE_SCR = "homepage_scr";
    /**
     * Game screens come in normal and daily variants, each with a play screen, a success screen
     * and a fail screen.
     */
    public static final String SCR_NAME_VALUE_NORMAL_GAME_SCR = "normal_game_scr";
    public static final String SCR_NAME_VALUE_NORMAL_GAME_SUCCESS_SCR = "normal_game_success_scr";
    public static final String SCR_NAME_VALUE_NORMAL_GAME_FAIL_SCR = "normal_game_fail_scr";
    public static final String SCR_NAME_VALUE_DAILY_GAME_SCR = "daily_game_scr";
    public static final String SCR_NAME_VALUE_DAILY_GAME_SUCCESS_SCR = "daily_game_success_scr";
    public static final String SCR_NAME_VALUE_DAILY_GAME_FAIL_SCR = "daily_game_fail_scr";
    public static final String SCR_NAME_VALUE_FEEDBACK_SCR = "feedback_scr";
    public static final String SCR_NAME_VALUE_SPLASH_SCR = "splash_scr";

    /**
     * The new Bundle starts empty, so game_id is only meaningful when it is set for game screens.
     */
    public EventScrShow() {
        super("scr_show", new Bundle());
    }

    /**
     * 玩耍关卡id
     */
    public EventScrShow setGameId(@NonNull String game_id) {
        this.bundle.putString("game_id", game_id);
        return this;
    }

    /**
     * 页面名字
     */
    public EventScrShow setScrName(@NonNull String scr_name) {
        // Accepts any string; the constants above are not enforced.
        this.bundle.putString("scr_name", scr_name);
        return this;
    }

    /**
     * 来源
     */
    public EventScrShow setSource(@NonNull String source) {
        this.bundle.putString("source", source);
        return this;
    }
}
