package com.telvora.meowdoku.nativeutil

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONObject

/**
 * NativeUtilPlugin
 * 原生工具插件 - 提供设备信息、网络状态、版本信息等原生功能
 *
 * Plugin Name: NativeUtilPlugin
 *
 * 功能说明:
 * - 获取版本信息(name、code)
 * - 获取网络状态(在线/离线、网络类型)
 * - 获取首次启动时间
 * - 获取推送通知参数(点击通知启动应用时)
 *
 * 在 GDScript 中的使用示例:
 * ```gdscript
 * var util = Engine.get_singleton("NativeUtilPlugin")
 * var version = util.getVersionName()
 * var is_online = util.isOnline()
 * var push_extras = util.getLaunchPushExtras()
 * ```
 */
class NativeUtilPlugin(godot: Godot) : GodotPlugin(godot) {

    companion object {
        const val TAG = "NativeUtil"

        // SharedPreferences 常量
        const val PREFS_NAME = "unikit_meowdoku"
        /**
         * Renaming this key or PREFS_NAME loses the stored time, and the next call records a new
         * first-open time.
         */
        const val KEY_FIRST_OPEN = "first_open_time"

        // Intent 额外数据键名(推送通知)
        private const val EXTRA_PUSH_CLICK = "hms_push_click_intent"
        private const val EXTRA_EVENT_ID = "local_push_event_id"
        private const val EXTRA_CONTENT_ID = "local_push_content_id"
    }

    override fun getPluginName() = "NativeUtilPlugin"

    /**
     * 获取应用启动时的推送通知参数(用于点击推送启动应用的场景)
     *
     * 应用启动时,如果是从推送通知点击启动,launchActivity 的 intent 会携带推送数据。本方法返回这些数据并清除 intent 中的对应字段。
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * var extras_json = plugin.getLaunchPushExtras()
     * if extras_json != "":
     *     var extras = JSON.parse_string(extras_json)
     *     print("事件ID: ", extras["event_id"])
     *     print("内容ID: ", extras["content_id"])
     * ```
     *
     * @return String 推送通知参数的 JSON 字符串,如果应用不是从推送启动则返回空字符串
     */
    @UsedByGodot
    fun getLaunchPushExtras(): String {
        val intent = activity?.intent
        if (intent == null) {
            Log.d(TAG, "[getLaunchPushExtras] activity 为 null,返回空")
            return ""
        }
        val result = extractPushExtras(intent)
        // Extras are cleared only after a push payload was found, so each launch payload is
        // returned once and later calls return "". Without a non-empty event id nothing is
        // removed.
        if (result.isNotEmpty()) {
            // 清除推送相关的 Intent 数据
            intent.removeExtra(EXTRA_PUSH_CLICK)
            intent.removeExtra(EXTRA_EVENT_ID)
            intent.removeExtra(EXTRA_CONTENT_ID)
            Log.d(TAG, "[getLaunchPushExtras] $result")
        }
        return result
    }

    /**
     * 从 Intent 中提取推送通知参数
     *
     * @param intent Android Intent 对象
     * @return JSON 字符串,格式为 {"event_id":"xxx","content_id":"yyy"},不是推送启动则返回空字符串
     */
    private fun extractPushExtras(intent: Intent): String {
        try {
            val eventId = intent.getStringExtra(EXTRA_EVENT_ID)
            // The event id is what marks a push launch. A missing or empty event id means no push,
            // even if a content id is present.
            if (eventId.isNullOrEmpty()) return ""
            val contentId = intent.getStringExtra(EXTRA_CONTENT_ID) ?: ""
            // Both ids are written as JSON strings, giving for example
            // {"event_id":"e1","content_id":""} when no content id was sent.
            return JSONObject().put("event_id", eventId).put("content_id", contentId).toString()
        } catch (e: Exception) {
            Log.e(TAG, "[extractPushExtras] error", e)
            return ""
        }
    }

    /**
     * 获取应用版本名称(versionName)
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * var version_name = plugin.getVersionName()
     * ```
     *
     * @return String 版本名称,失败返回空字符串
     */
    @UsedByGodot
    fun getVersionName(): String {
        val activity = activity ?: return ""
        return try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            info.versionName ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[getVersionName] error", e)
            ""
        }
    }

    /**
     * 获取应用版本代码(versionCode)
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * var version_code = plugin.getVersionCode()
     * ```
     *
     * @return long 版本代码,失败返回 0
     */
    @UsedByGodot
    fun getVersionCode(): Long {
        val activity = activity ?: return 0L
        return try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // longVersionCode exists from API 28. Older systems only have the int versionCode,
            // which is widened to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: Exception) {
            Log.e(TAG, "[getVersionCode] error", e)
            0L
        }
    }

    /**
     * 检查设备是否在线(网络连通状态)
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * if plugin.isOnline():
     *     # 执行网络操作
     * ```
     *
     * @return bool true 表示在线,false 表示离线(无法判断时返回 true)
     */
    @UsedByGodot
    fun isOnline(): Boolean {
        // Every case where the state cannot be determined returns true. Only a missing active
        // network or missing capabilities returns false.
        val activity = activity ?: return true
        return try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            // Both capabilities are required. A network that has INTERNET but has not passed
            // system validation, such as one behind a sign-in portal, reports offline.
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: Exception) {
            Log.e(TAG, "[isOnline] error", e)
            true
        }
    }

    /**
     * 获取当前网络类型
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * var net_type = plugin.getNetworkType()
     * # 返回: "wifi", "cellular", "not_connect", "unknown"
     * ```
     *
     * @return String 网络类型:
     *         - "wifi": WiFi 连接
     *         - "cellular": 移动网络
     *         - "not_connect": 未连接任何网络
     *         - "unknown": 无法识别或发生错误
     */
    @UsedByGodot
    fun getNetworkType(): String {
        val activity = activity ?: return "unknown"
        return try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "unknown"
            val network = cm.activeNetwork ?: return "not_connect"
            val caps = cm.getNetworkCapabilities(network) ?: return "not_connect"
            // Wi-Fi is checked first, so a network with both transports reports "wifi". Ethernet,
            // VPN-only or other transports report "unknown".
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "unknown"
            }
        } catch (e: Exception) {
            Log.e(TAG, "[getNetworkType] error", e)
            "unknown"
        }
    }

    /**
     * 获取应用首次启动时间(毫秒时间戳)
     *
     * 首次调用时会自动记录当前时间,后续调用返回相同的时间戳。数据存储在 unikit_meowdoku 中。
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * var first_open = plugin.getFirstOpenTimeMs()
     * var days_since_install = (Time.get_unix_time_from_system() * 1000 - first_open) / (1000 * 60 * 60 * 24)
     * print("安装天数:", days_since_install)
     * ```
     *
     * @return long 首次启动时间(Unix 毫秒时间戳),失败返回 0
     */
    @UsedByGodot
    fun getFirstOpenTimeMs(): Long {
        val activity = activity ?: return 0L
        return try {
            val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            var firstOpen = prefs.getLong(KEY_FIRST_OPEN, 0L)

            // 0 is the "not yet recorded" sentinel, and the first caller stores the current time.
            // apply() writes to disk asynchronously, so the process could end before it is saved
            // and a new time would be recorded later.
            if (firstOpen == 0L) {
                // 首次调用,记录当前时间戳
                firstOpen = System.currentTimeMillis()
                prefs.edit().putLong(KEY_FIRST_OPEN, firstOpen).apply()
            }

            firstOpen
        } catch (e: Exception) {
            Log.e(TAG, "[getFirstOpenTimeMs] error", e)
            0L
        }
    }

    /**
     * 设置 Crashlytics 用户标识
     *
     * 在 GDScript 中调用:
     * ```gdscript
     * var plugin = Engine.get_singleton("NativeUtilPlugin")
     * plugin.setCrashlyticsUserId(_client_id)
     * ```
     *
     * @param userId 用户标识
     */
    @UsedByGodot
    fun setCrashlyticsUserId(userId: String) {
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId)
            Log.d(TAG, "[setCrashlyticsUserId] userId=$userId")
        } catch (e: Exception) {
            Log.e(TAG, "[setCrashlyticsUserId] 失败", e)
        }
    }

    /**
     * 上报 GDScript 侧的非致命异常到 Firebase Crashlytics
     *
     * stackTrace 为多行栈帧字符串,每行形如:
     * `[0] _setup_on_tree (res://script/level_select.gd:108)`
     *
     * - 解析出的栈帧写入上报异常的调用栈
     * - 同时通过 custom keys 记录消息开头与栈顶帧
     */
    @UsedByGodot
    fun logCrashlyticsException(message: String, stackTrace: String) {
        try {
            val throwable = Throwable("Msg:$message")
            val frames = parseGdStack(stackTrace)
            if (frames.isNotEmpty()) {
                // When no frame parses, the throwable keeps the Java stack captured at its
                // creation inside this method.
                throwable.stackTrace = frames.toTypedArray()
            }
            val crashlytics = FirebaseCrashlytics.getInstance()
            // Only the first 200 characters of the message are stored as a custom key. The full
            // text stays in the throwable message.
            crashlytics.setCustomKey("gd_msg_head", message.take(200))
            // With the example frame this yields "level_select.gd:108 _setup_on_tree". With no
            // frames it is "".
            val topFrame = frames.firstOrNull()?.let {
                "${it.fileName}:${it.lineNumber} ${it.methodName}"
            } ?: ""
            crashlytics.setCustomKey("gd_top_frame", topFrame)
            crashlytics.recordException(throwable)
            Log.d(TAG, "[logCrashlyticsException] $message")
        } catch (e: Exception) {
            Log.e(TAG, "[logCrashlyticsException] 失败", e)
        }
    }

    // `[N] <fn> (res://<path>:<line>)` 解析正则
    // group1=函数名,group2=脚本路径,group3=行号
    private val GD_FRAME_RE = Regex("""\[\d+]\s+(.+?)\s+\((res://[^:]+):(\d+)\)""")

    private fun parseGdStack(stack: String): List<StackTraceElement> {
        return stack.lineSequence().mapNotNull { line ->
            val m = GD_FRAME_RE.find(line) ?: return@mapNotNull null
            val fn = m.groupValues[1]
            val path = m.groupValues[2]
            // A line number too large for Int becomes 0.
            val ln = m.groupValues[3].toIntOrNull() ?: 0
            val fileName = path.substringAfterLast('/')
            // 派生 dotted class:`res://script/level_select.gd` → `script.level_select`
            val cls = path.removePrefix("res://").removeSuffix(".gd").replace('/', '.')
            StackTraceElement(cls, fn, fileName, ln)
        }.toList()
    }
}
