/*
 * Builds a "dlg_show" event the same way: each instance gets a fresh Bundle, filled by chainable
 * setters that each put one String parameter under a fixed key.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventDlgShow extends Event {

    /**
     * These are possible dlg_name values. setDlgName stores any String it is given, so these
     * constants are not enforced.
     */
    public static final String DLG_NAME_VALUE_PRIVACY_DLG = "privacy_dlg";
    public static final String DLG_NAME_VALUE_PRE_ATT_GUIDE_DLG = "pre_att_guide_dlg";
    public static final String DLG_NAME_VALUE_RATE_DLG = "rate_dlg";
    public static final String DLG_NAME_VALUE_FEEDBACK_DLG = "feedback_dlg";
    public static final String DLG_NAME_VALUE_SETTINGS_DLG = "settings_dlg";
    public static final String DLG_NAME_VALUE_OPTIONS_DLG = "options_dlg";

    public EventDlgShow() {
        super("dlg_show", new Bundle());
    }

    public EventDlgShow setSource(String value) {
        this.bundle.putString("source", value);
        return this;
    }

    public EventDlgShow setDlgName(String value) {
        this.bundle.putString("dlg_name", value);
        return this;
    }

    public EventDlgShow setTiming(String value) {
        this.bundle.putString("timing", value);
        return this;
    }

    public EventDlgShow setGameId(String value) {
        this.bundle.putString("game_id", value);
        return this;
    }
}
