/*
 * Builds the rank_start event, whose only parameter is an optional integer rank_id set through a
 * chained setter.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;

/**
 * EVENT：rank_start
 * 排行榜LeaderBoard入口
 **/
@Keep
public class EventRankStart extends Event {
    public EventRankStart() {
        super("rank_start", new Bundle());
    }

    /**
     * 排行榜的子集
     */
    public EventRankStart setRankId(int rank_id) {
        this.bundle.putInt("rank_id", rank_id);
        return this;
    }
}
