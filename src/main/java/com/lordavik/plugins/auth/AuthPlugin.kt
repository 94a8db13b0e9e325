package com.lordavik.plugins.auth

import android.app.Activity
import android.content.Context
import com.drarania.auth.LxAuth
import com.drarania.auth.init.AuthInitConfig
import com.drarania.auth.init.IAuthDelegate
import com.drarania.auth.result.AuthError
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONObject

// Android side of the LxAuth wrapper.
// Signals that carry a payload pass it as a JSON string to be parsed by GDScript.
class AuthPlugin(godot: Godot) : GodotPlugin(godot) {

    companion object {
        const val TAG = "AuthPlugin"
    }

    private var _initialized = false

    private val authDelegate = object : IAuthDelegate {
        override fun onLoginExpired(userId: String, error: AuthError) {
            android.util.Log.i(TAG, "onLoginExpired userId=$userId code=${error.errorCode}")
            // The userId and error are only logged, because login_expired carries no payload.
            emitSignal("login_expired")
        }
    }

    override fun getPluginName(): String = TAG

    /**
     * These names must match the strings passed to emitSignal.
     */
    override fun getPluginSignals(): Set<SignalInfo> = setOf(
        SignalInfo("login_result", String::class.java),
        SignalInfo("login_error", String::class.java),
        SignalInfo("login_expired"),
        SignalInfo("access_token_result", String::class.java),
    )

    override fun onMainActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onMainActivityResult(requestCode, resultCode, data)
        // LoginBridge, registered beside this plugin, passes every activity result to LxAuth; passing
        // them here too would deliver each sign-in result twice. Guest login needs none.
    }

    // ---------- Exposed GDScript methods ----------

    /**
     * Init the SDK. Returns 0 right away once a previous init has succeeded.
     * `configJson` must be a JSON string with shape:
     * `{ "base_url": "...", "secret": "...", "luid": "...", "show_log": false }`
     * Returns the init result code (0 = success).
     */
    @UsedByGodot
    fun initSdk(configJson: String): Int {
        // Only a successful init short-circuits. A nonzero result from LxAuth.init leaves the flag
        // false, so GDScript can call again to retry.
        if (_initialized) return 0

        val activity: Activity? = getActivity()
        val ctx: Context? = activity?.applicationContext
        if (ctx == null) {
            android.util.Log.e(TAG, "initSdk: no application context")
            // No signal is sent on this path, so callers only learn of it from the return value 4.
            return 4
        }

        return try {
            val cfg = JSONObject(configJson)
            val code = LxAuth.init(
                AuthInitConfig.Builder()
                    .setContext(ctx)
                    .setBaseUrl(cfg.optString("base_url"))
                    .setSecret(cfg.optString("secret"))
                    .setLuid(cfg.optString("luid"))
                    .setShowLog(cfg.optBoolean("show_log", false))
                    .build(),
                authDelegate,
            )
            _initialized = (code == 0)
            android.util.Log.d(TAG, "LxAuth.init done, code=$code")
            code
        } catch (e: Exception) {
            android.util.Log.e(TAG, "initSdk error", e)
            // Malformed JSON throws here, while missing keys do not because optString falls back
            // to "". This path reports the failure twice: through login_error and through the
            // return value 0x3EA (1002).
            emitSignal("login_error", errorJson(0x3EA, "init failed: ${e.message}"))
            0x3EA
        }
    }

    /** Trigger guest login. Result reported via login_result / login_error signals. */
    @UsedByGodot
    fun loginAsGuest() {
        LxAuth.loginAsGuest(
            { result ->
                emitSignal("login_result", loginResultJson(result.userProfile, result.isNewUser))
            },
            { e ->
                emitSignal("login_error", errorJson(e.errorCode, e.errorMsg))
            },
        )
    }

    /** Get an access token. Result via access_token_result signal. */
    @UsedByGodot
    fun getAccessToken(forceRefresh: Boolean) {
        LxAuth.getAccessToken(
            forceRefresh,
            { token ->
                emitSignal("access_token_result", tokenJson(token, 0, ""))
            },
            { error ->
                emitSignal("access_token_result", tokenJson("", error.errorCode, error.errorMsg ?: ""))
            },
        )
    }

    @UsedByGodot
    fun getDeviceId(): String = LxAuth.getDeviceId() ?: ""

    @UsedByGodot
    fun isLoggedIn(): Boolean = LxAuth.isLoggedIn()

    @UsedByGodot
    fun isGuestLogin(): Boolean = LxAuth.isGuestLogin()

    /** Returns the cached UserProfile as a JSON string, or "" if there is none. */
    @UsedByGodot
    fun getUserProfileJson(): String {
        // With no cached profile, this returns an empty string rather than "{}".
        val p = LxAuth.getUserProfile() ?: return ""
        return profileJson(p).toString()
    }

    // ---------- JSON builders ----------

    private fun profileJson(p: com.drarania.auth.result.UserProfile): JSONObject = JSONObject().apply {
        // Null profile fields are left out of the JSON rather than written as null, because
        // org.json drops a key that is put with a null value.
        put("name", p.name)
        put("user_id", p.id)
        put("firebase_uid", p.firebaseUid)
        put("photo_url", p.photoUrl)
        put("email", p.email)
        put("provider_id", p.providerId)
    }

    private fun loginResultJson(
        p: com.drarania.auth.result.UserProfile,
        isNewUser: Boolean,
    ): String = JSONObject().apply {
        put("is_new_user", isNewUser)
        put("user_profile", profileJson(p))
    }.toString()

    private fun tokenJson(token: String, code: Int, msg: String): String = JSONObject().apply {
        put("token", token)
        put("code", code)
        put("msg", msg)
    }.toString()

    private fun errorJson(code: Int, msg: String?): String = JSONObject().apply {
        put("code", code)
        put("msg", msg ?: "")
    }.toString()
}
