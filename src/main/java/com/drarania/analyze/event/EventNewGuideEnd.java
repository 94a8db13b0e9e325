/*
 * Builds a "new_guide_end" event carrying two int parameters, level and time, each written by a
 * chainable setter into a fresh Bundle.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventNewGuideEnd extends Event {

    public EventNewGuideEnd() {
        super("new_guide_end", new Bundle());
    }

    public EventNewGuideEnd setLevel(int value) {
        this.bundle.putInt("level", value);
        return this;
    }

    public EventNewGuideEnd setTime(int value) {
        this.bundle.putInt("time", value);
        return this;
    }
}
