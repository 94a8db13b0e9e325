package com.drarania.analyze.event;

import android.os.Bundle;

import com.drarania.analyze.platform.AnalyzePlatform;

/**
 * An analytics event: its name, its params and the platforms it goes to (LEARNINGS unless set),
 * with an optional value to sum.
 */
public class Event {
    protected final String name;
    protected Bundle bundle;
    private AnalyzePlatform[] platforms = {AnalyzePlatform.LEARNINGS};
    private Double valueToSum;

    public Event(String name, Bundle bundle) {
        this.name = name;
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getName() {
        return name;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public AnalyzePlatform[] getPlatforms() {
        return platforms;
    }

    /**
     * Null when no value to sum was set.
     */
    public Double getValueToSum() {
        return valueToSum;
    }

    public static class Builder {
        private final Event event;

        public Builder(String name) {
            event = new Event(name, new Bundle());
        }

        public Builder setBundle(Bundle bundle) {
            event.bundle = bundle != null ? bundle : new Bundle();
            return this;
        }

        public Builder setPlatform(AnalyzePlatform... platforms) {
            event.platforms = platforms;
            return this;
        }

        public Builder setValueToSum(double valueToSum) {
            event.valueToSum = valueToSum;
            return this;
        }

        public Event build() {
            return event;
        }
    }
}
