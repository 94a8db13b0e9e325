/*
 * Builds the sw_click event, which records a settings switch changing state. Chained setters store
 * game_id, sw_name, state and source as strings in the bundle passed to the Event superclass. The
 * constants list the expected switch names, states and sources. No setter validates its value
 * against those constants.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：sw_click
 * 开关状态变化
 **/
@Keep
public class EventSwClick extends Event {
    /**
     * 开关名字
     */
    public static final String SW_NAME_VALUE_MUSIC_SW = "music_sw";
    public static final String SW_NAME_VALUE_VIBRATION_SW = "vibration_sw";
    public static final String SW_NAME_VALUE_SOUND_SW = "sound_sw";
    /**
     * 开关状态：  0:关 1:开
     */
    public static final String STATE_VALUE_0 = "0";
    /**
     * State is sent as the string "0" or "1", not as an int or boolean. For example, turning music
     * on is setSwName(SW_NAME_VALUE_MUSIC_SW).setState(STATE_VALUE_1).
     */
    public static final String STATE_VALUE_1 = "1";
    /**
     * 来源
     */
    public static final String SOURCE_VALUE_OPTIONS_DLG = "options_dlg";
    /**
     * Names the dialog the switch was toggled from, for use with setSource.
     */
    public static final String SOURCE_VALUE_SETTINGS_DLG = "settings_dlg";

    public EventSwClick() {
        super("sw_click", new Bundle());
    }

    /**
     * 玩耍关卡id
     */
    public EventSwClick setGameId(@NonNull String game_id) {
        this.bundle.putString("game_id", game_id);
        return this;
    }

    /**
     * 开关名字
     */
    public EventSwClick setSwName(@NonNull String sw_name) {
        this.bundle.putString("sw_name", sw_name);
        return this;
    }

    /**
     * 开关状态：  0:关 1:开
     */
    public EventSwClick setState(@NonNull String state) {
        // Takes the string constants above; passing any other string is stored unchanged.
        this.bundle.putString("state", state);
        return this;
    }

    /**
     * 来源
     */
    public EventSwClick setSource(@NonNull String source) {
        this.bundle.putString("source", source);
        return this;
    }
}
