/*
 * Builds a "new_guide_show" event whose only parameter is the int level, set through a chainable
 * setter.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventNewGuideShow extends Event {

    public EventNewGuideShow() {
        super("new_guide_show", new Bundle());
    }

    public EventNewGuideShow setLevel(int value) {
        this.bundle.putInt("level", value);
        return this;
    }
}
