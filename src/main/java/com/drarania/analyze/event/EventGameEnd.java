/*
 * Builds a "game_end" event with a new Bundle per instance and one chainable setter per parameter
 * key. Identifying fields (game_id, qid, game_type, diffi, qrotate, strategy_layer, scale) and
 * result are Strings, while level, time and every count or usage figure is an int. The key type
 * matters to anyone reading the bundle, because Bundle.getInt on a key stored as a String returns
 * the default rather than the stored value.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventGameEnd extends Event {

    /**
     * These are candidate game_type values. setGameType accepts any String, so they are
     * conventions, not checks. They repeat the values of the same-named constants in the game
     * start event, so keep both sets equal if the two events are matched by game_type.
     */
    public static final String GAME_TYPE_VALUE_DAILY = "daily";
    public static final String GAME_TYPE_VALUE_NORMAL = "normal";

    /**
     * These are candidate result values. setResult also stores any String, including values other
     * than win, fail and quit.
     */
    public static final String RESULT_VALUE_FAIL = "fail";
    public static final String RESULT_VALUE_QUIT = "quit";
    public static final String RESULT_VALUE_WIN = "win";

    public EventGameEnd() {
        super("game_end", new Bundle());
    }

    public EventGameEnd setGameId(String value) {
        this.bundle.putString("game_id", value);
        return this;
    }

    public EventGameEnd setQid(String value) {
        this.bundle.putString("qid", value);
        return this;
    }

    public EventGameEnd setGameType(String value) {
        this.bundle.putString("game_type", value);
        return this;
    }

    /**
     * This uses the same key, level, and the same int type as setLevel in the game start event.
     */
    public EventGameEnd setLevel(int value) {
        this.bundle.putInt("level", value);
        return this;
    }

    /**
     * time is an int, and this class does not fix its unit, so every caller must use the same one.
     */
    public EventGameEnd setTime(int value) {
        this.bundle.putInt("time", value);
        return this;
    }

    public EventGameEnd setResult(String value) {
        this.bundle.putString("result", value);
        return this;
    }

    public EventGameEnd setRestartCount(int value) {
        this.bundle.putInt("restart_count", value);
        return this;
    }

    public EventGameEnd setDiffi(String value) {
        this.bundle.putString("diffi", value);
        return this;
    }

    public EventGameEnd setGamedieCount(int value) {
        this.bundle.putInt("gamedie_count", value);
        return this;
    }

    /**
     * percent is stored as a raw int with no range check, so values outside 0 to 100 pass through
     * unchanged.
     */
    public EventGameEnd setPercent(int value) {
        this.bundle.putInt("percent", value);
        return this;
    }

    public EventGameEnd setQrotate(String value) {
        this.bundle.putString("qrotate", value);
        return this;
    }

    public EventGameEnd setStrategyLayer(String value) {
        this.bundle.putString("strategy_layer", value);
        return this;
    }

    public EventGameEnd setScale(String value) {
        this.bundle.putString("scale", value);
        return this;
    }

    public EventGameEnd setHint(int value) {
        this.bundle.putInt("hint", value);
        return this;
    }

    public EventGameEnd setLocate(int value) {
        this.bundle.putInt("locate", value);
        return this;
    }

    /**
     * The *_used setters record per-game counts alongside the plain hint and locate values set
     * above. Each one writes a separate key, so setting one never changes another.
     */
    public EventGameEnd setHintUsed(int value) {
        this.bundle.putInt("hint_used", value);
        return this;
    }

    public EventGameEnd setLocateUsed(int value) {
        this.bundle.putInt("locate_used", value);
        return this;
    }

    public EventGameEnd setHintApplyUsed(int value) {
        this.bundle.putInt("hint_apply_used", value);
        return this;
    }

    public EventGameEnd setHintStopUsed(int value) {
        this.bundle.putInt("hint_stop_used", value);
        return this;
    }

    public EventGameEnd setHintDetailUsed(int value) {
        this.bundle.putInt("hint_detail_used", value);
        return this;
    }

    public EventGameEnd setClearUsed(int value) {
        this.bundle.putInt("clear_used", value);
        return this;
    }

    public EventGameEnd setCoordCount(int value) {
        this.bundle.putInt("coord_count", value);
        return this;
    }

    public EventGameEnd setCrossCount(int value) {
        this.bundle.putInt("cross_count", value);
        return this;
    }

    public EventGameEnd setInvalidSign(int value) {
        this.bundle.putInt("invalid_sign", value);
        return this;
    }

    public EventGameEnd setFailSign(int value) {
        this.bundle.putInt("fail_sign", value);
        return this;
    }

    /**
     * Keys ending in _total are distinct from their per-game counterparts. This class does not
     * compute or cross-check them, so callers supply both values.
     */
    public EventGameEnd setHintUsedTotal(int value) {
        this.bundle.putInt("hint_used_total", value);
        return this;
    }

    public EventGameEnd setLocateUsedTotal(int value) {
        this.bundle.putInt("locate_used_total", value);
        return this;
    }

    public EventGameEnd setClearUsedTotal(int value) {
        this.bundle.putInt("clear_used_total", value);
        return this;
    }

    public EventGameEnd setTimeTotal(int value) {
        this.bundle.putInt("time_total", value);
        return this;
    }

    public EventGameEnd setInvalidSignTotal(int value) {
        this.bundle.putInt("invalid_sign_total", value);
        return this;
    }

    public EventGameEnd setEraseCount(int value) {
        this.bundle.putInt("erase_count", value);
        return this;
    }

    public EventGameEnd setCorrectCrossCount(int value) {
        this.bundle.putInt("correct_cross_count", value);
        return this;
    }

    public EventGameEnd setFalseCrossCount(int value) {
        this.bundle.putInt("false_cross_count", value);
        return this;
    }

    public EventGameEnd setHintCrossCount(int value) {
        this.bundle.putInt("hint_cross_count", value);
        return this;
    }

    public EventGameEnd setHpCount(int value) {
        this.bundle.putInt("hp_count", value);
        return this;
    }
}
