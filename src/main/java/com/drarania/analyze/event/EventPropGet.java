/*
 * Builds the prop_get analytics event: each setter writes one named parameter into the bundle
 * passed to the Event superclass and returns the same instance, so calls can be chained. A
 * parameter is present only if its setter was called. Calling a setter twice replaces the earlier
 * value under that key, as Bundle put methods do.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：prop_get
 * 获取道具
 **/
@Keep
public class EventPropGet extends Event {
    /**
     * 道具类型
     */
    public static final String PROP_NAME_VALUE_HINT = "hint";
    /**
     * Accepted values for setPropName, which stores any string without checking it against these
     * constants.
     */
    public static final String PROP_NAME_VALUE_LOCATE = "locate";

    public EventPropGet() {
        super("prop_get", new Bundle());
    }

    /**
     * 关卡id
     */
    public EventPropGet setGameId(@NonNull String game_id) {
        this.bundle.putString("game_id", game_id);
        return this;
    }

    /**
     * 道具类型
     */
    public EventPropGet setPropName(@NonNull String prop_name) {
        this.bundle.putString("prop_name", prop_name);
        return this;
    }

    /**
     * 获取途径（比如点击某个UI）
     */
    public EventPropGet setSource(@NonNull String source) {
        this.bundle.putString("source", source);
        return this;
    }

    /**
     * 获得道具数量
     */
    public EventPropGet setPropNum(int prop_num) {
        this.bundle.putInt("prop_num", prop_num);
        return this;
    }

    /**
     * 玩家当前剩余道具数量
     */
    public EventPropGet setPropLeft(int prop_left) {
        this.bundle.putInt("prop_left", prop_left);
        return this;
    }
}
