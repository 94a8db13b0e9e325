/*
 * Builds the remove_app_start event with an empty bundle, since it defines no parameters.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;

/**
 * EVENT：remove_app_start
 * 一键删除APP的入口
 **/
@Keep
public class EventRemoveAppStart extends Event {
    public EventRemoveAppStart() {
        super("remove_app_start", new Bundle());
    }
}
