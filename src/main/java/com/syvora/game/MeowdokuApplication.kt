/*
 * Starts the LearningsKit SDK when the app process starts and turns each SDK callback into a named
 * signal with string arguments. onCreate builds the kit's parameters: keys, a first-open time kept
 * in SharedPreferences, and a listener whose methods each log and call fireSignal. Maps and
 * purchase data are packed into JSON strings, so every signal carries only strings. Signals fired
 * before any receiver calls bindEmitter wait in a queue in arrival order and are replayed when it
 * binds. Both functions lock on the companion.
 */
package com.syvora.game

import android.app.Application
import android.content.Context
import android.util.Log
import com.drarania.purchase.PurchaseData
import com.drarania.purchase.PurchaseError
import com.drarania.unikit.LearningsKit
import com.drarania.unikit.params.KitInitListener
import com.drarania.unikit.params.KitInitParams
import com.minovex.abtest.AbTestManager
import com.minovex.adsdk.common.util.AdError
import org.json.JSONObject

//@formatter:off

class MeowdokuApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs initialization in Application.onCreate, so the kit is configured once per process,
        // before any activity is created.
        initLearningsKit()
    }

    private fun initLearningsKit() {
        val productionId = "YOUR_PRODUCTION_ID"
        val isDebug = false
        Log.d(TAG, "[UniKit][Application][initialize] productionId=$productionId, isDebug=$isDebug")

        // Any exception from building the parameters or from initialize is logged and swallowed,
        // so the app keeps running. In that case none of the listener's signals are fired.
        try {
            LearningsKit.initialize(
                KitInitParams.Builder(productionId, this)
                    .setAnalyzeKeyId(ANALYZE_KEY_ID)
                    .setAnalyzeSecret(ANALYZE_SECRET)
                    .setPushApiKey(PUSH_API_KEY)
                    .setPushSecret(PUSH_SECRET)
                    .setFirstOpenTime(getOrInitFirstOpenTime())
                    .setDebug(isDebug)
                    .setSmallIconResId(R.drawable.notification_small_icon)
                    .setAnalyzeAfDevKey(ANALYZE_AF_DEV_KEY)
                    .setAnalyzeTTAppId(ANALYZE_TT_APP_ID)
                    .setAnalyzeTTAppSecret(ANALYZE_TT_APP_SECRET)
                    .setShowLog(isDebug)
                    .setLateInitPurchase(true)
                    .setInitListener(object : KitInitListener {
                        // Each callback logs, then forwards a fixed lowercase signal name;
                        // receivers match on these exact strings.
                        override fun onAnalyzeInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onAnalyzeInitSuccess]")
                            fireSignal("analyze_init_success")
                        }

                        override fun onAdInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onAdInitSuccess]")
                            fireSignal("ad_init_success")
                        }

                        override fun onAdInitError(error: AdError) {
                            Log.e(TAG, "[UniKit][Application][onAdInitError] $error")
                            // The error is passed as a single string argument, made from its
                            // toString.
                            fireSignal("ad_init_error", arrayOf(error.toString()))
                        }

                        override fun onGrtInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onGrtInitSuccess]")
                            fireSignal("grt_init_success")
                        }

                        override fun onPushInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onPushInitSuccess]")
                            fireSignal("push_init_success")
                        }

                        override fun onUserTagInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onUserTagInitSuccess]")
                            fireSignal("usertag_init_success")
                        }

                        override fun onPurchaseInitSuccess() {
                            Log.d(TAG, "[UniKit][Application][onPurchaseInitSuccess]")
                            fireSignal("purchase_init_success")
                        }

                        override fun onPurchaseInitFail(error: PurchaseError) {
                            Log.e(TAG, "[UniKit][Application][onPurchaseInitFail] ${error.code}:${error.msg}")
                            // Code and message are joined with a colon, so code 3 with message "x"
                            // arrives as the single argument "3:x".
                            fireSignal("purchase_init_fail", arrayOf("${error.code}:${error.msg}"))
                        }

                        override fun onPurchaseRestored(data: PurchaseData) {
                            // The four purchase fields go into one JSON object and are sent as one
                            // string argument, so a receiver parses a single value.
                            val json = JSONObject().apply {
                                put("token", data.token)
                                put("product_id", data.productId)
                                put("order_id", data.orderId)
                                put("purchase_time", data.purchaseTime)
                            }.toString()
                            Log.d(TAG, "[UniKit][Application][onPurchaseRestored] $json")
                            fireSignal("purchase_restored", arrayOf(json))
                        }

                        override fun onAbTestInit(params: Map<String, Any>) {
                            // The A/B parameter map becomes one JSON object string, keyed by the
                            // map's keys.
                            val json = JSONObject(params).toString()
                            Log.d(TAG, "[UniKit][Application][onAbTestInit] $json")
                            fireSignal("abtest_init", arrayOf(json))
                        }

                        override fun onAbTestResultUpdate(
                            type: AbTestManager.UpdateType,
                            params: Map<String, Any>,
                        ) {
                            val json = JSONObject(params).toString()
                            // Only the update type is logged here; the parameters travel in the
                            // signal.
                            Log.d(TAG, "[UniKit][Application][onAbTestResultUpdate] type=$type")
                            // Sends two arguments in order: the enum constant's name, then the
                            // parameters as JSON.
                            fireSignal("abtest_updated", arrayOf(type.name, json))
                        }

                        override fun onAbTestRemoteConfigResult() {
                            Log.d(TAG, "[UniKit][Application][onAbTestRemoteConfigResult]")
                            fireSignal("abtest_remote_config_ready")
                        }

                        override fun onAnalyzeAfCallbackSuccess(data: Map<String, String>) {
                            val json = JSONObject(data).toString()
                            Log.d(TAG, "[UniKit][Application][onAnalyzeAfCallbackSuccess] $json")
                            fireSignal("af_callback_success", arrayOf(json))
                        }

                        override fun onAnalyzeAfCallbackFail(msg: String) {
                            Log.e(TAG, "[UniKit][Application][onAnalyzeAfCallbackFail] $msg")
                            fireSignal("af_callback_fail", arrayOf(msg))
                        }
                    })
                    .build(),
                LearningsKit.isPrivacyPolicyAgreed(this),
            )
            Log.d(TAG, "[UniKit][Application][initialize] LearningsKit.initialize called")
        } catch (e: Exception) {
            Log.e(TAG, "[UniKit][Application][initialize] 初始化异常", e)
        }
    }

    /** 读取/写入首次启动时间到 SharedPreferences */
    private fun getOrInitFirstOpenTime(): Long {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A stored value of 0 means no first-open time has been saved yet.
        val saved = prefs.getLong(KEY_FIRST_OPEN, 0L)
        return if (saved == 0L) {
            val now = System.currentTimeMillis()
            // apply writes to disk in the background but updates the in-memory preferences at
            // once. The later call in getFirstOpenTimeMs therefore sees the value even before the
            // write finishes.
            prefs.edit().putLong(KEY_FIRST_OPEN, now).apply()
            // On a first launch at time T, T is saved and returned. Every later launch returns
            // that same saved T.
            now
        } else saved
    }

    companion object {
        private const val TAG = "MeowdokuApp"
        private const val ANALYZE_KEY_ID = "YOUR_ANALYZE_KEY_ID"
        private const val ANALYZE_SECRET = "YOUR_ANALYZE_SECRET"
        private const val PUSH_API_KEY = "YOUR_PUSH_API_KEY"
        private const val PUSH_SECRET = "YOUR_PUSH_SECRET"
        private const val ANALYZE_AF_DEV_KEY = "YOUR_AF_DEV_KEY"
        private const val ANALYZE_TT_APP_ID = "YOUR_TT_APP_ID"
        private const val ANALYZE_TT_APP_SECRET = "YOUR_TT_APP_SECRET"

        private const val PREFS_NAME = "unikit_meowdoku"
        private const val KEY_FIRST_OPEN = "first_open_time"

        /** 信号发射器；绑定之前到达的回调先入队，绑定时依次补发。 */
        @Volatile
        private var signalEmitter: ((String, Array<Any?>) -> Unit)? = null

        private val pendingSignals = mutableListOf<Pair<String, Array<Any?>>>()

        @JvmStatic
        @Synchronized
        fun fireSignal(name: String, args: Array<Any?> = emptyArray()) {
            // With no emitter bound, the signal is queued instead of dropped.
            val emitter = signalEmitter
            if (emitter != null) {
                // The emitter runs while the lock is held. JVM monitors are reentrant, so an
                // emitter that calls fireSignal on the same thread does not deadlock.
                emitter(name, args)
            } else {
                pendingSignals += name to args
            }
        }

        @JvmStatic
        @Synchronized
        fun bindEmitter(emitter: (String, Array<Any?>) -> Unit) {
            // The emitter is set, the queue replayed in order, and the queue cleared, all under
            // one lock. A concurrent fireSignal therefore waits and is neither lost nor replayed
            // twice. Binding again later replaces the emitter, and the queue is already empty.
            signalEmitter = emitter
            pendingSignals.forEach { (name, args) -> emitter(name, args) }
            pendingSignals.clear()
        }

        /** 首次启动时间（毫秒）。 */
        @JvmStatic
        fun getFirstOpenTimeMs(context: Context): Long {
            // Returns 0 if no first-open time has been stored yet.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_FIRST_OPEN, 0L)
        }
    }
}
