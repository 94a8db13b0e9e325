/*
 * Builds a "new_guide_step" event whose only parameter, step, is a String set through a chainable
 * setter.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

public class EventNewGuideStep extends Event {

    public EventNewGuideStep() {
        super("new_guide_step", new Bundle());
    }

    public EventNewGuideStep setStep(String value) {
        this.bundle.putString("step", value);
        return this;
    }
}
