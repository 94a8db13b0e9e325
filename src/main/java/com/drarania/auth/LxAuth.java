/*
 * Static entry point of an authentication SDK that keeps one signed-in user for the whole process.
 * init validates the config, sets up the network client and token store, registers a synchronous
 * token refresher, and restores the saved profile. Login, guest login, link, linkOrLogin, unlink,
 * delete, logout, reload and token calls all share the static state: currentUser, the active
 * authProvider, and the isOperating busy flag. Provider-driven operations set that flag, and every
 * completion path clears it through finishOperation. Callbacks are delivered by posting to the
 * main-thread handler, while background network calls run one at a time on a lazily created
 * single-thread executor.
 */
package com.drarania.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.auth.auth.FirebaseAuthLogin;
import com.drarania.auth.init.AuthInitConfig;
import com.drarania.auth.init.IAuthDelegate;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.listener.IInnerLoginResult;
import com.drarania.auth.listener.ILinkOrLoginSuccessHandler;
import com.drarania.auth.listener.ILinkSuccessHandler;
import com.drarania.auth.listener.ILoginSuccessHandler;
import com.drarania.auth.listener.ISuccessHandler;
import com.drarania.auth.listener.ITokenHandler;
import com.drarania.auth.network.AuthApiClient;
import com.drarania.auth.network.RealResponse;
import com.drarania.auth.platform.AuthPlatform;
import com.drarania.auth.platform.AuthProvider;
import com.drarania.auth.platform.GuestAuthProvider;
import com.drarania.auth.platform.ProviderFactory;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LinkOrLoginResult;
import com.drarania.auth.result.ProviderInfo;
import com.drarania.auth.result.UserProfile;
import com.drarania.auth.utils.LogUtil;
import com.drarania.auth.utils.NetworkUtil;
import com.drarania.auth.utils.PreferencesUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is never instantiated.
 * Shared fields are volatile, which makes writes visible across threads; the only lock in the
 * class guards creation of the executor.
 */
public class LxAuth {
    // Messages
    private static final String NETWORK_INVALID = "network is not valid";
    /**
     * Serves both as error-callback text and as log text whenever an operation needs a signed-in
     * user and none is set.
     */
    private static final String CURRENT_USER_IS_NULL = "currentUser is null";
    /**
     * Placeholder provider id for the delete-failed event when there is no user to take a provider
     * id from.
     */
    private static final String UNKNOWN = "unknown";
    // Shared preferences keys
    private static final String KEY_USER_INFO = "user_info";
    /**
     * Created on first use by getSingleThreadExecutor. Because tasks run one at a time in
     * submission order, server logout, account deletion, guest login, account-info fetches and
     * both token refresh paths never overlap with each other.
     */
    private static volatile java.util.concurrent.ExecutorService singleThreadExecutor;
    /**
     * Written last in init, after every other field, so a thread that sees true also sees the
     * config, delegate and restored user.
     */
    private static volatile boolean hasInit = false;
    /**
     * Set to the provider of the latest login, link, linkOrLogin or guest login. onActivityResult
     * forwards results to it, finishOperation clears its callbacks, and resetLoginStatus nulls it.
     * unLink works on a local provider and leaves this field unchanged.
     */
    private static volatile AuthProvider authProvider;
    /**
     * Null means logged out. The profile is persisted as JSON under KEY_USER_INFO and is replaced
     * by the server-login holder, by updateCurrentUser, or by clearCurrentUser.
     */
    private static volatile UserProfile currentUser;
    /**
     * Stored without a null check; reload reports login expiry to it.
     */
    private static volatile IAuthDelegate authDelegate;
    private static volatile AuthInitConfig authInitConfig;
    /**
     * Busy flag for the mutating operations. A call made while it is true gets
     * ERROR_CODE_CURRENTLY_IN_PROGRESS posted, and nothing else happens.
     */
    private static volatile boolean isOperating = false;
    /**
     * Bound to the main looper when the class loads, so every success and error callback posted
     * through it runs on the main thread, whichever thread posted it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Private constructor to prevent instantiation
    private LxAuth() {
    }

    /**
     * SDK初始化，只需调用一次。
     *
     * 内存可见性：通过 volatile 保证
     *
     * @return 初始化结果码，0 表示成功
     */
    public static int init(final AuthInitConfig authInitConfig, final IAuthDelegate authDelegate) {
        LogUtil.d("init");
        // Later calls return 0 at once, so the first accepted config and delegate stay in effect
        // and any new arguments are ignored.
        if (hasInit) {
            LogUtil.d("hasInit");
            return 0;
        }

        // 参数校验
        final int code = checkConfig(authInitConfig);
        // The non-zero code from checkConfig is returned unchanged. No field has been written at
        // this point, so a rejected init can be retried with a corrected config.
        if (code != 0) {
            return code;
        }

        // 初始化成员变量（volatile 写，保证可见性）
        LxAuth.authInitConfig = authInitConfig;
        LxAuth.authDelegate = authDelegate;
        // Applied as soon as the config is accepted, so every later log line follows the caller's
        // setting.
        LogUtil.setShowLog(authInitConfig.isShowLog());

        // 初始化网络层
        AuthApiClient.init(authInitConfig);

        // 初始化 TokenManager
        TokenManager.init(authInitConfig.getContext());

        // 注册 Token 刷新器
        AuthApiClient.getInstance().setTokenRefresher(new AuthApiClient.TokenRefresher() {
            @Override
            public String refreshTokenSync() {
                // refreshTokenSync blocks its calling thread for the network request. It returns
                // the new access token on success and null in every other case; the auto-refresh
                // task treats null as a failed refresh.
                if (TokenManager.getInstance() == null) {
                    return null;
                }
                String refreshToken = TokenManager.getInstance().getRefreshToken();
                // With no stored refresh token there is nothing to exchange, so it returns null
                // without making a network call.
                if (TextUtils.isEmpty(refreshToken)) {
                    return null;
                }

                RealResponse response = AuthApiClient.getInstance().refreshToken(refreshToken);
                // Only a 200 response is parsed. Any other status falls through to return null and
                // leaves the stored tokens untouched.
                if (response.code == 200) {
                    try {
                        JSONObject data = AuthApiClient.parseResponseData(response);
                        if (data != null) {
                            // optString yields an empty string for a missing key, so whatever the
                            // server omits is saved as empty.
                            String accessToken = data.optString("access_token");
                            String newRefreshToken = data.optString("refresh_token");
                            // The response replaces both tokens, so the refresh token is rotated
                            // on every successful refresh.
                            TokenManager.getInstance().save(accessToken, newRefreshToken);
                            return accessToken;
                        }
                    } catch (AuthApiClient.ServerException e) {
                        LogUtil.w("Token refresh server error: " + e.getMessage());
                        // Only the invalid and expired refresh-token errors end the session. Other
                        // server errors are logged and return null, so a later attempt can still
                        // succeed.
                        if (e.sdkErrorCode == Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_INVALID
                                || e.sdkErrorCode == Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_EXPIRED) {
                            onRefreshTokenInvalid();
                        }
                    } catch (Exception e) {
                        // Parsing failures are logged only and give null, just like a non-200
                        // response.
                        LogUtil.w("Auto refresh token parse failed: " + e.getMessage());
                    }
                }
                return null;
            }

            @Override
            public void onRefreshTokenInvalid() {
                LogUtil.w("Refresh token invalid, stopping auto refresh");
                if (TokenManager.getInstance() != null) {
                    resetLoginStatus();
                }
            }
        });

        // 加载用户信息
        currentUser = UserProfile.fromJson(PreferencesUtil.getString(KEY_USER_INFO, ""));

        // 标记已初始化（volatile 写，happens-before 保证）
        hasInit = true;

        // Runs after the restore so analytics receives the restored user's id, or the "unset"
        // marker when no id is available.
        syncAccountId();
        // Building the profile string is skipped entirely when logging is off.
        if (LogUtil.isShowLog()) {
            LogUtil.d("currentUser: " + currentUser);
        }

        // 已有登录用户时，reload 远程用户信息
        if (currentUser != null) {
            // When a user was restored, auto refresh starts first and then a remote reload is
            // queued. reload is asynchronous, so init returns 0 before it finishes.
            startAutoRefreshIfNeeded();
            reload(() -> LogUtil.d("reload success when init"),
                    e -> {
                        LogUtil.w("reload error when init. error = " + e);
                        // Only token-expired and invalid-user errors discard the restored user.
                        // Other failures, such as ERROR_CODE_NETWORK_ERROR on an offline start,
                        // keep the user logged in locally.
                        int errorCode = e.getErrorCode();
                        if (errorCode == Constants.ERROR_CODE_USER_TOKEN_EXPIRED ||
                                errorCode == Constants.ERROR_CODE_INVALID_USER) {
                            LogUtil.d("ERROR_CODE_USER_TOKEN_EXPIRED || code == ERROR_CODE_INVALID_USER");
                            clearCurrentUser();
                        }
                    });
        }
        return 0;
    }

    /**
     * 校验初始化配置是否合法；不调用公共方法，仅前置检查。
     */
    private static int checkConfig(final AuthInitConfig config) {
        // The checks run in a fixed order and the first failure wins: 4 for a missing config or
        // context, 1 for Firebase not set up, 2 for a bad base URL, 3 for an empty secret. A null
        // config therefore gives 4 even if Firebase is also missing.
        if (config == null || config.getContext() == null) {
            LogUtil.e("context is null");
            return 4;
        }
        try {
            // FirebaseApp.getInstance throws IllegalStateException when the default app has not
            // been initialized; that exception is the signal checked here.
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            LogUtil.e("Firebase has not been initialized. Call FirebaseApp.initializeApp() first.");
            return 1;
        }
        if (TextUtils.isEmpty(config.getBaseUrl()) || !config.getBaseUrl().startsWith("http")) {
            LogUtil.e("invalid baseUrl");
            return 2;
        }
        if (TextUtils.isEmpty(config.getSecret())) {
            LogUtil.e("secret is empty");
            return 3;
        }
        return 0;
    }

    /**
     * Generic login interface, performs login based on the specified platform.
     *
     * @param platform       Login platform
     * @param activity       Activity instance
     * @param successHandler Success callback
     * @param errorHandler   Error callback
     */
    public static void login(
            final AuthPlatform platform,
            final Activity activity,
            final ILoginSuccessHandler successHandler,
            final IErrorHandler errorHandler) {
        LogUtil.d("login");

        // 前置校验
        if (!AuthValidator.checkInit("login", errorHandler, mainHandler)) {
            return;
        }
        // Checked before the static provider is reassigned, so a rejected call cannot replace the
        // provider of the operation still running.
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }

        isOperating = true;
        // Kept in the static field so onActivityResult can route the platform's activity result
        // back to this provider.
        authProvider = ProviderFactory.obtainProvider(platform);

        // An unsupported platform releases the busy flag at once; the validator posts the error.
        if (!AuthValidator.checkProviderSupported(authProvider, errorHandler, mainHandler)) {
            finishOperation();
            return;
        }

        // 创建登录耗时计时器
        final LoginDurationTimer loginDurationTimer = new LoginDurationTimer();
        // The start time is recorded before the provider shows any UI, so success and failure
        // events carry the full duration.
        loginDurationTimer.setStartLoginTime(System.currentTimeMillis());

        try {
            // The provider handles only the platform sign-in. Success continues to the server
            // exchange in onLoginSuccess; failure goes to onLoginError without a local logout.
            authProvider.login(activity, new com.drarania.auth.listener.IInnerLoginResult() {
                @Override
                public void onSuccess(boolean isNewUser, LoginDurationTimer timer) {
                    onLoginSuccess(isNewUser, successHandler, errorHandler, timer);
                }

                @Override
                public void onFailed(AuthError error, LoginDurationTimer timer) {
                    // Reads the static provider when the callback fires, not when it was
                    // registered.
                    onLoginError(authProvider.getProviderId(), timer, errorHandler, error, false);
                }
            }, loginDurationTimer);
        } catch (Exception e) {
            // A synchronous throw from the provider goes through the same failure path as
            // INTERNAL_ERROR, so the busy flag is still released and a failure event is sent.
            LogUtil.e("login provider threw exception: " + e.getMessage());
            onLoginError(authProvider.getProviderId(), loginDurationTimer, errorHandler,
                    new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage()), false);
        }
    }

    // ==================== 登录/退出/注销相关接口 ====================

    // 登录成功的统一处理（login 与 loginAsGuest 共用）
    private static void onLoginSuccess(final boolean isNewUser,
            final ILoginSuccessHandler successHandler, final IErrorHandler errorHandler,
            final LoginDurationTimer loginDurationTimer) {
        // Platform sign-in alone does not complete the login: ServerLoginExecutor performs the
        // server step. The holder lets it set currentUser, or log out locally, without reaching
        // this class's private state. Its success and error callbacks here call the handlers
        // directly rather than through postError.
        ServerLoginExecutor.execute(
                authProvider.getProviderId(),
                isNewUser,
                loginDurationTimer,
                result -> {
                    // The flag is cleared before the caller's handler runs, so that handler can
                    // start another operation straight away.
                    finishOperation();
                    // Auto refresh starts only after the server login has succeeded.
                    startAutoRefreshIfNeeded();
                    successHandler.onSuccess(result);
                },
                error -> {
                    finishOperation();
                    errorHandler.onFailed(error);
                },
                mainHandler,
                getSingleThreadExecutor(),
                createUserProfileHolder());
    }

    /**
     * Logout. Clears the local user, posts the success callback to the main
     * thread, then notifies the server in the background when the network is
     * available.
     *
     * @param successHandler logout success callback (posted to the main thread)
     * @param errorHandler   logout failure callback (posted to the main thread)
     */
    public static void logout(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // Logout takes no part in the busy flag, so it can run while another operation is in
        // progress.
        if (!AuthValidator.checkInit("logout", errorHandler, mainHandler)) {
            return;
        }
        // With no user, logout counts as already done: success is posted and no server call is
        // made.
        if (currentUser == null) {
            LogUtil.e(CURRENT_USER_IS_NULL);
            mainHandler.post(successHandler::onSuccess);
            return;
        }

        // Capture token BEFORE localLogout clears it
        final String tokenBeforeClear = TokenManager.getInstance() != null
                ? TokenManager.getInstance().getAccessToken()
                : null;
        // Read before localLogout nulls currentUser; the logout event sent afterwards needs it.
        final String providerId = currentUser.getProviderId();

        // Phase 1: Local operation only (no network I/O)
        localLogout(null, false);

        // Phase 2: Track before callback
        EventSender.sendLogOutSuccessEvent(providerId);

        // Phase 3: Callback, then notify server if network valid
        mainHandler.post(successHandler::onSuccess);
        // The server is told only after success has been posted, and its reply is only logged.
        // Without a network the server call is skipped and the local logout stands.
        if (NetworkUtil.isNetworkValid(getContext())) {
            getSingleThreadExecutor().execute(() -> {
                // Uses the token captured earlier, because localLogout has already cleared
                // TokenManager by this point.
                RealResponse serverResponse = AuthApiClient.getInstance().logout(tokenBeforeClear);
                if (serverResponse.code == 200) {
                    LogUtil.d("Server logout success.");
                } else {
                    LogUtil.d("Server logout fail. " + serverResponse.errorMsg);
                }
            });
        }
    }

    /**
     * Signs out of every provider on the user's list, optionally sends the logout event, then
     * clears the user. successHandler may be null, as it is from logout. Every call in this class
     * passes withTrack false.
     */
    private static void localLogout(ISuccessHandler successHandler, boolean withTrack) {
        // Without a user there is nothing to sign out, but a non-null success handler is still
        // posted.
        if (currentUser == null) {
            LogUtil.e("currentUser is null when localLogout");
            if (successHandler != null) {
                mainHandler.post(successHandler::onSuccess);
            }
            return;
        }
        // Signs out of every provider on the user's list, not only the one used to log in.
        for (ProviderInfo providerInfo : currentUser.getProviders()) {
            AuthProvider authProvider = ProviderFactory.obtainProvider(providerInfo.getProviderId());
            authProvider.logout();
        }
        if (withTrack) {
            EventSender.sendLogOutSuccessEvent(currentUser.getProviderId());
        }
        // Runs last because the loop and the tracking step both read currentUser.
        clearCurrentUser();
        if (successHandler != null) {
            mainHandler.post(successHandler::onSuccess);
        }
    }

    /**
     * Delete user account. Asynchronous (does not block the main thread).
     *
     * <p>
     * The server-side deleteAccount request runs on singleThreadExecutor; the
     * Firebase reload and provider deletion that follow are posted to the main
     * thread.
     *
     * @param successHandler success callback (posted to the main thread)
     * @param errorHandler   failure callback (posted to the main thread)
     */
    public static void deleteUser(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        LogUtil.d("deleteUser");
        if (!AuthValidator.checkInit("deleteUser", errorHandler, mainHandler)) {
            return;
        }
        // Without a user, an error is posted and a failed event is sent with UNKNOWN as the
        // provider.
        if (currentUser == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            EventSender.sendDeleteUserFailedEvent(UNKNOWN, Constants.ERROR_CODE_PARAM_INVALID,
                    CURRENT_USER_IS_NULL);
            return;
        }
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }
        // 校验网络状态
        isOperating = true;
        // The network is checked after the busy flag is set, so this path must release the flag
        // itself.
        if (!NetworkUtil.isNetworkValid(getContext())) {
            finishOperation();
            postError(errorHandler, Constants.ERROR_CODE_NETWORK_ERROR, NETWORK_INVALID);
            return;
        }

        // Server-side deletion, then Firebase reload on the main thread
        final String tokenBeforeDelete = TokenManager.getInstance() != null
                ? TokenManager.getInstance().getAccessToken()
                : null;
        // Capture providerId now; currentUser is cleared in the deletion callbacks
        final String providerId = currentUser.getProviderId();
        // Resolved from the user's own login provider rather than the static authProvider, and
        // captured now because currentUser is gone by the time the deletion callbacks run.
        final AuthProvider capturedProvider = ProviderFactory.obtainProvider(providerId);

        // The server-side deletion runs first on the executor. Firebase and provider deletion
        // follow only after an HTTP 200.
        getSingleThreadExecutor().execute(() -> {
            RealResponse serverResponse = AuthApiClient.getInstance().deleteAccount(tokenBeforeDelete);
            if (serverResponse.code != 200) {
                LogUtil.e("Server deleteAccount fail: " + serverResponse.errorMsg);
                // The HTTP error code is preferred, and 0 means none was reported: a 403 reply
                // reports 403, while a failure with code 0 reports ERROR_CODE_SERVER_ERROR.
                int errorCode = serverResponse.httpErrorCode != 0
                        ? serverResponse.httpErrorCode
                        : Constants.ERROR_CODE_SERVER_ERROR;
                EventSender.sendDeleteUserFailedEvent(providerId, errorCode, serverResponse.errorMsg);
                // After a server failure the user stays logged in locally, and only the busy flag
                // is released.
                finishOperation();
                postError(errorHandler, errorCode, serverResponse.errorMsg);
                return;
            }
            // The Firebase and provider steps are posted to the main thread.
            mainHandler.post(() -> {
                FirebaseAuthLogin.reload(() -> {
                    // Provider deletion success and failure end the same way: clear the user, send
                    // the success event, release the flag and post success. The server record is
                    // already gone.
                    capturedProvider.deleteUser(() -> {
                        clearCurrentUser();
                        EventSender.sendDeleteUserSuccessEvent(providerId);
                        finishOperation();
                        mainHandler.post(successHandler::onSuccess);
                    }, e -> {
                        // A provider-side failure is only logged here and never reaches
                        // errorHandler.
                        LogUtil.w("Provider/Firebase delete failed after server delete: " + e);
                        clearCurrentUser();
                        EventSender.sendDeleteUserSuccessEvent(providerId);
                        finishOperation();
                        mainHandler.post(successHandler::onSuccess);
                    });
                }, e -> {
                    // Server-side deletion already succeeded; treat all reload failures
                    // as success so the response matches the actual server state.
                    if (e.getErrorCode() == Constants.ERROR_CODE_INVALID_USER
                            && "ERROR_USER_NOT_FOUND".equals(e.getErrorMsg())) {
                        // USER_NOT_FOUND means the Firebase user is already gone. This branch
                        // performs the same cleanup as the other one, just without the warning
                        // log.
                        clearCurrentUser();
                        EventSender.sendDeleteUserSuccessEvent(providerId);
                        finishOperation();
                        mainHandler.post(successHandler::onSuccess);
                    } else {
                        LogUtil.w("Firebase reload failed after server delete: " + e);
                        clearCurrentUser();
                        EventSender.sendDeleteUserSuccessEvent(providerId);
                        finishOperation();
                        mainHandler.post(successHandler::onSuccess);
                    }
                });
            });
        });
    }

    // ==================== Auth Provider Related Interfaces ====================

    /**
     * Add authentication method.
     * <p>
     * After success, updates currentUser and sends link success event.
     *
     * @param platform       Authentication platform
     * @param activity       Activity instance
     * @param successHandler Success callback
     * @param errorHandler   Error callback
     */
    public static void link(AuthPlatform platform, final Activity activity, ILinkSuccessHandler successHandler,
            IErrorHandler errorHandler) {
        if (!AuthValidator.checkInit("link", errorHandler, mainHandler)) {
            return;
        }
        // Linking needs a signed-in user, so the failure is both posted and tracked.
        if (currentUser == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            EventSender.sendUserLinkFailedEvent(platform.getProviderId(), Constants.ERROR_CODE_PARAM_INVALID,
                    CURRENT_USER_IS_NULL);
            return;
        }
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }

        isOperating = true;
        String providerId = platform.getProviderId();
        // Stored in the static field so onActivityResult reaches this provider during the link
        // flow.
        authProvider = ProviderFactory.obtainProvider(providerId);
        if (!AuthValidator.checkProviderSupported(authProvider, errorHandler, mainHandler)) {
            finishOperation();
            return;
        }

        try {
            // The user is checked again in the success callback because it can be cleared while
            // the provider flow runs, for example by a refresh-token reset.
            authProvider.link(activity, () -> {
                // 校验 link 结果
                if (currentUser == null) {
                    finishOperation();
                    LogUtil.e("currentUser is null when link success");
                    postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID,
                            "currentUser is null when link success");
                    EventSender.sendUserLinkFailedEvent(providerId, Constants.ERROR_CODE_PARAM_INVALID,
                            "currentUser is null when link success");
                    return;
                }
                // updateCurrentUser replaces the profile with the Firebase one but keeps the
                // previous provider id and user id, then persists it.
                finishOperation();
                updateCurrentUser();
                EventSender.sendUserLinkSuccessEvent(providerId);
                // The posted lambda reads currentUser when it runs, not when it was posted.
                mainHandler.post(() -> successHandler.onSuccess(currentUser));
            }, error -> {
                // A provider failure releases the flag, posts the provider's own error, and tracks
                // its code and message.
                finishOperation();
                postError(errorHandler, error);
                EventSender.sendUserLinkFailedEvent(providerId, error.getErrorCode(), error.getErrorMsg());
            });
        } catch (Exception e) {
            // A synchronous throw becomes INTERNAL_ERROR, with the same cleanup and tracking as an
            // asynchronous failure.
            LogUtil.e("link provider threw exception: " + e.getMessage());
            finishOperation();
            postError(errorHandler, new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage()));
            EventSender.sendUserLinkFailedEvent(providerId, Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Link or login based on whether the platform account is registered.
     * Combines link and login flows: if the platform account is already registered,
     * it logs into that account; otherwise, it links the platform to the current
     * account.
     *
     * @param platform       Authentication platform
     * @param activity       Activity instance
     * @param successHandler Success callback
     * @param errorHandler   Error callback
     */
    public static void linkOrLogin(
            final AuthPlatform platform,
            final Activity activity,
            final ILinkOrLoginSuccessHandler successHandler,
            final IErrorHandler errorHandler) {
        LogUtil.d("linkOrLogin");

        if (!AuthValidator.checkInit("linkOrLogin", errorHandler, mainHandler)) {
            return;
        }
        // A signed-in user is required even though this flow may end by logging into a different
        // account.
        if (currentUser == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            EventSender.sendLinkOrLoginEvent(platform.getProviderId(), "link", false,
                    Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            return;
        }
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }

        isOperating = true;
        final String provider = platform.getProviderId();

        // The provider is chosen by the platform and stored statically so activity results can
        // reach it.
        authProvider = ProviderFactory.obtainProvider(platform);

        if (!AuthValidator.checkProviderSupported(authProvider, errorHandler, mainHandler)) {
            finishOperation();
            return;
        }

        // The timer is passed to the provider, and only the login branch uses it, in its server
        // exchange.
        final LoginDurationTimer loginDurationTimer = new LoginDurationTimer();
        loginDurationTimer.setStartLoginTime(System.currentTimeMillis());

        try {
            // The provider receives three callbacks: link success, a login result, and link
            // failure. Which one fires decides whether the result is reported as "linked" or
            // "loggedIn".
            authProvider.linkOrLogin(activity, () -> {
                // Same re-check as in link: the user may have been cleared while the provider flow
                // ran.
                if (currentUser == null) {
                    finishOperation();
                    LogUtil.e("currentUser is null when linkOrLogin link success");
                    postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID,
                            "currentUser is null when link success");
                    EventSender.sendLinkOrLoginEvent(provider, "link", false,
                            Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
                    return;
                }
                finishOperation();
                updateCurrentUser();
                EventSender.sendLinkOrLoginEvent(provider, "link", true, 0, null);
                // The refreshed profile is wrapped as a linked result.
                mainHandler.post(() -> successHandler.onSuccess(LinkOrLoginResult.linked(currentUser)));
            }, new com.drarania.auth.listener.IInnerLoginResult() {
                @Override
                public void onSuccess(boolean isNewUser, LoginDurationTimer timer) {
                    // This branch performs the same server exchange as onLoginSuccess, with an
                    // extra trailing false argument, and reports a logged-in result plus a "login"
                    // event.
                    ServerLoginExecutor.execute(
                            authProvider.getProviderId(),
                            isNewUser,
                            timer,
                            result -> {
                                finishOperation();
                                EventSender.sendLinkOrLoginEvent(provider, "login", true, 0, null);
                                successHandler.onSuccess(LinkOrLoginResult.loggedIn(result));
                            },
                            error -> {
                                finishOperation();
                                EventSender.sendLinkOrLoginEvent(provider, "login", false,
                                        error.getErrorCode(), error.getErrorMsg());
                                errorHandler.onFailed(error);
                            },
                            mainHandler,
                            getSingleThreadExecutor(),
                            createUserProfileHolder(),
                            false);
                }

                @Override
                public void onFailed(AuthError error, LoginDurationTimer timer) {
                    finishOperation();
                    EventSender.sendLinkOrLoginEvent(provider, "login", false,
                            error.getErrorCode(), error.getErrorMsg());
                    postError(errorHandler, error);
                }
            }, error -> {
                // A link failure is tracked under "link" and posted to the caller.
                finishOperation();
                EventSender.sendLinkOrLoginEvent(provider, "link", false,
                        error.getErrorCode(), error.getErrorMsg());
                postError(errorHandler, error);
            }, loginDurationTimer);
        } catch (Exception e) {
            // A synchronous throw is tracked as a "link" failure with INTERNAL_ERROR.
            LogUtil.e("linkOrLogin provider threw exception: " + e.getMessage());
            finishOperation();
            postError(errorHandler, new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage()));
            EventSender.sendLinkOrLoginEvent(provider, "link", false,
                    Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Unlink (remove authentication method).
     * <p>
     * Requires at least one linked provider.
     * Cannot unlink the authentication method currently in use.
     *
     * @param platform       Authentication platform to unlink
     * @param successHandler Success callback
     * @param errorHandler   Error callback
     */
    public static void unLink(AuthPlatform platform, ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // The platform id is logged before the init check, so platform must be non-null even
        // before init.
        LogUtil.d(platform.getProviderId() + " unlink");
        // 校验
        if (!AuthValidator.checkInit("unLink", errorHandler, mainHandler)) {
            return;
        }
        if (currentUser == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            return;
        }
        // The provider used for the current login cannot be unlinked. This and the next check run
        // before the busy check, so they report their errors even while another operation is
        // running.
        if (platform.getProviderId().equals(currentUser.getProviderId())) {
            postError(errorHandler, Constants.ERROR_CODE_UNLINK_ALREADY_LOGIN_PROVIDER,
                    "unLinkAlreadyLoginProvider " + platform.getProviderId());
            return;
        }
        // The count comes from currentUser.getProviders(); an empty or null list gives error 3002,
        // with the count in the message.
        if (getLinkedProvidersNum() <= 0) {
            postError(errorHandler, 3002,
                    "LinkedProvidersNum: " + getLinkedProvidersNum());
            return;
        }
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }

        // 执行操作
        isOperating = true;
        String providerId = platform.getProviderId();
        // A local provider is used, so the static authProvider, and with it onActivityResult
        // routing, stays as it was.
        AuthProvider authProvider = ProviderFactory.obtainProvider(providerId);
        if (!AuthValidator.checkProviderSupported(authProvider, errorHandler, mainHandler)) {
            finishOperation();
            return;
        }
        // On success the profile is refreshed from Firebase with the provider id and user id kept,
        // then success is posted.
        authProvider.unlink(() -> {
            finishOperation();
            updateCurrentUser();
            mainHandler.post(successHandler::onSuccess);
        }, error -> {
            finishOperation();
            postError(errorHandler, error);
        });
    }

    // ==================== Get progress and user information related
    // interfaces ====================

    public static Context getContext() {
        // Returns null before init; callers such as the network checks receive that null.
        if (authInitConfig == null) {
            LogUtil.e("getContext() called before init, authInitConfig is null");
            return null;
        }
        return authInitConfig.getContext();
    }

    public static String getDeviceId() {
        // Read from the network client that init set up.
        return AuthApiClient.getInstance().getDeviceId();
    }

    /**
     * Logs the profile on every call and returns the shared instance itself, so changes made to it
     * are visible to this class.
     */
    public static UserProfile getUserProfile() {
        if (currentUser != null) {
            LogUtil.d(currentUser.toJson());
        } else {
            LogUtil.d(CURRENT_USER_IS_NULL);
        }
        return currentUser;
    }

    public static IAuthDelegate getAuthDelegate() {
        return authDelegate;
    }

    /**
     * This method must be called in Activity onActivityResult().
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any login or link call has set a provider, results are only logged and dropped.
        if (authProvider == null) {
            LogUtil.w("Has not has init valid auth platform");
            return;
        }

        authProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login as guest user. Asynchronous (does not block the main thread).
     *
     * <p>
     * The guest provider login runs on singleThreadExecutor.
     *
     * @param successHandler login success callback
     * @param errorHandler   login failure callback
     */
    public static void loginAsGuest(final ILoginSuccessHandler successHandler,
            final IErrorHandler errorHandler) {
        LogUtil.d("loginAsGuest");
        if (!AuthValidator.checkInit("loginAsGuest", errorHandler, mainHandler)) {
            return;
        }
        // The network is checked before the busy flag is set, so this early return has nothing to
        // release.
        if (!NetworkUtil.isNetworkValid(getContext())) {
            postError(errorHandler, Constants.ERROR_CODE_NETWORK_ERROR, NETWORK_INVALID);
            return;
        }
        if (isOperating) {
            postError(errorHandler, Constants.ERROR_CODE_CURRENTLY_IN_PROGRESS, "operation in progress");
            return;
        }
        // 执行操作
        isOperating = true;

        final LoginDurationTimer loginDurationTimer = new LoginDurationTimer();
        loginDurationTimer.setStartLoginTime(System.currentTimeMillis());

        // Guest login needs no Activity. It is stored statically like the other providers, and its
        // login runs on the executor, behind any background work already queued there.
        authProvider = ProviderFactory.obtainProvider(AuthPlatform.GUEST);
        GuestAuthProvider guestProvider = (GuestAuthProvider) authProvider;
        getSingleThreadExecutor().execute(() -> {
            try {
                guestProvider.loginWithoutActivity(new com.drarania.auth.listener.IInnerLoginResult() {
                    @Override
                    public void onSuccess(boolean isNewUser, LoginDurationTimer timer) {
                        onLoginSuccess(isNewUser, successHandler, errorHandler, timer);
                    }

                    @Override
                    public void onFailed(AuthError error, LoginDurationTimer timer) {
                        // Guest failures are tracked under the literal id "guest".
                        onLoginError("guest", timer, errorHandler, error, false);
                    }
                }, loginDurationTimer);
            } catch (Exception e) {
                // A synchronous throw from the guest provider is caught on the executor thread and
                // reported as INTERNAL_ERROR.
                LogUtil.e("loginAsGuest provider threw exception: " + e.getMessage());
                onLoginError("guest", loginDurationTimer, errorHandler,
                        new AuthError(Constants.ERROR_CODE_INTERNAL_ERROR, e.getMessage()), false);
            }
        });
    }

    /**
     * Reload user from remote (Firebase reload). Asynchronous.
     *
     * @param successHandler reload success callback
     * @param errorHandler   reload failure callback
     */
    public static void reload(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // 校验
        if (!AuthValidator.checkInit("reload", errorHandler, mainHandler)) {
            return;
        }
        // reload never touches the busy flag, so it can run alongside login and link operations.
        if (currentUser == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, CURRENT_USER_IS_NULL);
            return;
        }
        // Offline, reload fails with ERROR_CODE_NETWORK_ERROR and the user is left as it is.
        if (!NetworkUtil.isNetworkValid(getContext())) {
            postError(errorHandler, Constants.ERROR_CODE_NETWORK_ERROR, NETWORK_INVALID);
            return;
        }

        // 执行操作
        FirebaseAuthLogin.reload(
                () -> {
                    // The profile is first refreshed from Firebase. If the id is still empty,
                    // success waits for the account-info fetch to fill it; otherwise success is
                    // posted at once.
                    updateCurrentUser();
                    // 如果 id 为空，从服务端获取账号信息以补全 id
                    if (currentUser != null && TextUtils.isEmpty(currentUser.getId())) {
                        fetchAccountInfoForId(successHandler, errorHandler);
                    } else {
                        mainHandler.post(successHandler::onSuccess);
                    }
                },
                error -> {
                    // For an expired token or invalid user, the id is captured before the local
                    // logout clears the user. The delegate is notified first, then errorHandler,
                    // both in posting order on the main looper.
                    if (error.getErrorCode() == Constants.ERROR_CODE_USER_TOKEN_EXPIRED ||
                            error.getErrorCode() == Constants.ERROR_CODE_INVALID_USER) {
                        // An empty string is sent to the delegate when no user remains.
                        String userId = currentUser == null ? "" : currentUser.getId();
                        localLogout(() -> LogUtil.d("logout when reload failed"), false);
                        mainHandler.post(() -> authDelegate.onLoginExpired(userId, error));
                    }
                    postError(errorHandler, error);
                });
    }

    /**
     * Fetch account info from server and update currentUser with remote id.
     */
    private static void fetchAccountInfoForId(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // Needs the stored access token; without one it reports PARAM_INVALID and makes no network
        // call.
        String accessToken = null;
        if (TokenManager.getInstance() != null) {
            accessToken = TokenManager.getInstance().getAccessToken();
        }
        if (TextUtils.isEmpty(accessToken)) {
            LogUtil.w("fetchAccountInfoForId: accessToken is empty");
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID,
                    "accessToken is empty");
            return;
        }
        final String token = accessToken;
        // The request runs on the executor; success is posted only after the id has been saved.
        getSingleThreadExecutor().execute(() -> {
            try {
                RealResponse response = AuthApiClient.getInstance().getAccountInfo(token);
                // parseResponseData can throw ServerException, whose sdkErrorCode is passed to
                // errorHandler; a null result is reported as ERROR_CODE_SERVER_ERROR.
                JSONObject data = AuthApiClient.parseResponseData(response);
                if (data != null) {
                    updateUserProfileFromAccountInfo(data);
                    LogUtil.d("fetchAccountInfoForId success, id=" +
                            (currentUser != null ? currentUser.getId() : "null"));
                    mainHandler.post(successHandler::onSuccess);
                } else {
                    postError(errorHandler, Constants.ERROR_CODE_SERVER_ERROR,
                            "fetchAccountInfoForId: data is null");
                }
            } catch (AuthApiClient.ServerException e) {
                LogUtil.w("fetchAccountInfoForId server error: " + e.getMessage());
                postError(errorHandler, e.sdkErrorCode, e.getMessage());
            } catch (Exception e) {
                LogUtil.w("fetchAccountInfoForId error: " + e.getMessage());
                // Any other exception is reported as ERROR_CODE_SERVER_ERROR with its message.
                postError(errorHandler, Constants.ERROR_CODE_SERVER_ERROR, e.getMessage());
            }
        });
    }

    /**
     * Update currentUser id from the account info response and persist it.
     */
    private static void updateUserProfileFromAccountInfo(JSONObject data) {
        // Does nothing if the user logged out while the request was in flight.
        if (currentUser == null || data == null) {
            return;
        }
        try {
            // Only user_id is read. Without that key the id is kept, but the profile is still
            // persisted and synced to analytics.
            if (data.has("user_id")) {
                currentUser.setId(data.getString("user_id"));
            }
            PreferencesUtil.putString(KEY_USER_INFO, currentUser.toJson());
            syncAccountId();
        } catch (Exception e) {
            // JSON and persistence errors are logged and swallowed, so the caller still posts
            // success.
            LogUtil.w("updateUserProfileFromAccountInfo error: " + e.getMessage());
        }
    }

    // ==================== Token related interfaces ====================

    /**
     * Returns the formatted Authorization token.
     *
     * @return Token string, returns empty string if TokenManager is not initialized
     */
    public static String formattedAccessToken() {
        // Gives an empty string before init, when TokenManager does not exist yet.
        if (TokenManager.getInstance() == null) {
            return "";
        }
        return TokenManager.getInstance().getFormattedToken();
    }

    /**
     * Refresh token (asynchronous).
     * After successful refresh, the new token is automatically saved.
     *
     * @param tokenHandler Token callback (same as getAccessToken)
     * @param errorHandler Error callback
     */
    private static void refreshToken(ITokenHandler tokenHandler, IErrorHandler errorHandler) {
        // Private; its only caller, getAccessToken, has already run these checks, and they are
        // repeated here before any work is queued.
        LogUtil.d("refreshToken");
        if (!AuthValidator.checkInit("refreshToken", errorHandler, mainHandler)) {
            return;
        }
        if (TokenManager.getInstance() == null
                || TextUtils.isEmpty(TokenManager.getInstance().getRefreshToken())) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID,
                    "no refresh token available");
            return;
        }
        if (!NetworkUtil.isNetworkValid(getContext())) {
            postError(errorHandler, Constants.ERROR_CODE_NETWORK_ERROR, NETWORK_INVALID);
            return;
        }

        // The refresh token is read on the calling thread before the task is queued. Sharing the
        // executor with the auto-refresh task keeps the two refresh paths from overlapping.
        final String refreshToken = TokenManager.getInstance().getRefreshToken();
        getSingleThreadExecutor().execute(() -> {
            // Runs on the executor, so the request blocks only the background thread.
            RealResponse response = AuthApiClient.getInstance().refreshToken(refreshToken);
            if (response.code == 200) {
                try {
                    JSONObject data = AuthApiClient.parseResponseData(response);
                    if (data != null) {
                        if (TokenManager.getInstance() != null) {
                            String newAccessToken = data.optString("access_token");
                            String newRefreshToken = data.optString("refresh_token");
                            TokenManager.getInstance().save(newAccessToken, newRefreshToken);
                            // Unlike the registered refresher, this path also reschedules auto
                            // refresh after saving the new tokens.
                            TokenManager.getInstance().scheduleAutoRefresh();
                        }
                    }
                    // The token is read back from TokenManager, so when data is null the callback
                    // receives the old stored token, and without a TokenManager it receives
                    // "Bearer " followed by nothing.
                    String token = TokenManager.getInstance() != null
                            ? TokenManager.getInstance().getAccessToken()
                            : "";
                    String formattedToken = "Bearer " + token;
                    mainHandler.post(() -> tokenHandler.onSuccess(formattedToken));
                } catch (AuthApiClient.ServerException e) {
                    // An invalid or expired refresh token means the whole
                    // session is reset before the error is reported.
                    if (e.sdkErrorCode == Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_INVALID
                            || e.sdkErrorCode == Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_EXPIRED) {
                        resetLoginStatus();
                    }
                    postError(errorHandler, e.sdkErrorCode, e.getMessage());
                } catch (Exception e) {
                    // Any other exception is reported as ERROR_CODE_SERVER_DATA_PARSE_FAIL.
                    postError(errorHandler, Constants.ERROR_CODE_SERVER_DATA_PARSE_FAIL, e.getMessage());
                }
            } else {
                // On a non-200 response the stored tokens are left as they are and no reset
                // happens; the HTTP code is reported, or SERVER_ERROR when it is 0.
                int errCode = response.httpErrorCode != 0
                        ? response.httpErrorCode
                        : Constants.ERROR_CODE_SERVER_ERROR;
                postError(errorHandler, errCode, response.errorMsg);
            }
        });
    }

    /**
     * Check whether the local access token is valid.
     */
    public static boolean isAccessTokenValid() {
        // False before init, when TokenManager does not exist.
        return TokenManager.getInstance() != null && TokenManager.getInstance().isAccessTokenValid();
    }

    /**
     * Get access token.
     * <p>
     * If the token is invalid or forceRefresh is true, an actual refresh
     * network request will be performed.
     * After successful refresh, the new token is automatically saved and returned.
     *
     * @param forceRefresh Whether to force a refresh request
     * @param tokenHandler Success callback, returns "Bearer xxx" formatted token
     * @param errorHandler Error callback
     */
    public static void getAccessToken(boolean forceRefresh, ITokenHandler tokenHandler, IErrorHandler errorHandler) {
        LogUtil.d("getAccessToken, forceRefresh=" + forceRefresh);
        if (!AuthValidator.checkInit("getAccessToken", errorHandler, mainHandler)) {
            return;
        }
        if (TokenManager.getInstance() == null) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, "tokenManager is null");
            return;
        }

        // Token 有效且不强制刷新，直接返回
        if (!forceRefresh && TokenManager.getInstance().isAccessTokenValid()) {
            // The fast path makes no network call: a valid token with forceRefresh false is
            // returned as "Bearer " plus the stored token. With forceRefresh true, even a valid
            // token goes to refresh.
            String token = "Bearer " + TokenManager.getInstance().getAccessToken();
            mainHandler.post(() -> tokenHandler.onSuccess(token));
            return;
        }

        // 需要刷新
        if (TextUtils.isEmpty(TokenManager.getInstance().getRefreshToken())) {
            postError(errorHandler, Constants.ERROR_CODE_PARAM_INVALID, "no refresh token available");
            return;
        }
        if (!NetworkUtil.isNetworkValid(getContext())) {
            postError(errorHandler, Constants.ERROR_CODE_NETWORK_ERROR, NETWORK_INVALID);
            return;
        }

        // Network and refresh-token preconditions are met here; the actual exchange runs
        // asynchronously.
        refreshToken(tokenHandler, errorHandler);
    }

    /**
     * Simplified version of getAccessToken (without force refresh).
     *
     * @param handler      Success callback
     * @param errorHandler Error callback
     */
    public static void getAccessToken(ITokenHandler handler, IErrorHandler errorHandler) {
        // Equivalent to passing forceRefresh as false.
        getAccessToken(false, handler, errorHandler);
    }

    /**
     * Checks local state only: a saved profile counts as logged in, whether or not its token is
     * valid.
     */
    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * False when logged out, since the user is checked before its provider id.
     */
    public static boolean isGuestLogin() {
        return currentUser != null
                && AuthPlatform.GUEST.getProviderId().equals(currentUser.getProviderId());
    }

    /**
     * @return The provider id of the current user.
     */
    public static String getCurrentProviderId() {
        // Null when no user is signed in.
        return currentUser != null ? currentUser.getProviderId() : null;
    }

    /**
     * @return true if the current user has linked providers besides the login one.
     */
    public static boolean hasLinkedProviders() {
        // Counts the user's provider list. For a guest, one entry is enough: one gives true. For
        // other users, two or more are needed: one gives false, two give true.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getProviderId()))
            return false;
        // guest user is linked
        if (AuthPlatform.GUEST.getProviderId().equals(currentUser.getProviderId())) {
            return getLinkedProvidersNum() > 0;
        }
        // more than one account is linked
        if (getLinkedProvidersNum() > 1) {
            return true;
        }
        return false;
    }

    /**
     * @return Whether the LxAuth SDK has been initialized.
     */
    static boolean isInit() {
        // Package-private read of the volatile flag.
        return hasInit;
    }

    // ==================== Private methods ====================

    private static void clearCurrentUser() {
        // Nulls the user, overwrites the saved profile, clears the tokens and pushes "unset" to
        // analytics. It neither signs out of providers nor touches the busy flag.
        currentUser = null;
        PreferencesUtil.putString(KEY_USER_INFO, "");
        if (TokenManager.getInstance() != null) {
            TokenManager.getInstance().clear();
        }
        syncAccountId();
    }

    /**
     * Used when the refresh token is rejected. It also releases the busy flag and drops the active
     * provider, so activity results are ignored until the next login or link.
     */
    private static void resetLoginStatus() {
        clearCurrentUser();
        finishOperation();
        authProvider = null;
    }

    /**
     * Called on every completion path of a busy operation. It releases the flag and asks the
     * current static provider to drop its callbacks.
     */
    private static void finishOperation() {
        isOperating = false;
        if (authProvider != null) {
            authProvider.clearCallbacks();
        }
    }

    /**
     * Starts automatic token refresh. Called after login success and on init
     * when a saved user exists.
     */
    static void startAutoRefreshIfNeeded() {
        // Does nothing before init or without a TokenManager.
        if (TokenManager.getInstance() == null || authInitConfig == null) {
            return;
        }
        Application application = (Application) authInitConfig.getContext().getApplicationContext();
        // TokenManager decides when to refresh. Each time it does, this callback queues the
        // registered refresher on the executor and reports true only when a non-null token came
        // back.
        TokenManager.getInstance().startAutoRefresh(application,
                callback -> getSingleThreadExecutor().execute(() -> {
                    AuthApiClient.TokenRefresher refresher = AuthApiClient.getInstance().getTokenRefresher();
                    // A missing refresher counts as a failed refresh.
                    boolean refreshed = refresher != null && refresher.refreshTokenSync() != null;
                    callback.onResult(refreshed);
                }));
    }

    /**
     * Sync the current account_id to analytics after auth state changes.
     * Reads currentUser and pushes it to AnalyzeManager.
     */
    static void syncAccountId() {
        // Catches Throwable so an analytics failure can never break an auth flow; only the
        // exception's class name is logged.
        try {
            String accountId = null;
            UserProfile user = currentUser;
            // An empty id is treated like having no user, so analytics receives "unset".
            if (user != null && !TextUtils.isEmpty(user.getId())) {
                accountId = user.getId();
            }
            AnalyzeManager.setUserProperty("learnings_account_id",
                    accountId != null ? accountId : "unset");
        } catch (Throwable e) {
            LogUtil.d("syncAccountId: " + e.getClass().getSimpleName());
        }
    }

    private static ServerLoginExecutor.UserProfileHolder createUserProfileHolder() {
        // Gives the server-login step narrow write access: it can set the user or run a local
        // logout, and nothing else.
        return new ServerLoginExecutor.UserProfileHolder() {
            @Override
            public void setCurrentUser(UserProfile user) {
                // Sets the field only; this method does not persist the profile.
                currentUser = user;
            }

            @Override
            public void localLogout() {
                LxAuth.localLogout(() -> LogUtil.d("logout when login error"), false);
            }
        };
    }

    private static void updateCurrentUser() {
        if (currentUser == null) {
            return;
        }
        // Both values are captured before the swap, because the Firebase profile's own provider id
        // and id are overwritten with them.
        String providerId = currentUser.getProviderId();
        String id = currentUser.getId();
        UserProfile updated = com.drarania.auth.auth.FirebaseAuthLogin.getUserProfileFromFirebase(providerId);
        // A null Firebase profile leaves the existing user and its stored JSON unchanged.
        if (updated != null) {
            currentUser = updated;
            // Keep the previous provider id and user id
            currentUser.setProviderId(providerId);
            currentUser.setId(id);
            PreferencesUtil.putString(KEY_USER_INFO, currentUser.toJson());
            LogUtil.d("updateCurrentUser:" + currentUser.toJson());
        } else {
            LogUtil.w("updateCurrentUser: getUserProfileFromFirebase returned null, keep existing user");
        }
    }

    /**
     * @return The Facebook permission list.
     */
    public static List<String> getFacebookPermission() {
        // Null before init, otherwise the list from the init config.
        return authInitConfig != null ? authInitConfig.getFacebookPermission() : null;
    }

    private static void postError(IErrorHandler errorHandler, int code, String msg) {
        postError(errorHandler, new AuthError(code, msg));
    }

    private static void postError(IErrorHandler errorHandler, AuthError error) {
        // Always posts to the main looper, even when called from the executor thread, so error
        // callbacks run on the main thread.
        mainHandler.post(() -> errorHandler.onFailed(error));
    }

    /**
     * Handle login error scenario. Complete operation cleanup, error callback,
     * and send failure event. Optionally execute local logout.
     *
     * @param providerId        Provider id for failure event
     * @param loginDurationTimer Timer for failure event
     * @param errorHandler      Error callback
     * @param error             Auth error
     * @param shouldLocalLogout If true, performs local logout (call localLogout())
     */
    private static void onLoginError(
            String providerId,
            LoginDurationTimer loginDurationTimer,
            IErrorHandler errorHandler,
            AuthError error,
            boolean shouldLocalLogout) {
        // The order is: release the busy flag, post the error, send the failure event, then
        // optionally log out. Every caller in this class passes false for the logout.
        finishOperation();
        postError(errorHandler, error);
        EventSender.sendLogInFailedEvent(providerId, error.getErrorCode(),
                error.getErrorMsg(), loginDurationTimer);
        if (shouldLocalLogout) {
            localLogout(() -> LogUtil.d("logout when login error"), false);
        }
    }

    private static java.util.concurrent.ExecutorService getSingleThreadExecutor() {
        // Double-checked locking: the unsynchronized volatile read skips the lock once the
        // executor exists, and the inner check stops two threads from both creating one. This
        // class never shuts it down.
        if (singleThreadExecutor == null) {
            synchronized (LxAuth.class) {
                if (singleThreadExecutor == null) {
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singleThreadExecutor;
    }

    /**
     * Null-safe: no user or a null list both count as zero.
     */
    private static int getLinkedProvidersNum() {
        if (currentUser == null)
            return 0;
        List<ProviderInfo> linkedProviders = currentUser.getProviders();
        if (linkedProviders == null)
            return 0;
        return linkedProviders.size();
    }

}
