/*
 * Builds a "game_start" event: each instance gets a new Bundle, filled by chainable setters. The
 * identifier, type, status, difficulty and layout fields are Strings, while level and is_challenge
 * are ints.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventGameStart extends Event {

    /**
     * These are the same strings as the game_type constants in the game end event.
     */
    public static final String GAME_TYPE_VALUE_DAILY = "daily";
    public static final String GAME_TYPE_VALUE_NORMAL = "normal";

    /**
     * These are candidate status values. setStatus does not restrict its argument.
     */
    public static final String STATUS_VALUE_NEW = "new";
    public static final String STATUS_VALUE_RESTART = "restart";
    public static final String STATUS_VALUE_CONTINUE = "continue";

    /**
     * diffi is stored as a String, so difficulty 0 becomes the text "0", not the int 0. The game
     * end event's setDiffi also takes a String, so the key's type stays consistent across both
     * events.
     */
    public static final String DIFFI_VALUE_0 = "0";
    public static final String DIFFI_VALUE_1 = "1";

    public EventGameStart() {
        super("game_start", new Bundle());
    }

    public EventGameStart setGameId(String value) {
        this.bundle.putString("game_id", value);
        return this;
    }

    public EventGameStart setQid(String value) {
        this.bundle.putString("qid", value);
        return this;
    }

    public EventGameStart setGameType(String value) {
        this.bundle.putString("game_type", value);
        return this;
    }

    public EventGameStart setLevel(int value) {
        this.bundle.putInt("level", value);
        return this;
    }

    public EventGameStart setStatus(String value) {
        this.bundle.putString("status", value);
        return this;
    }

    public EventGameStart setDiffi(String value) {
        this.bundle.putString("diffi", value);
        return this;
    }

    public EventGameStart setQrotate(String value) {
        this.bundle.putString("qrotate", value);
        return this;
    }

    public EventGameStart setStrategyLayer(String value) {
        this.bundle.putString("strategy_layer", value);
        return this;
    }

    public EventGameStart setScale(String value) {
        this.bundle.putString("scale", value);
        return this;
    }

    /**
     * This is an int flag, and the class does not limit it to 0 or 1.
     */
    public EventGameStart setIsChallenge(int value) {
        this.bundle.putInt("is_challenge", value);
        return this;
    }
}
