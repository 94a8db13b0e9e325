/*
 * Connects Godot scripts to the Helpshift SDK on Android. install starts the SDK with the given
 * app id, domain and two config flags, then registers one listener that turns SDK callbacks into
 * the unread_message_count and auth_failure signals declared by getPluginSignals. showFAQs needs
 * the current activity and builds its own config map, and requestUnreadMessageCount forwards its
 * flag unchanged. If install returns early or the SDK throws UnsupportedOSVersionException, no
 * listener is registered, so neither signal is ever emitted.
 */
package com.lordavik.plugins.helpshift

import android.util.Log
import com.helpshift.Helpshift
import com.helpshift.HelpshiftAuthenticationFailureReason
import com.helpshift.HelpshiftEventsListener
import com.helpshift.UnsupportedOSVersionException
import org.godotengine.godot.Dictionary
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Helpshift 玩家反馈系统 Android 端插件
 *
 * Plugin Name: HelpshiftPlugin
 *
 * 信号（Signals，Godot 端用 `.connect` 监听）：
 *   - unread_message_count(count: int) — 未读消息数
 *   - auth_failure(reason: String) — 用户认证失败（转发 HelpshiftAuthenticationFailureReason 的字符串形式）
 *
 * 调用顺序：
 *   1. install(appId, domain, enableLogging, enableInAppNotification)
 *      → Helpshift.install(application, ...) → setHelpshiftEventsListener(...)
 *   2. showFAQs / requestUnreadMessageCount ...
 */
class HelpshiftPlugin(godot: Godot) : GodotPlugin(godot) {

    companion object {
        private const val TAG = "HelpshiftPlugin"
    }

    override fun getPluginName(): String = "HelpshiftPlugin"

    /**
     * Integer is declared through javaObjectType so the signal's argument type matches the boxed
     * Int that emitSignal receives.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SignalInfo("unread_message_count", Int::class.javaObjectType),
        SignalInfo("auth_failure", String::class.java),
    )

    /**
     * 初始化 Helpshift SDK，并注册事件监听，将事件转为信号派发。
     */
    @UsedByGodot
    fun install(appId: String, domain: String, enableLogging: Boolean, enableInAppNotification: Boolean) {
        val application = activity?.application ?: run {
            Log.w(TAG, "application is null, aborting install")
            return
        }
        val config = HashMap<String, Any>().apply {
            put("enableLogging", enableLogging)
            put("enableInAppNotification", enableInAppNotification)
        }
        try {
            // The listener is set only after install returns normally;
            // UnsupportedOSVersionException skips it, and any other exception propagates to the
            // Godot caller.
            Helpshift.install(application, appId, domain, config)
            Helpshift.setHelpshiftEventsListener(object : HelpshiftEventsListener {
                override fun onEventOccurred(eventName: String, data: Map<String, Any>?) {
                    if (eventName == "receivedUnreadMessageCount") {
                        // Null data, a missing key or a non-Int value all yield 0; a count stored
                        // as a Long, for example, fails the cast and is reported as 0.
                        val count = (data?.get("count") as? Int) ?: 0
                        emitSignal("unread_message_count", count)
                    }
                    // 其它事件不处理
                }

                override fun onUserAuthenticationFailure(reason: HelpshiftAuthenticationFailureReason) {
                    emitSignal("auth_failure", reason.toString())
                }
            })
            Log.i(TAG, "Helpshift installed successfully")
        } catch (e: UnsupportedOSVersionException) {
            // 当前系统版本不受 Helpshift 支持
            Log.w(TAG, "Helpshift not supported on this OS (<API24)", e)
        }
    }

    /**
     * 展示 FAQ / 帮助中心。
     *
     * metadata 非空时作为 customMetadata 传入，cifs 非空时作为 cifs 传入。
     */
    @UsedByGodot
    fun showFAQs(enableContactUs: String, metadata: Dictionary, cifs: Dictionary) {
        val act = activity ?: run {
            Log.w(TAG, "activity is null, cannot show FAQs")
            return
        }
        val config = HashMap<String, Any>().apply {
            put("enableContactUs", enableContactUs)
            // Empty dictionaries leave the key out of the config entirely; non-empty ones are
            // copied into plain HashMaps before being handed to the SDK.
            if (metadata.isNotEmpty()) put("customMetadata", HashMap<Any, Any>(metadata))
            if (cifs.isNotEmpty()) put("cifs", HashMap<Any, Any>(cifs))
        }
        Helpshift.showFAQs(act, config)
    }

    @UsedByGodot
    fun requestUnreadMessageCount(fetch: Boolean) {
        Helpshift.requestUnreadMessageCount(fetch)
    }

}
