/*
 * Finishes a sign-in after Firebase has authenticated the user: on a background executor it builds
 * a profile from the current Firebase user, stores it in the caller's holder, exchanges a Firebase
 * ID token with the SDK's server, saves the returned tokens and profile, and syncs the account id.
 * Success and failure callbacks are both posted through the main-thread Handler. Each failure it
 * detects goes through onLoginError, which posts the error, optionally reports an event and clears
 * local state via the holder. The LoginDurationTimer is shared with the caller, and this code sets
 * only its server stamp.
 */
package com.drarania.auth;

import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.drarania.auth.auth.FirebaseAuthLogin;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.network.AuthApiClient;
import com.drarania.auth.network.RealResponse;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LoginResult;
import com.drarania.auth.result.UserProfile;
import com.drarania.auth.utils.LogUtil;
import com.drarania.auth.utils.PreferencesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 服务端登录逻辑执行器
 * <p>
 * 服务端登录流程：
 * <ol>
 *   <li>从 FirebaseUser 构造 UserProfile</li>
 *   <li>将 UserProfile 存入 Holder</li>
 *   <li>获取 Firebase ID Token</li>
 *   <li>调用服务端登录接口</li>
 *   <li>解析响应并更新 UserProfile</li>
 *   <li>保存 Token</li>
 *   <li>同步 Account ID</li>
 *   <li>回调成功/失败</li>
 *   <li>发送成功/失败事件</li>
 * </ol>
 * </p>
 */
class ServerLoginExecutor {

    /**
     * 登录成功回调接口
     */
    interface OnLoginSuccess {
        /**
         * Invoked on the main handler's thread with the result built from the server response.
         */
        void onSuccess(LoginResult result);
    }

    /**
     * 用户资料持有者接口，用于 Executor 管理用户状态
     */
    interface UserProfileHolder {
        /**
         * Called on the worker thread before the server replies, so the holder briefly holds a
         * profile that a later failure will clear.
         */
        void setCurrentUser(UserProfile user);

        /**
         * Called on the worker thread after every detected failure, including when no profile was
         * ever set.
         */
        void localLogout();
    }

    /**
     * 执行服务端登录流程，并上报事件
     *
     * @param isNewUser      为 true 时登录结果的新用户标志恒为 true，否则由 isNewUserOnServer 决定
     */
    static void execute(String providerId,
                        boolean isNewUser,
                        LoginDurationTimer loginDurationTimer,
                        OnLoginSuccess onSuccess,
                        IErrorHandler onFailed,
                        Handler mainHandler,
                        ExecutorService executeService,
                        UserProfileHolder userHolder) {
        // Reporting defaults to on; callers that send their own event, such as a link-or-login
        // flow, use the overload with report false.
        execute(providerId, isNewUser, loginDurationTimer, onSuccess, onFailed, mainHandler, executeService, userHolder, true);
    }

    /**
     * 执行服务端登录流程
     *
     * @param isNewUser      为 true 时登录结果的新用户标志恒为 true，否则由 isNewUserOnServer 决定
     * @param report         true 上报事件，否则不上报
     */
    static void execute(String providerId,
                        boolean isNewUser,
                        LoginDurationTimer loginDurationTimer,
                        OnLoginSuccess onSuccess,
                        IErrorHandler onFailed,
                        Handler mainHandler,
                        ExecutorService executeService,
                        UserProfileHolder userHolder,
                        boolean report) {
        // The method returns at once; all steps, including the blocking token wait and network
        // call, run on this executor.
        executeService.execute(() -> {
            // 1. 从 FirebaseUser 构造 UserProfile
            UserProfile userProfile = FirebaseAuthLogin.getUserProfileFromFirebase(providerId);
            // Happens when there is no current Firebase user, so onLoginError runs without a prior
            // setCurrentUser.
            if (userProfile == null) {
                onLoginError(providerId, loginDurationTimer, onFailed, mainHandler, Constants.ERROR_CODE_FIREBASE_ERROR, "firebase user is null", true, userHolder, report);
                return;
            }
            // The caller's provider id overrides whatever the Firebase-derived profile held.
            userProfile.setProviderId(providerId);

            // 2. 存入 Holder
            userHolder.setCurrentUser(userProfile);
            // Taken from the Firebase profile before the server response can change the email.
            boolean hasEmail = !TextUtils.isEmpty(userProfile.getEmail());

            // 3. 获取 Firebase ID Token
            String firebaseIdToken = getFirebaseIdToken();

            // 4. 调用服务端登录接口
            RealResponse response = AuthApiClient.getInstance().login(firebaseIdToken);
            // Stamped once the server replies, before branching, so failure events also get a
            // server duration.
            loginDurationTimer.setServerLoginTime(System.currentTimeMillis());
            // Only HTTP 200 counts as success; any other code, including other 2xx, takes the
            // error branch.
            if (response.code == 200) {
                try {
                    // May throw AuthApiClient.ServerException, whose sdkErrorCode is forwarded
                    // unchanged by the catch below.
                    JSONObject data = AuthApiClient.parseResponseData(response);
                    if (data != null) {
                        // 5. 更新 UserProfile
                        boolean isNewUserOnServer = userProfile.updateFromLoginResponse(data);

                        // 6. 保存 Token
                        TokenManager tm = TokenManager.getInstance();
                        // Missing token fields are saved as empty strings, since optString returns
                        // "" for absent keys.
                        if (tm != null && data != null) {
                            tm.save(data.optString("access_token"), data.optString("refresh_token"));
                        }

                        // 7. 构造结果 & 持久化
                        LoginResult loginResult = new LoginResult(isNewUser || isNewUserOnServer, userProfile);
                        // Persisted after updateFromLoginResponse, so the stored JSON includes
                        // server-supplied fields.
                        PreferencesUtil.putString("user_info", userProfile.toJson());

                        // 8. 同步 accountId，并回调成功
                        LxAuth.syncAccountId();

                        // The success callback is queued before the event is sent, so the caller
                        // is not delayed by analytics.
                        mainHandler.post(() -> onSuccess.onSuccess(loginResult));

                        // 9. 发送成功事件
                        if (report) {
                            EventSender.sendLoginSuccessEvent(providerId, hasEmail, loginDurationTimer);
                        }
                    } else {
                        onLoginError(providerId, loginDurationTimer, onFailed, mainHandler, Constants.ERROR_CODE_SERVER_EMPTY_DATA, "empty data", true, userHolder, report);
                    }
                } catch (AuthApiClient.ServerException e) {
                    // The server's own code and message reach the caller instead of a generic
                    // code.
                    onLoginError(providerId, loginDurationTimer, onFailed, mainHandler, e.sdkErrorCode, e.getMessage(), true, userHolder, report);
                } catch (Exception e) {
                    // Any other exception while reading the data, including from
                    // updateFromLoginResponse or the token save, becomes a parse failure.
                    LogUtil.e("ServerLogin data parse error: " + e.getMessage());
                    onLoginError(providerId, loginDurationTimer, onFailed, mainHandler, Constants.ERROR_CODE_SERVER_DATA_PARSE_FAIL, "data parse fail", true, userHolder, report);
                }
            } else {
                // A non-200 reply with httpErrorCode 401 reports 401; with httpErrorCode 0 it
                // reports 4000.
                int errorCode = response.httpErrorCode != 0 ? response.httpErrorCode : Constants.ERROR_CODE_SERVER_ERROR;
                onLoginError(providerId, loginDurationTimer, onFailed, mainHandler, errorCode, response.errorMsg, true, userHolder, report);
            }
        });
    }

    /**
     * 统一错误处理：回调失败 + 发送失败事件 + 可选注销
     */
    private static void onLoginError(String providerId, LoginDurationTimer loginDurationTimer, IErrorHandler onFailed, Handler mainHandler,
                                     int errorCode, String errorMsg,
                                     boolean needLogout,
                                     UserProfileHolder userHolder,
                                     boolean report) {
        // The error is only queued on the main thread, so localLogout below may finish before the
        // caller's onFailed runs.
        AuthError error = new AuthError(errorCode, errorMsg);
        mainHandler.post(() -> onFailed.onFailed(error));

        if (report) {
            EventSender.sendLogInFailedEvent(providerId, errorCode, errorMsg, loginDurationTimer);
        }

        // Every caller in this class passes true, so each detected failure clears the holder's
        // state.
        if (needLogout) {
            userHolder.localLogout();
        }
    }

    /**
     * 同步获取 Firebase ID Token（阻塞，最多等待 15 秒）
     */
    private static String getFirebaseIdToken() {
        // Without a current user the empty token is still sent to the server, which is then
        // expected to reject it.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return "";
        }
        try {
            // forceRefresh false lets Firebase return a cached token while it is still valid;
            // Tasks.await blocks this worker thread and throws if called on the main thread. A
            // timeout, interruption or failed task all land in the catch and yield an empty token.
            GetTokenResult tokenResult = Tasks.await(firebaseUser.getIdToken(false), 15, TimeUnit.SECONDS);
            return tokenResult.getToken() != null ? tokenResult.getToken() : "";
        } catch (Exception e) {
            LogUtil.w("getIdToken await failed: " + e.getMessage());
            return "";
        }
    }
}
