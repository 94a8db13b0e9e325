/*
 * Builds a "btn_click" event. The constructor hands the superclass the event name and a new empty
 * Bundle. Each setter writes one parameter into the inherited bundle field and returns the same
 * object, so calls can be chained. Setters may be called in any order and for any subset of keys.
 * A key never set is simply absent from the bundle, and calling a setter twice keeps only the last
 * value, because Bundle put methods replace an existing key.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventBtnClick extends Event {

    /**
     * These are String values for the btn_name parameter. setBtnName takes any String, so nothing
     * limits btn_name to this set, and a new button value needs only a new constant here.
     */
    public static final String BTN_NAME_VALUE_CONTINUE = "continue";
    public static final String BTN_NAME_VALUE_SUBMIT = "submit";
    public static final String BTN_NAME_VALUE_RESTART = "restart";
    public static final String BTN_NAME_VALUE_REVIVE = "revive";
    public static final String BTN_NAME_VALUE_CLOSE = "close";
    public static final String BTN_NAME_VALUE_TRY_AGAIN = "try_again";
    public static final String BTN_NAME_VALUE_FEEDBACK = "feedback";
    public static final String BTN_NAME_VALUE_ATT_CONTINUE = "att_continue";
    public static final String BTN_NAME_VALUE_SETTINGS = "settings";
    public static final String BTN_NAME_VALUE_OPTIONS = "options";
    public static final String BTN_NAME_VALUE_PRIVACY = "privacy";
    public static final String BTN_NAME_VALUE_POLICY = "policy";
    public static final String BTN_NAME_VALUE_TERMS = "terms";
    public static final String BTN_NAME_VALUE_ACCEPT = "accept";
    public static final String BTN_NAME_VALUE_RATE_US = "rate_us";
    public static final String BTN_NAME_VALUE_DAILY_PLAY = "daily_play";
    public static final String BTN_NAME_VALUE_NORMAL_PLAY = "normal_play";
    public static final String BTN_NAME_VALUE_LEVEL_PLAY = "level_play";
    public static final String BTN_NAME_VALUE_HINT = "hint";
    public static final String BTN_NAME_VALUE_LOCATE = "locate";
    public static final String BTN_NAME_VALUE_HINT_APPLY = "hint_apply";
    public static final String BTN_NAME_VALUE_HINT_STOP = "hint_stop";
    public static final String BTN_NAME_VALUE_HINT_DETAIL = "hint_detail";
    public static final String BTN_NAME_VALUE_CLEAR = "clear";
    public static final String BTN_NAME_VALUE_COORD = "coord";
    public static final String BTN_NAME_VALUE_BACK = "back";
    public static final String BTN_NAME_VALUE_FEEDBACK_RECORD = "feedback_record";

    public EventBtnClick() {
        super("btn_click", new Bundle());
    }

    public EventBtnClick setGameId(String value) {
        this.bundle.putString("game_id", value);
        return this;
    }

    public EventBtnClick setBtnName(String value) {
        this.bundle.putString("btn_name", value);
        return this;
    }

    public EventBtnClick setSource(String value) {
        this.bundle.putString("source", value);
        return this;
    }

    /**
     * This is stored with putInt, so rate_star is an int entry, unlike the String entries written
     * by the other setters in this class.
     */
    public EventBtnClick setRateStar(int value) {
        this.bundle.putInt("rate_star", value);
        return this;
    }

    public EventBtnClick setFeedbackRecord(String value) {
        this.bundle.putString("feedback_record", value);
        return this;
    }
}
