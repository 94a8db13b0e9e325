/*
 * Builds the spark_streak event for win streaks. Chained setters store game_id, game_type and two
 * integer streak counts in the bundle passed to the Event superclass. Each setter returns this
 * instance.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：spark_streak
 * 游戏连胜
 **/
@Keep
public class EventSparkStreak extends Event {
    public EventSparkStreak() {
        super("spark_streak", new Bundle());
    }

    /**
     * 游戏ID
     */
    public EventSparkStreak setGameId(@NonNull String game_id) {
        this.bundle.putString("game_id", game_id);
        return this;
    }

    /**
     * 游戏类型
     */
    public EventSparkStreak setGameType(@NonNull String game_type) {
        this.bundle.putString("game_type", game_type);
        return this;
    }

    /**
     * 当前连胜场次
     */
    public EventSparkStreak setCurrentStreak(int current_streak) {
        this.bundle.putInt("current_streak", current_streak);
        return this;
    }

    /**
     * 历史最高记录
     */
    public EventSparkStreak setBestStreak(int best_streak) {
        // Stored independently of current_streak; this class neither compares the two counts nor
        // derives one from the other.
        this.bundle.putInt("best_streak", best_streak);
        return this;
    }
}
