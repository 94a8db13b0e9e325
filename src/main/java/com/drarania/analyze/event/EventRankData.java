/*
 * Builds the rank_data leaderboard event from chained setters. Each setter stores one int or
 * String under a fixed key in the bundle passed to the Event superclass and returns this instance.
 * Only the parameters whose setters were called appear in the event. Calling a setter again
 * overwrites the earlier value under that key.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * EVENT：rank_data
 * 排行榜LeaderBoard
 **/
@Keep
public class EventRankData extends Event {
    /**
     * Begins with a fresh empty Bundle, so every parameter below is optional and absent until its
     * setter runs.
     */
    public EventRankData() {
        super("rank_data", new Bundle());
    }

    /**
     * 排行榜的子集
     */
    public EventRankData setRankId(int rank_id) {
        this.bundle.putInt("rank_id", rank_id);
        return this;
    }

    /**
     * 来源
     */
    public EventRankData setSource(@NonNull String source) {
        this.bundle.putString("source", source);
        return this;
    }

    /**
     * 玩家在排行中的名次
     */
    public EventRankData setRank(int rank) {
        this.bundle.putInt("rank", rank);
        return this;
    }

    /**
     * 玩家在排行中自己的赢取金额
     */
    public EventRankData setNormalNum(int normal_num) {
        this.bundle.putInt("normal_num", normal_num);
        return this;
    }

    /**
     * 对手昵称
     */
    public EventRankData setNick(String nick) {
        // Unlike the other string setters, nick has no @NonNull annotation, so callers may pass
        // null here without a lint warning.
        this.bundle.putString("nick", nick);
        return this;
    }

    /**
     * 对手头像
     */
    public EventRankData setAvatar(@NonNull String avatar) {
        this.bundle.putString("avatar", avatar);
        return this;
    }

    /**
     * 对手头像框ID
     */
    public EventRankData setFrameId(@NonNull String frame_id) {
        this.bundle.putString("frame_id", frame_id);
        return this;
    }

    /**
     * 对手头像框等级
     */
    public EventRankData setFrameLevel(int frame_level) {
        this.bundle.putInt("frame_level", frame_level);
        return this;
    }

    /**
     * 关卡结果（success/fail）
     */
    public EventRankData setResultDetail(@NonNull String result_detail) {
        // Stored as free text; the code accepts any string, not only success or fail.
        this.bundle.putString("result_detail", result_detail);
        return this;
    }

}
