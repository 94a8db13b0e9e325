/*
 * Connects GDScript calls to the Android SDK modules for analytics, consent, user tags, ads, push
 * and AB tests, and sends SDK callbacks back to GDScript as Godot signals. Each exposed method
 * does one of two things: it answers on the calling thread, or it posts work to the UI thread and
 * reports later through a signal declared in getPluginSignals. Most getters catch failures and
 * return a neutral value such as "", "{}", 0, false or the caller's default. Structured data
 * crosses the boundary as JSON strings in both directions. Shared state is limited to the banner
 * container and the set of placement ids that already have an ad listener, and only UI-thread
 * blocks touch either one.
 */
package com.lordavik.plugins.unikit

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.view.ViewGroup
import com.syvora.game.MeowdokuApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.drarania.analyze.event.Event
import com.drarania.analyze.platform.AnalyzePlatform
import com.drarania.unikit.LearningsKit
import com.drarania.unikit.module.AbTestModule
import com.drarania.unikit.module.AdModule
import com.drarania.unikit.module.AnalyzeModule
import com.drarania.unikit.module.PushModule
import com.drarania.unikit.module.UserTagModule
import com.drarania.unikit.privacy.UMPManager
import com.drarania.usertag.luid.LuidListener
import com.minovex.abtest.AbTestManager
import com.minovex.adsdk.common.IADListener
import com.minovex.adsdk.common.util.AdError
import com.minovex.adsdk.impression.AdImpressionData
import com.minovex.adsdk.impression.AdRevenueManager
import com.minovex.push.IRemoteCommandCallback
import com.minovex.push.local.data.LocalPushData
import com.minovex.push.local.data.db.NotificationContentEntity
import com.minovex.push.permission.OnPushPermissionCallback
import java.util.Calendar
import java.util.TimeZone
import org.godotengine.godot.Dictionary
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONArray
import org.json.JSONObject

/**
 * UNI-KIT Android 版 Godot 插件
 */
class UniKitPlugin(godot: Godot) : GodotPlugin(godot) {

    companion object {
        /**
         * Every log line uses this tag and also carries a "[UniKit][method]" prefix, so one logcat
         * filter shows all plugin traffic.
         */
        const val TAG = "UniKit"
    }

    /**
     * GDScript 堆栈行格式：
     * [123] FunctionName (res://path/to/file.gd:5)
     */
    // 1. (.+?) 非贪婪匹配函数名
    // 2. \s+ 兼容空格或制表符
    // 3. \((res://[^:]+):(\d+)\) 提取文件路径与行号
    private val GD_FRAME_RE =
        Regex("""\[\d+]\s+(.+?)\s+\((res://[^:]+):(\d+)\)""")

    // 用于持有横幅广告容器
    private var bannerContainer: FrameLayout? = null

    // 记录已注册 IADListener 的 placementId，每个 placementId 只注册一次，后续复用同一实例。
    private val _installedAdListenerIds = LinkedHashSet<String>()

    /**
     * GDScript looks the plugin up by this name, for example Engine.get_singleton("UniKitPlugin"),
     * so changing it breaks every caller.
     */
    override fun getPluginName(): String = "UniKitPlugin"

    /**
     * Binds the emitter once the engine is ready, so callbacks handled by MeowdokuApplication can
     * reach GDScript through the same emitSignal used in this class.
     */
    override fun onGodotSetupCompleted() {
        super.onGodotSetupCompleted()
        // 把插件 emitSignal 桥接给 MeowdokuApplication，由其转发 SDK 信号到 GDScript
        MeowdokuApplication.bindEmitter { name, args -> emitSignal(name, *args) }
    }

    /**
     * A signal can only be emitted if it is registered here, and its argument classes must match
     * the emitted values. That is why Int, Double and Boolean use javaObjectType: emitted values
     * arrive boxed, for example ltv_received carries a java.lang.Double. Several names, such as
     * the init, purchase_* and af_callback_* signals, are never emitted in this class. They can
     * only come through the emitter bound in onGodotSetupCompleted.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SignalInfo("analyze_init_success"),
        SignalInfo("ad_init_success"),
        SignalInfo("ad_init_error", String::class.java),
        SignalInfo("grt_init_success"),
        SignalInfo("push_init_success"),
        SignalInfo("usertag_init_success"),
        SignalInfo("purchase_init_success"),
        SignalInfo("purchase_init_fail", String::class.java),
        SignalInfo("purchase_restored", String::class.java),
        SignalInfo("abtest_init",    String::class.java),
        SignalInfo("abtest_updated", String::class.java, String::class.java),
        SignalInfo("af_callback_success",          String::class.java),
        SignalInfo("af_callback_fail",             String::class.java),
        SignalInfo("abtest_remote_config_ready"),
        // Privacy signals
        SignalInfo("cmp_completed"),
        // UserTag signals
        SignalInfo("luid_ready",       String::class.java),
        // Ad signals
        SignalInfo("ad_loaded",        String::class.java),
        SignalInfo("ad_shown",         String::class.java),
        SignalInfo("ad_closed",        String::class.java),
        SignalInfo("ad_rewarded",      String::class.java),
        SignalInfo("ad_error",         String::class.java, String::class.java),
        SignalInfo("ad_impression",    String::class.java),
        // LTV signal
        SignalInfo("ltv_received",           Double::class.javaObjectType),
        // Push signals
        SignalInfo("push_permission_result", Int::class.javaObjectType),
        SignalInfo("push_cmd_received",      String::class.java),
        // AB Test signals
        SignalInfo("abtest_locsrv_result", Boolean::class.javaObjectType, String::class.java),
        // Purchase async result signals
        SignalInfo("purchase_success",              String::class.java),
        SignalInfo("purchase_fail",                 String::class.java, String::class.java),
        SignalInfo("purchase_query_result",         Boolean::class.javaObjectType, String::class.java),
        SignalInfo("purchase_restore_result",       Boolean::class.javaObjectType, String::class.java),
        SignalInfo("purchase_finish_order_result",  Boolean::class.javaObjectType, String::class.java),
        SignalInfo("purchase_products_added",       Boolean::class.javaObjectType),
    )

    // -------------------------------------------------------------------------
    // 权限回调路由：把 Godot 主 Activity 收到的结果分发给 PushModule
    // -------------------------------------------------------------------------

    override fun onMainActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is passed on with only its request code, whatever the code is.
        // Nothing is passed when the plugin has no activity.
        super.onMainActivityResult(requestCode, resultCode, data)
        activity?.let { PushModule.notifyPushPermissionResult(it, requestCode) }
    }

    /**
     * This method and onMainActivityResult both call the same PushModule method, so a push
     * permission outcome reaches it whichever route the system used. The permissions and
     * grantResults arrays are not passed on.
     */
    override fun onMainRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onMainRequestPermissionsResult(requestCode, permissions, grantResults)
        activity?.let { PushModule.notifyPushPermissionResult(it, requestCode) }
    }

    // -------------------------------------------------------------------------
    // Core — init / consent / localization
    // -------------------------------------------------------------------------

    /**
     * no-op：SDK 已在 MeowdokuApplication.onCreate 中完成初始化。
     */
    @UsedByGodot
    fun initialize(
        productionId: String,
        analyzeKeyId: String,
        analyzeSecret: String,
        pushApiKey: String,
        pushSecret: String,
        firstOpenTime: Long,
        isDebug: Boolean,
        options: Dictionary
    ) {
        // All eight parameters are ignored, so calling this changes no SDK state. Keys passed here
        // have no effect.
        Log.d(TAG, "[UniKit][initialize] noop — SDK already initialized in MeowdokuApplication.onCreate")
    }

    @UsedByGodot
    fun checkPrivacyUiRequired(): Boolean {
        // Without an activity this returns false, which the caller cannot tell apart from "UI not
        // required".
        val act = activity ?: return false
        return LearningsKit.checkPrivacyUiRequired(act)
    }

    @UsedByGodot
    fun agreePrivacyPolicy() {
        // Without an activity the agreement is silently dropped, so isPrivacyPolicyAgreed stays as
        // it was.
        val act = activity ?: return
        LearningsKit.agreePrivacyPolicy(act)
    }

    @UsedByGodot
    fun isPrivacyPolicyAgreed(): Boolean {
        val act = activity ?: return false
        return LearningsKit.isPrivacyPolicyAgreed(act)
    }

    @UsedByGodot
    fun checkCMP() {
        // cmp_completed is the only outcome this method reports. It fires from onFinish on
        // whatever thread the listener is called on.
        LearningsKit.checkCMP(object : UMPManager.OnCMPFinishListener {
            override fun onFinish() {
                emitSignal("cmp_completed")
            }
        })
    }

    @UsedByGodot
    fun checkCMPUiRequired(): Boolean = LearningsKit.checkCMPUiRequired()

    @UsedByGodot
    fun showCMPUi() {
        // With no activity nothing is shown. A show error is only logged, so GDScript gets no
        // signal from this method in either case.
        val act = activity ?: return
        LearningsKit.showCMPUi(act, object : UMPManager.OnCMPShowListener {
            override fun onError() {
                Log.e(TAG, "[UniKit][showCMPUi] CMP show error")
            }
        })
    }

    @UsedByGodot
    fun setAccountId(accountId: String) {
        // The account id is dropped without notice when there is no activity.
        val act = activity ?: return
        LearningsKit.setAccountId(act, accountId)
    }

    /**
     * There is no try/catch here, so an exception from LearningsKit propagates to the Godot call.
     */
    @UsedByGodot
    fun getLocalizedPrivacyUrl(url: String): String =
        LearningsKit.getLocalizedPrivacyUrl(url)

    // -------------------------------------------------------------------------
    // Analytics — events / IDs / device info / user properties
    // -------------------------------------------------------------------------

    /**
     * 发送事件到多平台。
     * @param name 事件名，如 "levelStart"
     * @param paramsJson 事件参数 JSON 字符串，如 '{"level":4}'；空串则无参数
     * @param platformsJson 平台 JSON 数组，如 '["Learnings","Firebase"]'；
     *                      无法识别的平台回落为 LEARNINGS；
     *                      空串默认 LEARNINGS
     * @param valueToSum 累计值（0 表示无累计）
     */
    @UsedByGodot
    fun sendEvent(name: String, paramsJson: String, platformsJson: String, valueToSum: Double) {
        // The whole method sits in one try. Malformed params or platform JSON drops the event
        // entirely, and the failure is only logged.
        try {
            val bundle = Bundle()
            if (paramsJson.isNotEmpty()) {
                val jsonObj = JSONObject(paramsJson)
                val keys = jsonObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // JSONObject.get returns Integer for small whole numbers, Long beyond the int
                    // range and Double for decimals. Nested objects, arrays and JSONObject.NULL
                    // fall through to toString. Example: '{"level":4,"score":1.5,"tags":[1]}'
                    // becomes putInt level=4, putDouble score=1.5 and putString tags="[1]".
                    when (val value = jsonObj.get(key)) {
                        is Int -> bundle.putInt(key, value)
                        is Long -> bundle.putLong(key, value)
                        is Double -> bundle.putDouble(key, value)
                        is Boolean -> bundle.putBoolean(key, value)
                        else -> bundle.putString(key, value.toString())
                    }
                }
            }

            // The fallback applies per element, so an unknown name such as '["Foo"]' yields
            // [LEARNINGS]. The empty string also yields [LEARNINGS], but '[]' yields an empty
            // platform array.
            val platforms: Array<AnalyzePlatform> = if (platformsJson.isEmpty()) {
                arrayOf(AnalyzePlatform.LEARNINGS)
            } else {
                val arr = JSONArray(platformsJson)
                // 无法识别的平台回落为 LEARNINGS
                Array(arr.length()) { i ->
                    AnalyzePlatform.fromString(arr.getString(i)) ?: AnalyzePlatform.LEARNINGS
                }
            }

            val builder = Event.Builder(name)
                .setBundle(bundle)
                .setPlatform(*platforms)
            // Only exactly 0.0 is treated as "no sum", so a real zero can never be set. Negative
            // values are passed through.
            if (valueToSum != 0.0) builder.setValueToSum(valueToSum)
            AnalyzeModule.sendEvent(builder.build())

            // This debug line is reached only if building and sending did not throw.
            Log.d(TAG, "[UniKit][sendEvent] name=$name params=$paramsJson")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][sendEvent] 发送失败", e)
        }
    }

    /** 获取 Learnings ID，Activity 未初始化时返回空串 */
    @UsedByGodot
    fun getLearningsId(): String {
        // An empty result covers three cases that look the same to the caller: no activity, a null
        // id or an exception.
        val act = activity ?: return ""
        return try {
            AnalyzeModule.getLearningsId(act) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getLearningsId] error", e)
            ""
        }
    }

    /** 获取 UUID，Activity 未初始化时返回空串 */
    @UsedByGodot
    fun getUUID(): String {
        // Uses the same fallback rules as getLearningsId: "" for no activity, a null result or an
        // error.
        val act = activity ?: return ""
        return try {
            AnalyzeModule.getUUID(act) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getUUID] error", e)
            ""
        }
    }

    /** 获取应用版本名（如 "1.0.0"），Activity 未初始化时返回空串 */
    @UsedByGodot
    fun getVersionName(): String {
        val act = activity ?: return ""
        return try {
            // Reads this app's own package info with no flags; only the version fields are used.
            val pkgInfo = act.packageManager.getPackageInfo(act.packageName, 0)
            // versionName can be null when the manifest omits it, so it is mapped to "".
            pkgInfo.versionName ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getVersionName] error", e)
            ""
        }
    }

    /** 获取应用版本号（versionCode/longVersionCode），Activity 未初始化时返回 0 */
    @UsedByGodot
    fun getVersionCode(): Long {
        val act = activity ?: return 0L
        return try {
            val pkgInfo = act.packageManager.getPackageInfo(act.packageName, 0)
            // On Android P and later, longVersionCode includes the major part. Older releases only
            // have the int versionCode, which is widened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkgInfo.longVersionCode
            else @Suppress("DEPRECATION") pkgInfo.versionCode.toLong()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getVersionCode] error", e)
            0L
        }
    }

    /** 返回首次打开时间戳（毫秒）；Activity 未初始化或出错时返回 0 */
    @UsedByGodot
    fun getFirstOpenTimeMs(): Long {
        val act = activity ?: return 0L
        return try {
            // Delegates to the application class. Any exception there is turned into 0, the same
            // value returned for a missing activity.
            MeowdokuApplication.getFirstOpenTimeMs(act)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getFirstOpenTimeMs] error", e)
            0L
        }
    }

    /** 设置用户属性（单 key/value） */
    @UsedByGodot
    fun setUserProperty(key: String, value: String) {
        // The call is posted, so this method returns before the property is set. A failure is only
        // logged and never reaches GDScript.
        runOnUiThread {
            try {
                AnalyzeModule.setUserProperty(key, value)
                Log.d(TAG, "[UniKit][setUserProperty] $key=$value")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][setUserProperty] 失败", e)
            }
        }
    }

    /** 设置事件级属性 */
    @UsedByGodot
    fun setEventProperty(key: String, value: String) {
        // Same posting behaviour as setUserProperty: asynchronous, with failures only logged.
        runOnUiThread {
            try {
                AnalyzeModule.setEventProperty(key, value)
                Log.d(TAG, "[UniKit][setEventProperty] $key=$value")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][setEventProperty] 失败", e)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Crashlytics
    // -------------------------------------------------------------------------

    /** 设置 Crashlytics 用户 ID */
    @UsedByGodot
    fun setCrashlyticsUserId(userId: String) {
        // Unlike most setters here, this runs directly on the calling thread without posting.
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId)
            Log.d(TAG, "[UniKit][setCrashlyticsUserId] userId=$userId")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][setCrashlyticsUserId] 失败", e)
        }
    }

    /** 记录非致命异常到 Crashlytics */
    @UsedByGodot
    fun logCrashlyticsException(message: String, stackTrace: String) {
        try {
            // The Throwable captures the Java stack at construction, meaning the plugin's own call
            // path. Its message is prefixed, so "boom" becomes "Msg:boom".
            val throwable = Throwable("Msg:$message")
            val frames = parseGdStack(stackTrace)

            // When no GDScript line parses, only the Java frames are recorded. Otherwise the
            // parsed script frames come first, so they appear as the top of the trace.
            if (frames.isNotEmpty()) {
                // 合并策略：将解析出的 res://... 作为头部，原有堆栈作为尾部
                throwable.stackTrace = frames.toTypedArray() + throwable.stackTrace
            }

            val crashlytics = FirebaseCrashlytics.getInstance()
            // Custom keys keep the message's first 200 characters, so a 300-character message
            // loses its last 100 here but stays whole in the Throwable message.
            crashlytics.setCustomKey("gd_msg_head", message.take(200))
            // Built from the first parsed frame, which is the first matching line of the stack
            // text. Example: "menu.gd:41 _on_pressed". The key is "" when no frame parsed.
            crashlytics.setCustomKey("gd_top_frame", frames.firstOrNull()?.let {
                "${it.fileName}:${it.lineNumber} ${it.methodName}"
            } ?: "")

            // Recorded as a non-fatal exception. Any failure in building or recording is caught
            // below and only logged.
            crashlytics.recordException(throwable)
            Log.d(TAG, "[UniKit][logCrashlyticsException] $message")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][logCrashlyticsException] 失败", e)
        }
    }

    /**
     * Each line is matched on its own and lines that do not match are dropped, so headers and
     * blank lines disappear. Frame order follows the input text.
     */
    private fun parseGdStack(stack: String): List<StackTraceElement> =
        stack.lineSequence().mapNotNull { raw ->
            val match = GD_FRAME_RE.find(raw) ?: return@mapNotNull null

            val functionName = match.groupValues[1]
            val filePath = match.groupValues[2]
            // 行号解析失败时取 0
            val lineNum = match.groupValues[3].toIntOrNull() ?: 0

            // Continuing the trace, the file name is "menu.gd".
            val simpleFileName = filePath.substringAfterLast('/')

            // 示例: res://Logic.gd -> Logic
            // 示例: res://a/b.gd -> a.b
            val packageName = filePath
                .removePrefix("res://")
                .removeSuffix(".gd")
                .replace('/', '.')

            StackTraceElement(
                /* path   */ packageName,
                /* method */ functionName,
                /* file   */ simpleFileName,
                /* line   */ lineNum
            )
        }.toList()

    // -------------------------------------------------------------------------
    // UserTag — tag management and LUID
    // -------------------------------------------------------------------------

    /** 获取 getUserTagData().getInnerTagData() 并序列化为 JSON 字符串；无数据时返回 "{}" */
    @UsedByGodot
    fun getInnerTagJson(): String {
        // A null at any level returns "{}", so GDScript can always parse the result as a
        // dictionary.
        return try {
            val userTagData = UserTagModule.getUserTagData() ?: return "{}"
            val inner = userTagData.innerTagData ?: return "{}"
            // Null strings become "", so every key is present. Numeric fields are written as the
            // SDK gives them.
            val json = JSONObject()
            json.put("country",            inner.country   ?: "")
            json.put("media_source",       inner.mediaSource ?: "")
            json.put("living_days",        inner.livingDays)
            json.put("dynamic_ad_value",   inner.dynamicAdValue)
            json.put("os_version",         inner.osVersion  ?: "")
            json.put("device_ram",         inner.deviceRam)
            json.put("app_version",        inner.appVersion  ?: "")
            json.put("low_perf_device",    inner.lowPerfDevice     ?: "")
            json.put("device_brand",       inner.deviceBrandName   ?: "")
            json.put("first_install_time", inner.firstInstallTime)
            json.toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getInnerTagJson] error", e)
            "{}"
        }
    }

    /** 获取 getUserTagData().getLocalTagData().getAllTagData() 并序列化为 JSON 字符串；无数据时返回 "{}" */
    @UsedByGodot
    fun getLocalTagJson(): String {
        return try {
            val userTagData = UserTagModule.getUserTagData() ?: return "{}"
            val local = userTagData.localTagData ?: return "{}"
            val map = local.allTagData ?: return "{}"
            // The tag map is copied into a JSONObject, and its values are wrapped by org.json's
            // usual rules.
            JSONObject(map).toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getLocalTagJson] error", e)
            "{}"
        }
    }

    /** 获取 getUserTagData().getRemoteTagData().getAllTagData() 并序列化为 JSON 字符串；无数据时返回 "{}" */
    @UsedByGodot
    fun getRemoteTagJson(): String {
        return try {
            val userTagData = UserTagModule.getUserTagData() ?: return "{}"
            val remote = userTagData.remoteTagData ?: return "{}"
            val map = remote.allTagData ?: return "{}"
            JSONObject(map).toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getRemoteTagJson] error", e)
            "{}"
        }
    }

    /** 添加本地自定义标签 */
    @UsedByGodot
    fun addLocalTag(key: String, value: String) {
        // Posted to the UI thread, so a getLocalTagJson call made right after may not see the new
        // tag yet.
        runOnUiThread {
            try {
                UserTagModule.addLocalTag(key, value)
                Log.d(TAG, "[UniKit][addLocalTag] $key=$value")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][addLocalTag] error", e)
            }
        }
    }

    /** 添加本地自定义标签（List<String> 类型），GDScript 侧传 JSON 数组字符串 */
    @UsedByGodot
    fun addLocalListTag(key: String, valuesJson: String) {
        runOnUiThread {
            try {
                // The input must be a JSON array. Android's org.json getString coerces non-string
                // elements, so '[1,"a"]' becomes ["1","a"].
                val arr = JSONArray(valuesJson)
                val list = ArrayList<String>(arr.length())
                for (i in 0 until arr.length()) list.add(arr.getString(i))
                // Uses the list overload of addLocalTag rather than the single-string one used by
                // addLocalTag above.
                UserTagModule.addLocalTag(key, list)
                Log.d(TAG, "[UniKit][addLocalListTag] $key=$valuesJson")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][addLocalListTag] error", e)
            }
        }
    }

    /** 删除本地标签 */
    @UsedByGodot
    fun removeLocalTag(key: String) {
        runOnUiThread {
            try {
                // Posted like addLocalTag; removal failures are only logged.
                UserTagModule.removeLocalTag(key)
                Log.d(TAG, "[UniKit][removeLocalTag] $key")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][removeLocalTag] error", e)
            }
        }
    }

    /** 获取同步 LUID；未生成时返回空串 */
    @UsedByGodot
    fun getLuid(): String {
        // Returns "" when there is no activity, when no LUID has been generated yet, or on error.
        val act = activity ?: return ""
        return try {
            UserTagModule.getLuid(act) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getLuid] error", e)
            ""
        }
    }

    /** 添加 LUID 生成监听器，生成后发出 luid_ready 信号 */
    @UsedByGodot
    fun addLuidListener() {
        // Unlike ensureAdListener, nothing here guards against repeated calls. Each call hands
        // UserTagModule a new listener.
        val act = activity ?: return
        try {
            UserTagModule.addLuidListener(act, object : LuidListener {
                override fun onLUIDGenerated(luid: String) {
                    Log.d(TAG, "[UniKit][onLUIDGenerated] luid=$luid")
                    // Emitted from whatever thread UserTagModule invokes the listener on.
                    emitSignal("luid_ready", luid)
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][addLuidListener] error", e)
        }
    }

    // -------------------------------------------------------------------------
    // Ad Core — listener / load / show / banner / IDs / impression / debug
    // -------------------------------------------------------------------------

    /**
     * 每个 placementId 注册一个永久 IADListener，重复调用直接返回；
     * showAd / showBanner 不再覆盖 listener。
     */
    private fun ensureAdListener(placementId: String) {
        // The set is only used from UI-thread blocks (via loadAd), so no locking is needed. It is
        // never cleared, not even by destroyAd, so a placement keeps its first listener for the
        // plugin's lifetime.
        if (placementId in _installedAdListenerIds) return
        // Each listener captures its placementId, so every emitted signal names its slot. The
        // platform argument is logged nowhere and never forwarded.
        AdModule.setADListener(placementId, object : IADListener() {
            override fun onADLoaded(platform: String) {
                super.onADLoaded(platform)
                Log.d(TAG, "[UniKit][onADLoaded] placementId=$placementId")
                emitSignal("ad_loaded", placementId)
            }
            override fun onError(platform: String, adError: AdError) {
                super.onError(platform, adError)
                Log.e(TAG, "[UniKit][onError] placementId=$placementId, msg=${adError.toString()}")
                // GDScript receives AdError's toString text, so its format depends on AdError.
                emitSignal("ad_error", placementId, adError.toString())
            }
            override fun onADWillShow(platform: String) {
                super.onADWillShow(platform)
                Log.d(TAG, "[UniKit][onADWillShow] placementId=$placementId")
                // ad_shown is emitted at the will-show callback, before the ad has finished
                // appearing.
                emitSignal("ad_shown", placementId)
            }
            override fun onADClose(platform: String) {
                super.onADClose(platform)
                Log.d(TAG, "[UniKit][onADClose] placementId=$placementId")
                emitSignal("ad_closed", placementId)
            }
            override fun onRewardedVideoCompleted(platform: String) {
                super.onRewardedVideoCompleted(platform)
                Log.d(TAG, "[UniKit][onRewardedVideoCompleted] placementId=$placementId")
                emitSignal("ad_rewarded", placementId)
            }
        })
        // The id is recorded only after setADListener returns. If that call throws, the next
        // loadAd tries registration again.
        _installedAdListenerIds.add(placementId)
        Log.d(TAG, "[UniKit][ensureAdListener] installed permanent IADListener for placementId=$placementId")
    }

    /**
     * 加载广告（异步），在主线程执行。
     * 内部调用 ensureAdListener 安装持久 IADListener。
     */
    @UsedByGodot
    fun loadAd(placementId: String) {
        // The listener is installed before load, so load callbacks for this placement already emit
        // signals.
        runOnUiThread {
            try {
                ensureAdListener(placementId)
                AdModule.load(placementId)
                Log.d(TAG, "[UniKit][loadAd] placementId=$placementId")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][loadAd] error", e)
            }
        }
    }

    /** 生成广告 showId */
    @UsedByGodot
    fun createShowId(): String {
        return try {
            // Runs synchronously on the calling thread. Both a null id and an exception give "".
            AdModule.createShowId() ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][createShowId] error", e)
            ""
        }
    }

    /** 检查指定广告位是否可展示（同步接口） */
    @UsedByGodot
    fun isAdReady(placementId: String, position: String, showId: String): Boolean {
        return try {
            // An exception gives false, the same answer as "not ready", so GDScript cannot tell
            // the two apart.
            AdModule.isReady(placementId, position, showId)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][isAdReady] error", e)
            false
        }
    }

    /** 检查指定广告位在该 position 下是否有效 */
    @UsedByGodot
    fun isAdValid(placementId: String, position: String): Boolean {
        return try {
            // Same error mapping as isAdReady: failure reads as "not valid".
            AdModule.isValid(placementId, position)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][isAdValid] error", e)
            false
        }
    }

    /** 展示广告（IADListener 由 loadAd 预先注册） */
    @UsedByGodot
    fun showAd(placementId: String, position: String, showId: String) {
        // Does not install a listener. Only placements that were loaded through loadAd emit
        // ad_shown, ad_closed or ad_rewarded here.
        runOnUiThread {
            try {
                AdModule.show(placementId, position, showId)
                Log.d(TAG, "[UniKit][showAd] placementId=$placementId, position=$position")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][showAd] error", e)
            }
        }
    }

    // 确保容器存在并添加到 Activity 中，支持设置对齐和偏移
    private fun ensureBannerContainer(act: Activity, anchorBottom: Boolean, offsetPx: Int, heightPx: Int): FrameLayout {
        // An existing container is returned unchanged, so anchor, offset and height only apply on
        // first creation. Example: a first call with anchorBottom=true keeps the banner at the
        // bottom even if a later call passes false, until destroyAd("banner") clears it.
        bannerContainer?.let { return it }

        val container = FrameLayout(act)
        // Example: anchorBottom=true with offsetPx=20 gives BOTTOM|CENTER_HORIZONTAL with
        // bottomMargin 20. With false it gives TOP|CENTER_HORIZONTAL with topMargin 20. heightPx
        // is used raw, so LayoutParams constants such as WRAP_CONTENT (-2) are accepted too.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            heightPx
        ).apply {
            // 设置对齐方式
            gravity = if (anchorBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // 应用偏移量
            if (anchorBottom) bottomMargin = offsetPx else topMargin = offsetPx
        }

        // The container is added to the activity's content frame on top of the existing views and
        // remembered for later reuse and removal.
        act.findViewById<FrameLayout>(android.R.id.content).addView(container, params)
        bannerContainer = container
        return container
    }

    /** 展示横幅广告（异步，会自动在视图层级中插入容器），在主线程执行 */
    @UsedByGodot
    fun showBanner(placementId: String, position: String, anchorBottom: Boolean, offsetPx: Int, heightPx: Int) {
        // The activity is captured before posting. Without one the call returns silently and no
        // signal is sent.
        val act = activity ?: return
        runOnUiThread {
            try {
                // Every banner placement shares this single container.
                val container = ensureBannerContainer(act, anchorBottom, offsetPx, heightPx)
                // No listener is installed here either, so banner signals depend on an earlier
                // loadAd for the same placement.
                AdModule.showBanner(placementId, container, position)
                Log.d(TAG, "[UniKit][showBanner] placementId=$placementId, position=$position, anchorBottom=$anchorBottom, offsetPx=$offsetPx, heightPx=$heightPx")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][showBanner] error", e)
            }
        }
    }

    /** 销毁指定广告位，针对 banner 会从视图中移除容器，在主线程执行 */
    @UsedByGodot
    fun destroyAd(placementId: String) {
        runOnUiThread {
            try {
                // AdModule.destroy runs for any placement id. The container handling below depends
                // only on the literal id.
                AdModule.destroy(placementId)
                // banner 广告位需同时移除容器
                if (placementId == "banner") {
                    bannerContainer?.let {
                        (it.parent as? ViewGroup)?.removeView(it)
                    }
                    // Clearing the reference makes the next showBanner build a new container with
                    // fresh layout parameters.
                    bannerContainer = null
                }
                Log.d(TAG, "[UniKit][destroyAd] placementId=$placementId")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][destroyAd] error", e)
            }
        }
    }

    /** 注册广告收益监听器，在主线程执行 */
    @UsedByGodot
    fun setAdImpressionListener() {
        // Each call hands AdModule a new listener object, so calling it repeatedly registers
        // repeatedly as far as this code goes.
        runOnUiThread {
            try {
                AdModule.setAdImpressionListener(object : AdRevenueManager.AdImpressionListener {
                    override fun onAdImpression(data: AdImpressionData) {
                        // Nullable fields become "", platform and adType are converted with
                        // toString, and ecpm is written as a number. Example:
                        // {"placement_id":"banner","position":"","ecpm":1.2,...}.
                        val json = JSONObject().apply {
                            put("placement_id",          data.placementId ?: "")
                            put("position",              data.position    ?: "")
                            put("platform",              data.platform?.toString() ?: "")
                            put("ad_unit_id",            data.adUnitId    ?: "")
                            put("ad_type",               data.adType?.toString()   ?: "")
                            put("ecpm",                  data.ecpm)
                            put("secondary_network",     data.secondaryNetwork     ?: "")
                            put("secondary_ad_unit_id",  data.secondaryAdUnitId    ?: "")
                        }
                        Log.d(TAG, "[UniKit][onAdImpression] $json")
                        emitSignal("ad_impression", json.toString())
                    }
                })
                Log.d(TAG, "[UniKit][setAdImpressionListener] registered")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][setAdImpressionListener] error", e)
            }
        }
    }

    /** 打开广告调试面板，在主线程执行 */
    @UsedByGodot
    fun openAdDebugView() {
        // With no activity this only logs and returns; no signal is defined for this call.
        val act = activity ?: run {
            Log.e(TAG, "[UniKit] openAdDebugView: activity is null")
            return
        }
        runOnUiThread {
            try {
                AdModule.openDebugView(act)
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit] openAdDebugView error", e)
            }
        }
    }

    // -------------------------------------------------------------------------
    // Push
    // -------------------------------------------------------------------------

    /** 请求通知权限，结果通过 push_permission_result(status:int) 信号回调；在主线程执行 */
    @UsedByGodot
    fun requestPushPermission(type: Int, position: String) {
        // With no activity, status 2 is reported immediately. That is the same value the error
        // paths below send, so GDScript always gets one result.
        val act = activity ?: run {
            emitSignal("push_permission_result", 2)
            return
        }
        runOnUiThread {
            try {
                // type and position are passed to PushModule unchanged.
                PushModule.requestPushPermission(act, type, position, object : OnPushPermissionCallback {
                    // Opening settings emits nothing here. GDScript hears back only through
                    // onResult or the error paths.
                    override fun onGotoSetting() {
                        Log.d(TAG, "[UniKit][onGotoSetting] going to system settings")
                    }

                    override fun onResult(status: Int) {
                        Log.d(TAG, "[UniKit][onResult] status=$status")
                        // The status integer is forwarded as PushModule reports it, with no
                        // mapping.
                        emitSignal("push_permission_result", status)
                    }

                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "[UniKit][onError] ${throwable.message}")
                        // 出错时同样回报 2，保证 GD 侧总能收到回调
                        emitSignal("push_permission_result", 2)
                    }
                })
                Log.d(TAG, "[UniKit][requestPushPermission] type=$type, position=$position")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][requestPushPermission] error", e)
                // 同步抛异常时回报 2，保证 GD 侧总能收到回调
                emitSignal("push_permission_result", 2)
            }
        }
    }

    /** 保存本地推送，GDScript 侧传 JSON 字符串，在主线程执行。
     *  若含 local_* 字段（local_year/local_month/local_day/local_hour/local_minute），
     *  按设备默认时区用 Calendar 计算推送时间（月份 -1，毫秒清零），advance_one_day=true 时再加一天；
     *  否则直接读取 push_time_ms。 */
    @UsedByGodot
    fun saveLocalPush(pushJson: String) {
        // All parsing runs in one try. A missing contents, push_id, or time field (push_time_ms,
        // or the local_* set) drops the whole push, and the failure is only logged.
        runOnUiThread {
            try {
                val obj = JSONObject(pushJson)
                // contents must be an object whose keys are content ids. Each value must itself be
                // an object, otherwise getJSONObject throws.
                val contentsObj = obj.getJSONObject("contents")
                val contentsMap = HashMap<String, NotificationContentEntity>()
                val keys = contentsObj.keys()
                while (keys.hasNext()) {
                    val cid = keys.next()
                    val value = contentsObj.getJSONObject(cid)
                    contentsMap[cid] = NotificationContentEntity().apply {
                        setContentId(cid)
                        // optString gives "" for a missing title or content, so entries are still
                        // saved with empty text.
                        setTitle(value.optString("title"))
                        setContent(value.optString("content"))
                    }
                }
                // Calendar.getInstance() 使用 TimeZone.getDefault()，
                // month-1 转换，set(...) 后清毫秒，advance_one_day 在 set 之后加一天。
                val pushTime: Long = if (obj.has("local_hour")) {
                    // The branch depends only on local_hour being present. If it is, local_year,
                    // local_month, local_day and local_minute become required and getInt throws
                    // without them.
                    val calendar = Calendar.getInstance()
                    // Calendar is lenient by default, so out-of-range fields roll over rather than
                    // fail: local_minute 75 becomes 15 minutes into the next hour.
                    calendar.set(
                        obj.getInt("local_year"),
                        obj.getInt("local_month") - 1,
                        obj.getInt("local_day"),
                        obj.getInt("local_hour"),
                        obj.getInt("local_minute"),
                        0,
                    )
                    // The six-argument set leaves the milliseconds from getInstance's current
                    // time, so they are zeroed to make the result land on a whole second.
                    calendar.set(Calendar.MILLISECOND, 0)
                    // The day is added after setting, so local_day 31 of a 31-day month with
                    // advance_one_day true rolls to day 1 of the following month at the same local
                    // time.
                    if (obj.optBoolean("advance_one_day", false)) calendar.add(Calendar.DAY_OF_MONTH, 1)
                    calendar.timeInMillis
                } else {
                    // Without local fields the value is taken as absolute epoch milliseconds, with
                    // no time zone handling.
                    obj.getLong("push_time_ms")
                }
                // Optional fields default to repeat interval 0, no infinite repeat and disturb
                // type 0 when absent.
                val data = LocalPushData.Builder()
                    .setPushId(obj.getString("push_id"))
                    .setPushTime(pushTime)
                    .setRepeatInterval(obj.optLong("repeat_interval_ms", 0))
                    .setIsInfiniteRepeat(obj.optBoolean("is_infinite_repeat", false))
                    .setDisturbType(obj.optInt("disturb_type", 0))
                    .setContentDataMap(contentsMap)
                    .build()
                PushModule.saveLocalPush(data)
                // The device time zone id is logged next to pushTime so the local-time calculation
                // can be checked from logs.
                Log.d(
                    TAG,
                    "[UniKit][saveLocalPush] pushId=${obj.getString("push_id")} " +
                            "pushTime=$pushTime tz=${TimeZone.getDefault().id}",
                )
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][saveLocalPush] error", e)
            }
        }
    }

    /** 删除指定本地推送，在主线程执行 */
    @UsedByGodot
    fun removeLocalPush(pushId: String) {
        runOnUiThread {
            try {
                // Posted to the UI thread; an unknown id is handled however PushModule handles it,
                // and errors are only logged.
                PushModule.removeLocalPush(pushId)
                Log.d(TAG, "[UniKit][removeLocalPush] pushId=$pushId")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][removeLocalPush] error", e)
            }
        }
    }

    /** 删除所有本地推送，在主线程执行 */
    @UsedByGodot
    fun removeAllLocalPush() {
        runOnUiThread {
            try {
                // Posted like removeLocalPush, so pushes saved by earlier posted saveLocalPush
                // calls are removed too.
                PushModule.removeAllLocalPush()
                Log.d(TAG, "[UniKit][removeAllLocalPush]")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][removeAllLocalPush] error", e)
            }
        }
    }

    /** 启用/禁用推送，在主线程执行 */
    @UsedByGodot
    fun enablePush(enabled: Boolean) {
        runOnUiThread {
            try {
                // Posted, so an isEnablePush call made right after this may still read the old
                // value.
                PushModule.enablePush(enabled)
                Log.d(TAG, "[UniKit][enablePush] enabled=$enabled")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][enablePush] error", e)
            }
        }
    }

    /** 查询推送是否启用 */
    @UsedByGodot
    fun isEnablePush(): Boolean {
        return try {
            // Runs synchronously on the calling thread, and an exception reads as "disabled".
            PushModule.isEnablePush()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][isEnablePush] error", e)
            false
        }
    }

    /** 查询通知权限是否启用 */
    @UsedByGodot
    fun isNotificationPermissionEnabled(): Boolean {
        val act = activity ?: return false
        return try {
            // false covers both a missing activity and an error, as well as a real denial.
            PushModule.isPermissionEnabled(act)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][isNotificationPermissionEnabled] error", e)
            false
        }
    }

    /** 查询是否引导用户前往设置 */
    @UsedByGodot
    fun isGotoSettingEnabled(): Boolean {
        val act = activity ?: return false
        return try {
            // Same fallback rules as isNotificationPermissionEnabled.
            PushModule.isGotoSettingEnabled(act)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][isGotoSettingEnabled] error", e)
            false
        }
    }

    /** 注册推送点击回调，收到后通过 push_cmd_received(json) 信号推送给 GDScript；在主线程执行 */
    @UsedByGodot
    fun registerCmdCallback() {
        runOnUiThread {
            try {
                // Each call registers a new callback object; nothing here prevents duplicates.
                PushModule.registerCmdCallback(object : IRemoteCommandCallback {
                    override fun onReceiveCommand(isAppForeground: Boolean, intent: Intent) {
                        try {
                            // is_foreground is written first and every intent extra after it, each
                            // as a string. Example: extras cmd="open", id=7 give
                            // {"is_foreground":true,"cmd":"open","id":"7"}. An extra named
                            // is_foreground would overwrite the boolean with a string.
                            val json = JSONObject().apply {
                                put("is_foreground", isAppForeground)
                                // With no extras only the is_foreground flag is sent. A null extra
                                // value becomes "".
                                intent.extras?.keySet()?.forEach { key ->
                                    put(key, intent.extras?.get(key)?.toString() ?: "")
                                }
                            }
                            Log.d(TAG, "[UniKit][onReceiveCommand] $json")
                            emitSignal("push_cmd_received", json.toString())
                        } catch (e: Exception) {
                            Log.e(TAG, "[UniKit][onReceiveCommand] parse error", e)
                        }
                    }
                })
                Log.d(TAG, "[UniKit][registerCmdCallback] registered")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][registerCmdCallback] error", e)
            }
        }
    }

    // § Network —— 检查当前网络是否可联网且已验证；无法判断时视为在线
    @UsedByGodot
    fun isOnline(): Boolean {
        // Missing activity, missing ConnectivityManager and exceptions all count as online. No
        // active network or no capabilities count as offline.
        val act = activity ?: return true
        return try {
            val cm = act.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager
                ?: return true
            val net = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(net) ?: return false
            // Both capabilities are required, so a network that offers INTERNET but has not passed
            // validation, such as a captive portal, reports false.
            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][Network][isOnline] error", e)
            true
        }
    }

    // -------------------------------------------------------------------------
    // AB Test
    // -------------------------------------------------------------------------

    /** 读取实验字符串值，无值或出错时返回 defaultValue */
    @UsedByGodot
    fun getAbString(key: String, defaultValue: String): String {
        return try {
            // The SDK getter takes no default, so a null result is replaced with defaultValue
            // here.
            AbTestModule.getString(key) ?: defaultValue
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbString] key=$key error", e)
            defaultValue
        }
    }

    /** 读取实验整型值（GDScript int 为 64 位，此处 Long），出错时返回 defaultValue */
    @UsedByGodot
    fun getAbInt(key: String, defaultValue: Long): Long {
        return try {
            // The default is narrowed to Int for the SDK and the result is widened back. Example:
            // default 3L is passed as 3, and an SDK answer of 7 returns 7L.
            AbTestModule.getInt(key, defaultValue.toInt()).toLong()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbInt] key=$key error", e)
            defaultValue
        }
    }

    /** 读取实验浮点值（SDK 使用 32 位 float），此处以 Double 收发；出错时返回 defaultValue */
    @UsedByGodot
    fun getAbFloat(key: String, defaultValue: Double): Double {
        return try {
            // The round trip goes through Float, so 0.1 comes back as roughly 0.10000000149.
            AbTestModule.getFloat(key, defaultValue.toFloat()).toDouble()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbFloat] key=$key error", e)
            defaultValue
        }
    }

    /** 标记实验命中（染色），在主线程执行 */
    @UsedByGodot
    fun dyeAbTest(key: String) {
        runOnUiThread {
            try {
                // Posted to the UI thread; a getAbDyeingTag call right after may not include this
                // key yet.
                AbTestModule.dyeingTag(key)
                Log.d(TAG, "[UniKit][dyeAbTest] key=$key")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][dyeAbTest] key=$key error", e)
            }
        }
    }

    /** 获取全部实验 JSON */
    @UsedByGodot
    fun getAllAbExperimentsJson(): String {
        return try {
            // The return inside the argument leaves the method with "{}" before any JSONObject is
            // built when the SDK gives null.
            JSONObject(AbTestModule.getAllExperiments() ?: return "{}").toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAllAbExperimentsJson] error", e)
            "{}"
        }
    }

    /** 获取已发布实验 JSON */
    @UsedByGodot
    fun getAllPublishAbExperimentsJson(): String {
        return try {
            JSONObject(AbTestModule.getAllPublishExperiments() ?: return "{}").toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAllPublishAbExperimentsJson] error", e)
            "{}"
        }
    }

    /** 获取全量 tag 字符串 */
    @UsedByGodot
    fun getAbAllTag(): String = try {
        // A null tag string and an exception both give "".
        AbTestModule.getAllTag() ?: ""
    } catch (e: Exception) {
        Log.e(TAG, "[UniKit][getAbAllTag] error", e)
        ""
    }

    /** 获取命中染色 tag 字符串 */
    @UsedByGodot
    fun getAbDyeingTag(): String = try {
        AbTestModule.getDyeingTag() ?: ""
    } catch (e: Exception) {
        Log.e(TAG, "[UniKit][getAbDyeingTag] error", e)
        ""
    }

    /** 获取用户 groupId */
    @UsedByGodot
    fun getAbGroupId(): String {
        val act = activity ?: return ""
        return try {
            // Without an activity this gives "", the same as an unset groupId.
            AbTestModule.getGroupId(act) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbGroupId] error", e)
            ""
        }
    }

    /** 获取用户信息 JSON */
    @UsedByGodot
    fun getAbUserInfoJson(): String {
        val act = activity ?: return "{}"
        return try {
            AbTestModule.getAbUserInfoJson(act) ?: "{}"
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbUserInfoJson] error", e)
            "{}"
        }
    }

    /**
     * 主动拉取远程 AB 结果，结果通过 abtest_locsrv_result(success:bool, message:String) 信号回调；
     * message 为空串，LocSerAbResultCallback 只有 onSuccess/onFail 无错误描述。
     */
    @UsedByGodot
    fun fetchRemoteAbResult() {
        try {
            // The callbacks carry no detail, so message is always "". Neither the signal's thread
            // nor its timing is controlled here.
            AbTestModule.getRemoteLocSerAbResult(object : AbTestManager.LocSerAbResultCallback {
                override fun onSuccess() {
                    emitSignal("abtest_locsrv_result", true, "")
                }
                override fun onFail() {
                    emitSignal("abtest_locsrv_result", false, "")
                }
            })
            // This log means the request was issued, not that it finished.
            Log.d(TAG, "[UniKit][fetchRemoteAbResult] triggered")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][fetchRemoteAbResult] error", e)
        }
    }

    /** 获取 LocSerab 配置参数值的字符串形式；不存在时返回空串 */
    @UsedByGodot
    fun getAbLocSrvParam(key: String): String {
        return try {
            // Whatever object the SDK returns is converted with toString. A missing key gives "".
            AbTestModule.getLocSerParam(key)?.toString() ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbLocSrvParam] key=$key error", e)
            ""
        }
    }

    /** 获取 LocSerab 全部配置参数 JSON；无数据时返回 "{}" */
    @UsedByGodot
    fun getAllAbLocSrvParamsJson(): String {
        return try {
            // Uses the same early return as getAllAbExperimentsJson: null gives "{}".
            JSONObject(AbTestModule.getAllLocSerParams() ?: return "{}").toString()
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAllAbLocSrvParamsJson] error", e)
            "{}"
        }
    }

    /** 打点 LocSerab tag，在主线程执行 */
    @UsedByGodot
    fun dyeAbLocSrvTest(key: String) {
        runOnUiThread {
            try {
                AbTestModule.dyeingLocSerTag(key)
                Log.d(TAG, "[UniKit][dyeAbLocSrvTest] key=$key")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][dyeAbLocSrvTest] key=$key error", e)
            }
        }
    }

    /** 设置 LocSerab 服务端 tag 列表，在主线程执行；tagsJson 形如 ["a","b","c"] */
    @UsedByGodot
    fun setAbLocSrvAllTag(tagsJson: String) {
        runOnUiThread {
            try {
                // Requires a JSON array. Non-string elements are coerced by getString, so [1,"b"]
                // becomes ["1","b"].
                val arr = JSONArray(tagsJson)
                val tags = ArrayList<String>(arr.length())
                for (i in 0 until arr.length()) tags.add(arr.getString(i))
                // The second list is always passed empty; only the first list comes from GDScript.
                AbTestModule.setServerTag(tags, emptyList())
                Log.d(TAG, "[UniKit][setAbLocSrvAllTag] tags=$tags")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][setAbLocSrvAllTag] error", e)
            }
        }
    }

    /** 单条打点 LocSerab tag，在主线程执行 */
    @UsedByGodot
    fun dyeAbLocSrvTag(tag: String) {
        runOnUiThread {
            try {
                // Posted to the UI thread; errors are only logged.
                AbTestModule.dyeingServerTag(tag)
                Log.d(TAG, "[UniKit][dyeAbLocSrvTag] tag=$tag")
            } catch (e: Exception) {
                Log.e(TAG, "[UniKit][dyeAbLocSrvTag] tag=$tag error", e)
            }
        }
    }

    /** 获取 AB 实验国家 */
    @UsedByGodot
    fun getAbCountry(): String {
        val act = activity ?: return ""
        return try {
            // Gives "" when there is no activity, when no country is set, or on error.
            AbTestModule.getCountry(act) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][getAbCountry] error", e)
            ""
        }
    }

    /** 单独修改 groupId（保留当前 country），随后等待 SP 异步写入落盘 */
    @UsedByGodot
    fun setAbGroupId(groupId: String) {
        // Runs on the calling thread, not posted, and the flush below blocks that thread until
        // pending writes finish.
        try {
            val act = activity ?: return
            // A read-modify-write: the current country is read and written back with the new
            // groupId. Example: groupId "g2" with stored country "c1" calls set("g2","c1"). A null
            // country is written back as "".
            val currentCountry = AbTestModule.getCountry(act) ?: ""
            AbTestModule.setGroupIdAndCountry(act, groupId, currentCountry)
            // Waits after the write so the stored values are on disk before this method returns.
            flushSpAsyncWrites()
            Log.d(TAG, "[UniKit][setAbGroupId] groupId=$groupId (country preserved=$currentCountry)")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][setAbGroupId] error", e)
        }
    }

    /** 单独修改 country（保留当前 groupId），flushSpAsyncWrites 同 setAbGroupId */
    @UsedByGodot
    fun setAbCountry(country: String) {
        try {
            val act = activity ?: return
            // Mirrors setAbGroupId: the current groupId is read first, and a null one is written
            // back as "".
            val currentGroupId = AbTestModule.getGroupId(act) ?: ""
            AbTestModule.setGroupIdAndCountry(act, currentGroupId, country)
            flushSpAsyncWrites()
            Log.d(TAG, "[UniKit][setAbCountry] country=$country (groupId preserved=$currentGroupId)")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][setAbCountry] error", e)
        }
    }

    /** 反射调用框架内部的 android.app.QueuedWork.waitToFinish()，阻塞等待 pending 的 SP 异步写入完成。 */
    private fun flushSpAsyncWrites() {
        try {
            // The framework class is looked up by name because it is not part of the public SDK,
            // and the static method is invoked with a null receiver.
            val clazz = Class.forName("android.app.QueuedWork")
            val waitMethod = clazz.getMethod("waitToFinish")
            // Blocks until work queued by SharedPreferences apply() completes. Any Throwable from
            // the lookup or the call is swallowed, so the method can return without having waited.
            waitMethod.invoke(null)
        } catch (e: Throwable) {
            // 反射失败时忽略
        }
    }

}
