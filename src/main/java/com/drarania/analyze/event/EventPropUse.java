/*
 * Builds the prop_use analytics event, mirroring prop_get with the same keys and types. Each
 * chained setter puts one value into the bundle given to the Event superclass and returns this
 * instance. Keys that are never set stay absent from the bundle. Setting a key again overwrites
 * its previous value.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：prop_use
 * 使用道具
 **/
@Keep
public class EventPropUse extends Event {
    /**
     * 道具类型
     */
    public static final String PROP_NAME_VALUE_HINT = "hint";
    /**
     * Intended values for setPropName; the setter itself accepts any string.
     */
    public static final String PROP_NAME_VALUE_LOCATE = "locate";

    public EventPropUse() {
        super("prop_use", new Bundle());
    }

    /**
     * 道具类型
     */
    public EventPropUse setPropName(@NonNull String prop_name) {
        this.bundle.putString("prop_name", prop_name);
        return this;
    }

    /**
     * 来源
     */
    public EventPropUse setSource(@NonNull String source) {
        this.bundle.putString("source", source);
        return this;
    }

    /**
     * 本次使用数量
     */
    public EventPropUse setPropNum(int prop_num) {
        this.bundle.putInt("prop_num", prop_num);
        return this;
    }

    /**
     * 剩余数量
     */
    public EventPropUse setPropLeft(int prop_left) {
        this.bundle.putInt("prop_left", prop_left);
        return this;
    }

    /**
     * 关卡id
     */
    public EventPropUse setGameId(@NonNull String game_id) {
        this.bundle.putString("game_id", game_id);
        return this;
    }
}
