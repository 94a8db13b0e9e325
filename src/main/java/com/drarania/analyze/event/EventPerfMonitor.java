/*
 * Builds a "perf_monitor" event in which type and step are Strings and cost_time and total_time
 * are ints, each put into a fresh Bundle by a chainable setter.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventPerfMonitor extends Event {

    public static final String TYPE_VALUE_APP_START = "app_start";

    /**
     * These are candidate step values, and setStep accepts any String. The class keeps no timer,
     * so the caller computes both cost_time and total_time.
     */
    public static final String STEP_VALUE_LOAD_SPLASH = "load_splash";
    public static final String STEP_VALUE_INIT_AD_MANAGER = "init_ad_manager";
    public static final String STEP_VALUE_INIT_GAME_MANAGER = "init_game_manager";
    public static final String STEP_VALUE_END = "end";

    public EventPerfMonitor() {
        super("perf_monitor", new Bundle());
    }

    public EventPerfMonitor setType(String value) {
        this.bundle.putString("type", value);
        return this;
    }

    public EventPerfMonitor setStep(String value) {
        this.bundle.putString("step", value);
        return this;
    }

    public EventPerfMonitor setCostTime(int value) {
        this.bundle.putInt("cost_time", value);
        return this;
    }

    public EventPerfMonitor setTotalTime(int value) {
        this.bundle.putInt("total_time", value);
        return this;
    }
}
