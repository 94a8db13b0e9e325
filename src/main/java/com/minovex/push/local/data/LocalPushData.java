/*
 * Holds one scheduled local push: when it fires, how it repeats, a disturb type, and its
 * notification contents keyed by string. The nested Builder fills a single instance field by
 * field, and build returns that same instance. Nothing is checked or defaulted, so any field left
 * unset keeps the Java default: zero numbers, a false flag, and a null id and map.
 */
package com.minovex.push.local.data;

import com.minovex.push.local.data.db.NotificationContentEntity;

import java.util.Map;

/**
 * A local push as the game saves it: id, time, repeat, disturb type and its contents by id.
 */
public class LocalPushData {
    private String pushId;
    private long pushTime;
    private long repeatInterval;
    private boolean isInfiniteRepeat;
    private int disturbType;
    private Map<String, NotificationContentEntity> contentDataMap;

    public String getPushId() {
        return pushId;
    }

    public long getPushTime() {
        return pushTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isInfiniteRepeat() {
        return isInfiniteRepeat;
    }

    public int getDisturbType() {
        return disturbType;
    }

    public Map<String, NotificationContentEntity> getContentDataMap() {
        return contentDataMap;
    }

    public static class Builder {
        /**
         * Every setter writes into this one object and build returns it without copying it. A
         * setter called after build therefore changes data that has already been handed out, and a
         * second build returns the same instance.
         */
        private final LocalPushData data = new LocalPushData();

        public Builder setPushId(String pushId) {
            data.pushId = pushId;
            return this;
        }

        public Builder setPushTime(long pushTime) {
            data.pushTime = pushTime;
            return this;
        }

        public Builder setRepeatInterval(long repeatInterval) {
            data.repeatInterval = repeatInterval;
            return this;
        }

        public Builder setIsInfiniteRepeat(boolean isInfiniteRepeat) {
            data.isInfiniteRepeat = isInfiniteRepeat;
            return this;
        }

        public Builder setDisturbType(int disturbType) {
            data.disturbType = disturbType;
            return this;
        }

        public Builder setContentDataMap(Map<String, NotificationContentEntity> contentDataMap) {
            data.contentDataMap = contentDataMap;
            return this;
        }

        public LocalPushData build() {
            return data;
        }
    }
}
