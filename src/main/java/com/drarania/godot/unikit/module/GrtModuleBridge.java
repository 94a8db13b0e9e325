/*
 * Forwards an LTV request from the game to GrtModule through GodotUtil.runOnHost and returns the
 * value later as the ltv_received signal.
 */
package com.drarania.godot.unikit.module;

import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.unikit.module.GrtModule;

/**
 * GRT（LTV）桥接类
 */
public class GrtModuleBridge {

    public static final String TAG = "Bridge_Grt";

    /**
     * 获取 LTV，结果通过 ltv_received 信号返回
     */
    public static void getLTV() {
        // The try only covers starting the request; the callback fires the signal first, then
        // logs.
        GodotUtil.runOnHost(() -> {
            try {
                GrtModule.getLTV(ltv -> {
                    GodotUtil.fireSignal("ltv_received", ltv);
                    GodotLogUtil.d(TAG, "[UniKit][getLTV] ltv=" + ltv);
                });
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][getLTV] error", e);
            }
        });
    }

}
