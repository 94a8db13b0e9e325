/*
 * Reacts to a click by recording whether a text view was clicked, then choosing one of two
 * enclosing-view actions by template mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {
    final MBridgeVideoView$12 outer;

    MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
        this.outer = parent;
    }

    @Override
    protected final void onNoDoubleClick(View v) {
        // Click source: 1 for text views, 2 for any other view
        if (v instanceof TextView) {
            this.outer.this$0.b_3.setTriggerClickSource(1);
        } else {
            this.outer.this$0.b_3.setTriggerClickSource(2);
        }
        // A null mode or any mode but 902 takes the first branch; only 902 takes the second.
        if (this.outer.this$0.b_3.getRewardTemplateMode() == null || this.outer.this$0.b_3.getRewardTemplateMode().f() != 902) {
            MBridgeVideoView.access$42800(this.outer.this$0, "video_play_click");
        } else {
            MBridgeVideoView.access$42700(this.outer.this$0);
        }
    }
}
