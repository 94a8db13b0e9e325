/*
 * Exposes the auth SDK to Godot scripts: each @UsedByGodot method forwards to a static LxAuth call
 * and turns its callbacks into signals, with results and AuthError objects serialized to JSON by
 * AuthJsonMapper. Failures of every operation go out on the single auth_error signal tagged with
 * the operation name, and exceptions thrown while starting a call are caught and reported the same
 * way with an internal-error code. onGodotSetupCompleted binds BridgeUtil to this plugin, and
 * initialize builds the LxAuth configuration from a JSON string.
 */
package com.drarania.godot.auth;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.drarania.auth.Constants;
import com.drarania.auth.LxAuth;
import com.drarania.auth.init.AuthInitConfig;
import com.drarania.auth.platform.AuthPlatform;
import com.drarania.auth.result.AuthError;
import com.drarania.godot.auth.util.BridgeLogUtil;
import com.drarania.godot.auth.util.BridgeUtil;

import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * Godot plugin registration and public API entry point for the auth bridge.
 * <p>
 * Results are reported back to GDScript as signals; object payloads are
 * serialized to JSON via {@link AuthJsonMapper}.
 */
public class LoginPlugin extends GodotPlugin {

    /**
     * The name scripts use to look up this plugin as an engine singleton.
     */
    private static final String PLUGIN_NAME = "LoginBridge";
    private static final String TAG = "Bridge_LoginPlugin";

    public LoginPlugin(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // Argument types declared here line up with the emitSignal calls below, e.g. init_result
        // carries one Integer and auth_error carries the operation name followed by the error
        // JSON.
        Set<SignalInfo> signals = new HashSet<>();
        signals.add(new SignalInfo(LoginSignals.SIG_INIT_RESULT, Integer.class));
        signals.add(new SignalInfo(LoginSignals.SIG_LOGIN_SUCCESS, String.class));
        // Logout, delete, unlink and reload signal success with no payload.
        signals.add(new SignalInfo(LoginSignals.SIG_LOGOUT_SUCCESS));
        signals.add(new SignalInfo(LoginSignals.SIG_DELETE_USER_SUCCESS));
        signals.add(new SignalInfo(LoginSignals.SIG_LINK_SUCCESS, String.class));
        signals.add(new SignalInfo(LoginSignals.SIG_LINK_OR_LOGIN_SUCCESS, String.class));
        signals.add(new SignalInfo(LoginSignals.SIG_UNLINK_SUCCESS));
        signals.add(new SignalInfo(LoginSignals.SIG_RELOAD_SUCCESS));
        signals.add(new SignalInfo(LoginSignals.SIG_TOKEN_SUCCESS, String.class));
        signals.add(new SignalInfo(LoginSignals.SIG_ERROR, String.class, String.class));
        // login_expired carries the link type and the error JSON passed to the callback handed to
        // LxAuth.init.
        signals.add(new SignalInfo(LoginSignals.SIG_LOGIN_EXPIRED, String.class, String.class));
        return signals;
    }

    @Override
    public void onGodotSetupCompleted() {
        super.onGodotSetupCompleted();
        // Binds BridgeUtil to this plugin once the engine is set up; each lambda captures this
        // instance and forwards to its emitSignal, getActivity and runOnUiThread.
        BridgeUtil.bindEmitter((name, args) -> emitSignal(name, args));
        BridgeUtil.bindActivityProvider(() -> getActivity());
        BridgeUtil.bindHostRunner(action -> runOnUiThread(action));
    }

    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        super.onMainActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is forwarded to LxAuth after the
        // superclass has seen it.
        LxAuth.onActivityResult(requestCode, resultCode, data);
    }

    // -----------------------------------------------------------------------
    // Initialization
    // -----------------------------------------------------------------------

    @UsedByGodot
    public int initialize(String json) {
        // The init code is both returned and emitted as init_result, so scripts can read it either
        // way; each failure path here uses code 4 on both channels.
        try {
            // Malformed JSON throws inside fromJson and ends in the catch with 4; JSON that parses
            // to null, such as "null", passes the activity check and then throws on
            // params.getBaseUrl(), also reaching the catch.
            LoginInitParams params = new Gson().fromJson(json, LoginInitParams.class);
            // Bridge logging follows the showLog flag and is set before any error can be logged
            // here; null params count as false.
            BridgeLogUtil.setShowLog(params != null && params.isShowLog());
            Activity activity = getActivity();
            if (activity == null) {
                BridgeLogUtil.e(TAG, "initialize failed: activity is null");
                emitSignal(LoginSignals.SIG_INIT_RESULT, 4);
                return 4;
            }
            // LxAuth receives the application context rather than the activity itself.
            AuthInitConfig config = new AuthInitConfig.Builder()
                    .setContext(activity.getApplicationContext())
                    .setBaseUrl(params.getBaseUrl())
                    .setLuid(params.getLuid())
                    .setSecret(params.getSecret())
                    .setShowLog(params.isShowLog())
                    .setFacebookPermission(params.getFacebookPermissions())
                    .build();

            // This expiry callback is the only place login_expired is emitted; the link type is
            // forwarded as is and the error as JSON.
            int code = LxAuth.init(config, (linkType, error) -> {
                emitSignal(LoginSignals.SIG_LOGIN_EXPIRED, linkType, AuthJsonMapper.toJson(error));
            });

            emitSignal(LoginSignals.SIG_INIT_RESULT, code);
            return code;
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "initialize threw", t);
            emitSignal(LoginSignals.SIG_INIT_RESULT, 4);
            return 4;
        }
    }

    // -----------------------------------------------------------------------
    // Authentication
    // -----------------------------------------------------------------------

    @UsedByGodot
    public void login(String platformName) {
        // Only login, link and linkOrLogin, the calls that take an activity, are deferred through
        // BridgeUtil.runOnHost; the activity is read inside the deferred work, so it is the one
        // current when that work runs.
        BridgeUtil.runOnHost(() -> {
            try {
                Activity activity = getActivity();
                // A missing activity becomes an internal-error auth_error tagged "login" rather
                // than an exception.
                if (activity == null) {
                    emitSignal(LoginSignals.SIG_ERROR, "login",
                            AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, "activity is null")));
                    return;
                }
                // The platform name goes into AuthPlatform unchanged; success emits login_success
                // with the result as JSON and failure emits auth_error tagged "login".
                LxAuth.login(new AuthPlatform(platformName), activity,
                        r -> emitSignal(LoginSignals.SIG_LOGIN_SUCCESS, AuthJsonMapper.toJson(r)),
                        e -> emitSignal(LoginSignals.SIG_ERROR, "login", AuthJsonMapper.toJson(e)));
            } catch (Throwable t) {
                // This catch sits inside the deferred lambda, so it covers errors thrown while the
                // work runs, not just while scheduling it; String.valueOf turns a null message
                // into the text "null".
                BridgeLogUtil.e(TAG, "login threw", t);
                emitSignal(LoginSignals.SIG_ERROR, "login",
                        AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
            }
        });
    }

    @UsedByGodot
    public void loginAsGuest() {
        try {
            // Runs on the calling thread and shares login_success with platform login; only the
            // failure tag "loginAsGuest" tells the two apart on error.
            LxAuth.loginAsGuest(
                    r -> emitSignal(LoginSignals.SIG_LOGIN_SUCCESS, AuthJsonMapper.toJson(r)),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "loginAsGuest", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "loginAsGuest threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "loginAsGuest",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    @UsedByGodot
    public void logout() {
        try {
            // Errors from LxAuth arrive through the failure callback; the surrounding catch
            // handles only what throws before logout returns.
            LxAuth.logout(
                    () -> emitSignal(LoginSignals.SIG_LOGOUT_SUCCESS),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "logout", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "logout threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "logout",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    @UsedByGodot
    public void deleteUser() {
        try {
            // Success emits delete_user_success with no payload; failures carry the tag
            // "deleteUser".
            LxAuth.deleteUser(
                    () -> emitSignal(LoginSignals.SIG_DELETE_USER_SUCCESS),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "deleteUser", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "deleteUser threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "deleteUser",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    // -----------------------------------------------------------------------
    // Account linking
    // -----------------------------------------------------------------------

    @UsedByGodot
    public void link(String platformName) {
        BridgeUtil.runOnHost(() -> {
            try {
                Activity activity = getActivity();
                if (activity == null) {
                    emitSignal(LoginSignals.SIG_ERROR, "link",
                            AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, "activity is null")));
                    return;
                }
                // Same deferred pattern as login, but success goes to link_success and errors are
                // tagged "link".
                LxAuth.link(new AuthPlatform(platformName), activity,
                        r -> emitSignal(LoginSignals.SIG_LINK_SUCCESS, AuthJsonMapper.toJson(r)),
                        e -> emitSignal(LoginSignals.SIG_ERROR, "link", AuthJsonMapper.toJson(e)));
            } catch (Throwable t) {
                BridgeLogUtil.e(TAG, "link threw", t);
                emitSignal(LoginSignals.SIG_ERROR, "link",
                        AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
            }
        });
    }

    @UsedByGodot
    public void linkOrLogin(String platformName) {
        BridgeUtil.runOnHost(() -> {
            try {
                Activity activity = getActivity();
                if (activity == null) {
                    emitSignal(LoginSignals.SIG_ERROR, "linkOrLogin",
                            AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, "activity is null")));
                    return;
                }
                // Success has its own link_or_login_success signal, separate from both
                // login_success and link_success.
                LxAuth.linkOrLogin(new AuthPlatform(platformName), activity,
                        r -> emitSignal(LoginSignals.SIG_LINK_OR_LOGIN_SUCCESS, AuthJsonMapper.toJson(r)),
                        e -> emitSignal(LoginSignals.SIG_ERROR, "linkOrLogin", AuthJsonMapper.toJson(e)));
            } catch (Throwable t) {
                BridgeLogUtil.e(TAG, "linkOrLogin threw", t);
                emitSignal(LoginSignals.SIG_ERROR, "linkOrLogin",
                        AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
            }
        });
    }

    @UsedByGodot
    public void unLink(String platformName) {
        try {
            // Unlike link, this runs directly on the caller's thread and takes no activity;
            // success emits unlink_success with no payload.
            LxAuth.unLink(new AuthPlatform(platformName),
                    () -> emitSignal(LoginSignals.SIG_UNLINK_SUCCESS),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "unLink", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "unLink threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "unLink",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    // -----------------------------------------------------------------------
    // User info & tokens
    // -----------------------------------------------------------------------

    @UsedByGodot
    public void reload() {
        try {
            // reload_success carries no data; the profile is exposed separately through
            // getUserProfileJson.
            LxAuth.reload(
                    () -> emitSignal(LoginSignals.SIG_RELOAD_SUCCESS),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "reload", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "reload threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "reload",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    @UsedByGodot
    public void getAccessToken(boolean forceRefresh) {
        try {
            // forceRefresh is passed through unchanged, and the token string from the success
            // callback is emitted on token_success as is, without JSON encoding.
            LxAuth.getAccessToken(
                    forceRefresh,
                    s -> emitSignal(LoginSignals.SIG_TOKEN_SUCCESS, s),
                    e -> emitSignal(LoginSignals.SIG_ERROR, "getAccessToken", AuthJsonMapper.toJson(e)));
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "getAccessToken threw", t);
            emitSignal(LoginSignals.SIG_ERROR, "getAccessToken",
                    AuthJsonMapper.toJson(new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, String.valueOf(t.getMessage()))));
        }
    }

    @UsedByGodot
    public String getUserProfileJson() {
        try {
            // A null profile serializes to "null", the same string the catch returns, so scripts
            // see "null" both when there is no profile and when the lookup throws.
            return AuthJsonMapper.toJson(LxAuth.getUserProfile());
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "getUserProfileJson threw", t);
            return "null";
        }
    }

    @UsedByGodot
    public boolean isLoggedIn() {
        try {
            // The query methods return values directly instead of emitting signals and map any
            // throw to a fallback: false for booleans, and "" or "null" for strings.
            return LxAuth.isLoggedIn();
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "isLoggedIn threw", t);
            return false;
        }
    }

    @UsedByGodot
    public boolean isGuestLogin() {
        try {
            return LxAuth.isGuestLogin();
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "isGuestLogin threw", t);
            return false;
        }
    }

    @UsedByGodot
    public String getCurrentProviderId() {
        try {
            String result = LxAuth.getCurrentProviderId();
            // null becomes "", so the script gets an empty string both when no provider id is set
            // and when the call throws.
            return result != null ? result : "";
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "getCurrentProviderId threw", t);
            return "";
        }
    }

    @UsedByGodot
    public boolean hasLinkedProviders() {
        try {
            return LxAuth.hasLinkedProviders();
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "hasLinkedProviders threw", t);
            return false;
        }
    }

    @UsedByGodot
    public String getDeviceId() {
        try {
            // Same null-to-empty mapping as getCurrentProviderId.
            String result = LxAuth.getDeviceId();
            return result != null ? result : "";
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "getDeviceId threw", t);
            return "";
        }
    }

    @UsedByGodot
    public String formattedAccessToken() {
        try {
            // The result is passed through without the null-to-empty mapping used above; only a
            // thrown error yields "".
            return LxAuth.formattedAccessToken();
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "formattedAccessToken threw", t);
            return "";
        }
    }

    @UsedByGodot
    public boolean isAccessTokenValid() {
        try {
            // A throw reads as false, the same answer as an invalid token.
            return LxAuth.isAccessTokenValid();
        } catch (Throwable t) {
            BridgeLogUtil.e(TAG, "isAccessTokenValid threw", t);
            return false;
        }
    }
}
