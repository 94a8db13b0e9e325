/*
 * Builds a "frame_get" event whose bundle holds up to two String parameters, frame_id and source,
 * each set through a chainable setter.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventFrameGet extends Event {

    public EventFrameGet() {
        super("frame_get", new Bundle());
    }

    public EventFrameGet setFrameId(String value) {
        this.bundle.putString("frame_id", value);
        return this;
    }

    public EventFrameGet setSource(String value) {
        this.bundle.putString("source", value);
        return this;
    }
}
