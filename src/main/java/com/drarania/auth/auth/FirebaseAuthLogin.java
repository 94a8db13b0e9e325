/*
 * Wraps the FirebaseAuth singleton's asynchronous operations and turns each Task outcome into a
 * success callback or an AuthError carrying a code from Constants. Sign-in, link, link-or-login,
 * unlink, delete and reload each start a Task. Each completion listener checks success first, then
 * cancellation where it has that branch, and then rethrows the Task's exception so that ordered
 * catch blocks can sort it by type. FirebaseAuthException codes are mapped in one shared switch.
 * The login paths stamp the LoginDurationTimer and pass it on to IInnerLoginResult, and
 * linkOrLogin can fall back into that login path. Every member is static and holds no state of its
 * own, so results depend only on FirebaseAuth's current user and the Task outcomes.
 */
package com.drarania.auth.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.drarania.auth.Constants;
import com.drarania.auth.LoginDurationTimer;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.listener.IInnerLoginResult;
import com.drarania.auth.listener.ISuccessHandler;
import com.drarania.auth.platform.AuthPlatform;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.ProviderInfo;
import com.drarania.auth.result.UserProfile;
import com.drarania.auth.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Firebase 认证登录管理器（Firebase SDK 交互）。
 * <p>
 * <b>职责：</b>
 * <ul>
 *   <li>Firebase 凭证登录（credential / custom token）</li>
 *   <li>Firebase 账号链接 / 取消链接</li>
 *   <li>Firebase 账号注销、删除用户、刷新用户信息</li>
 *   <li>构建 UserProfile（纯 Firebase User → UserProfile）</li>
 * </ul>
 * <p>
 * <b>错误处理：</b>所有 Firebase 异常通过 {@link IErrorHandler}/{@link IInnerLoginResult} 传递。
 * <p>
 * 异常分类映射：
 * <ul>
 *   <li>AuthError 2002 — 用户取消登录</li>
 *   <li>AuthError 3000 — Firebase 服务异常（默认兜底）</li>
 *   <li>AuthError 3001 — 当前 Firebase 用户为空</li>
 *   <li>AuthError 3002 — Token 过期或无效 / 凭证无效 / 需要重新登录</li>
 *   <li>AuthError 3003 — 账号不存在 / 被冻结</li>
 *   <li>AuthError 3004 — 该 provider 已链接到当前用户</li>
 *   <li>AuthError 3005 — 凭证已被其他账号使用</li>
 *   <li>AuthError 3007 — 账号已使用其他凭证存在 / provider 已链接（登录时）</li>
 * </ul>
 */

public class FirebaseAuthLogin {

    // ─── 内部错误信息 ───

    private static final String FIREBASE_CANCELED = "user canceled login in firebase";
    /**
     * Link and linkOrLogin compare this text with equals against a FirebaseException message, so
     * it must match the message exactly, character for character, or those branches never fire.
     */
    private static final String ALREADY_LINKED = "User has already been linked to the given provider.";
    /**
     * This message goes with ERROR_CODE_USER_NOT_LOGIN whenever getCurrentUser() is null before a
     * Task would start, and errorHandler is then called synchronously on the caller's thread.
     */
    private static final String USER_IS_NULL = "Firebase user is null";

    // ─── 登录 ───

    /**
     * 使用 Firebase AuthCredential 登录。
     *
     * @param credential Firebase AuthCredential
     * @param result     登录结果回调
     */
    public static void login(AuthCredential credential, IInnerLoginResult result, LoginDurationTimer timer) {
        // The credential and custom-token overloads differ only in the FirebaseAuth call they
        // make, so both share one result mapping.
        LogUtil.d("Firebase login with credential");
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    // The timer is stamped at completion, before the outcome is checked, so
                    // success, cancellation and every failure all carry the same end time for the
                    // Firebase step.
                    timer.setFirebaseLoginTime(System.currentTimeMillis());
                    handleLoginTaskResult(task, result, timer);
                });
    }

    /**
     * 使用 Firebase Custom Token 登录。
     *
     * @param customToken Firebase Custom Token
     * @param result      登录结果回调
     */
    public static void login(String customToken, IInnerLoginResult result, LoginDurationTimer timer) {
        // The custom-token path logs nothing itself, but its outcome is mapped exactly like the
        // credential path.
        FirebaseAuth.getInstance().signInWithCustomToken(customToken)
                .addOnCompleteListener(task -> {
                    timer.setFirebaseLoginTime(System.currentTimeMillis());
                    handleLoginTaskResult(task, result, timer);
                });
    }

    // ─── 统一登录结果处理 ───

    /**
     * 统一处理 Firebase signInWithCredential / signInWithCustomToken 的结果。
     */
    private static void handleLoginTaskResult(Task<AuthResult> task,
                                               IInnerLoginResult result,
                                               LoginDurationTimer timer) {
        // The order of checks matters: success, then cancellation, then the exception. On a
        // successful Task, getResult() is read without risk of a failure exception.
        if (task.isSuccessful()) {
            try {
                // A missing AdditionalUserInfo is reported as not a new user instead of failing
                // the login.
                AdditionalUserInfo additionalUserInfo = task.getResult().getAdditionalUserInfo();
                result.onSuccess(additionalUserInfo != null && additionalUserInfo.isNewUser(), timer);
            } catch (Throwable e) {
                LogUtil.e("Firebase login success handler error: " + e.getMessage());
                result.onFailed(new AuthError(Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage()), timer);
            }
            return;
        }

        // 回调失败
        if (task.isCanceled()) {
            // A canceled sign-in is reported as a user cancellation and never reaches the
            // exception mapping.
            result.onFailed(new AuthError(Constants.ERROR_CODE_USER_CANCELED, FIREBASE_CANCELED), timer);
            return;
        }

        // The exception is rethrown to dispatch by type. If a failed Task carries no exception,
        // requireNonNull throws NullPointerException, which lands in the final Throwable catch as
        // ERROR_CODE_FIREBASE_ERROR. The two collision and credential subclasses must stay above
        // the FirebaseAuthException catch.
        try {
            throw Objects.requireNonNull(task.getException());
        } catch (FirebaseAuthInvalidCredentialsException e) {
            // credential 无效
            result.onFailed(new AuthError(Constants.ERROR_CODE_USER_TOKEN_EXPIRED, e.getErrorCode()), timer);
        } catch (FirebaseAuthUserCollisionException e) {
            // 用户已存在但使用了其他凭证 — ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL
            if ("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(e.getErrorCode())) {
                // 按 email 查询已有的登录方式并回调失败
                handleAccountExistsWhenSignIn(e, result, timer);
            } else {
                // 其他 COLLISION
                handleFirebaseAuthException(e, error -> result.onFailed(error, timer));
            }
        } catch (FirebaseAuthException e) {
            // The lambda adapts result plus timer to the IErrorHandler shape, so login failures
            // share the same code mapping as link, unlink and delete.
            handleFirebaseAuthException(e, error -> result.onFailed(error, timer));
        } catch (Throwable e) {
            // A non-auth exception is checked by substring. For example, a message containing
            // PROVIDER_ALREADY_LINKED becomes ERROR_CODE_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL.
            // A null message or any other text becomes ERROR_CODE_FIREBASE_ERROR.
            String message = e.getMessage();
            LogUtil.e("Firebase login error: " + message);
            if (message != null && message.contains("PROVIDER_ALREADY_LINKED")) {
                // signInWithCredential 返回 PROVIDER_ALREADY_LINKED
                result.onFailed(new AuthError(Constants.ERROR_CODE_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL, message), timer);
            } else {
                result.onFailed(new AuthError(Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage()), timer);
            }
        }
    }

    // ─── 链接账号 ───

    /**
     * 链接第三方账号到当前 Firebase 用户。
     *
     * @param authCredential Firebase AuthCredential
     * @param successHandler 成功回调
     * @param errorHandler   失败回调
     */
    public static void link(AuthCredential authCredential,
                            ISuccessHandler successHandler,
                            IErrorHandler errorHandler) {
        // Link needs a signed-in Firebase user, because linking attaches the credential to that
        // user rather than signing in.
        LogUtil.d("FirebaseAuthLogin link");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            onFailed(errorHandler, Constants.ERROR_CODE_USER_NOT_LOGIN, USER_IS_NULL);
            return;
        }
        firebaseUser.linkWithCredential(authCredential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        successHandler.onSuccess();
                    } else if (task.isCanceled()) {
                        onFailed(errorHandler, Constants.ERROR_CODE_USER_CANCELED, FIREBASE_CANCELED);
                    } else {
                        // The message is captured before the rethrow so the generic fallback at
                        // the end can still report it. It stays empty when the Task has no
                        // exception, because requireNonNull throws before the assignment.
                        String message = "";
                        try {
                            Exception e = Objects.requireNonNull(task.getException());
                            message = e.getMessage();
                            throw e;
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            // An invalid credential is reported with the token-expired code, and
                            // its Firebase error code is used as the message.
                            onFailed(errorHandler, Constants.ERROR_CODE_USER_TOKEN_EXPIRED, e.getErrorCode());
                            return;
                        } catch (FirebaseAuthException e) {
                            handleFirebaseAuthException(e, errorHandler);
                            return;
                        } catch (FirebaseException e) {
                            // Only an exact ALREADY_LINKED message gets
                            // ERROR_CODE_PROVIDER_ALREADY_LINKED. Any other FirebaseException
                            // falls through, without returning, to the generic failure below.
                            if (ALREADY_LINKED.equals(e.getMessage())) {
                                // link 到一个已在当前用户下链接的 provider
                                onFailed(errorHandler, Constants.ERROR_CODE_PROVIDER_ALREADY_LINKED, message);
                                return;
                            }
                        } catch (Exception e) {
                            // A plain exception, including the NullPointerException for a missing
                            // exception, is only logged here and then reported by the shared
                            // fallback line.
                            LogUtil.e("Firebase auth exception handling error: " + e.getMessage());
                        }
                        // The returns in the catch blocks above keep errorHandler from being
                        // called twice. Only paths that matched nothing specific reach this line.
                        onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, message);
                    }
                });
    }

    /**
     * 链接或登录：尝试链接到当前用户，如果凭证已被使用或 provider 已链接则切换为登录。
     * <ul>
     *   <li>链接成功 → 调用 {@code successHandler}</li>
     *   <li>凭证已被使用 → 切换为 {@code login} 流程</li>
     *   <li>Provider 已链接 → 切换为 {@code login} 流程</li>
     *   <li>其他错误 → 失败回调</li>
     * </ul>
     *
     * @param credential       Firebase AuthCredential
     * @param successHandler   链接成功回调
     * @param result           登录结果回调（切换为登录时使用）
     * @param errorHandler     失败回调
     */
    public static void linkOrLogin(AuthCredential credential,
                                   ISuccessHandler successHandler,
                                   IInnerLoginResult result,
                                   IErrorHandler errorHandler,
                                   LoginDurationTimer timer) {
        // The listener reports through successHandler or errorHandler, or it hands off to login,
        // in which case the outcome arrives through result instead.
        LogUtil.d("FirebaseAuthLogin linkOrLogin");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            onFailed(errorHandler, Constants.ERROR_CODE_USER_NOT_LOGIN, USER_IS_NULL);
            return;
        }
        firebaseUser.linkWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // 链接成功
                        successHandler.onSuccess();
                    } else if (task.isCanceled()) {
                        onFailed(errorHandler, Constants.ERROR_CODE_USER_CANCELED, FIREBASE_CANCELED);
                    } else {
                        // As in link, the rethrow sorts the exception by type. Here, though, every
                        // branch reports directly and none falls through to a shared fallback.
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            onFailed(errorHandler, Constants.ERROR_CODE_USER_TOKEN_EXPIRED, e.getErrorCode());
                        } catch (FirebaseAuthException e) {
                            // When the credential or its email already belongs to another account,
                            // linking cannot succeed. The same credential is then used to sign in,
                            // so the current Firebase user becomes that other account if the
                            // sign-in works. Every other auth code goes through the shared
                            // mapping.
                            if ("ERROR_CREDENTIAL_ALREADY_IN_USE".equals(e.getErrorCode()) ||
                                    "ERROR_EMAIL_ALREADY_IN_USE".equals(e.getErrorCode())) {
                                // 凭证在另一个账号下已存在，切换为登录
                                LogUtil.d("Credential already in use, switching to login");
                                // This re-enters login, which stamps the timer again when sign-in
                                // completes and overwrites the time recorded for this attempt.
                                login(credential, result, timer);
                            } else {
                                handleFirebaseAuthException(e, errorHandler);
                            }
                        } catch (FirebaseException e) {
                            // 用户已链接此 provider，切换为登录
                            if (ALREADY_LINKED.equals(e.getMessage())) {
                                // If the provider is already linked to this user, signing in with
                                // the credential is used instead, and its outcome goes to result.
                                login(credential, result, timer);
                            } else {
                                // Unlike in link, an unmatched FirebaseException is reported here
                                // with its own message rather than an empty one.
                                onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage());
                            }
                        } catch (Exception e) {
                            onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消链接第三方账号。
     *
     * @param providerId     要取消链接的 Provider ID
     * @param successHandler 成功回调
     * @param errorHandler   失败回调
     */
    public static void unLink(String providerId,
                              ISuccessHandler successHandler,
                              IErrorHandler errorHandler) {
        // Unlink has no separate cancellation branch. A failed or canceled Task without an
        // exception makes requireNonNull throw, and that is reported as ERROR_CODE_FIREBASE_ERROR.
        LogUtil.i("FirebaseAuthLogin unLink");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            onFailed(errorHandler, Constants.ERROR_CODE_USER_NOT_LOGIN, USER_IS_NULL);
            return;
        }
        firebaseUser.unlink(providerId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successHandler.onSuccess();
            } else {
                try {
                    throw Objects.requireNonNull(task.getException());
                } catch (FirebaseAuthException e) {
                    handleFirebaseAuthException(e, errorHandler);
                } catch (Exception e) {
                    LogUtil.e("Firebase link error: " + e.getMessage());
                    onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage());
                }
            }
        });
    }

    // ─── 注销 / 删除 ───

    /**
     * 登出 Firebase。
     */
    public static void logout() {
        LogUtil.i("FirebaseAuthLogin logout");
        // Sign-out completes without a callback. Afterwards getCurrentUser() returns null, so
        // link, unLink, deleteUser and reload fail with the user-not-login code until the next
        // login.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * 删除 Firebase 用户账号。
     *
     * @param successHandler 成功回调
     * @param errorHandler   失败回调
     */
    public static void deleteUser(ISuccessHandler successHandler,
                                  IErrorHandler errorHandler) {
        LogUtil.i("FirebaseAuthLogin deleteUser");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            onFailed(errorHandler, Constants.ERROR_CODE_USER_NOT_LOGIN, USER_IS_NULL);
            return;
        }
        // The catch order runs from most to least specific: the two FirebaseAuthException
        // subclasses come first, then the base class, then any other exception.
        firebaseUser.delete().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successHandler.onSuccess();
            } else {
                try {
                    // A recent-login requirement is reported with the token-expired code, so the
                    // caller can sign in again and then retry the delete.
                    throw Objects.requireNonNull(task.getException());
                } catch (FirebaseAuthRecentLoginRequiredException e) {
                    // 需要重新登录
                    onFailed(errorHandler, Constants.ERROR_CODE_USER_TOKEN_EXPIRED, e.getErrorCode());
                } catch (FirebaseAuthInvalidUserException e) {
                    // 用户已不存在视为删除成功
                    if ("ERROR_USER_NOT_FOUND".equals(e.getErrorCode())) {
                        // Only ERROR_USER_NOT_FOUND counts as success, so repeating a delete on an
                        // account that is already gone succeeds. Other invalid-user codes, such as
                        // ERROR_USER_DISABLED, go to the shared mapping and get
                        // ERROR_CODE_INVALID_USER.
                        successHandler.onSuccess();
                    } else {
                        handleFirebaseAuthException(e, errorHandler);
                    }
                } catch (FirebaseAuthException e) {
                    handleFirebaseAuthException(e, errorHandler);
                } catch (Exception e) {
                    LogUtil.e("Firebase deleteUser error: " + e.getMessage());
                    onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, e.getMessage());
                }
            }
        });
    }

    // ─── 刷新 ───

    /**
     * 刷新 Firebase 用户信息（reload）。
     *
     * @param successHandler 成功回调
     * @param errorHandler   失败回调
     */
    public static void reload(ISuccessHandler successHandler,
                              IErrorHandler errorHandler) {
        LogUtil.i("FirebaseAuthLogin reload");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            onFailed(errorHandler, Constants.ERROR_CODE_USER_NOT_LOGIN, USER_IS_NULL);
            return;
        }
        // Reload follows the same capture-then-rethrow pattern as link. The saved message is used
        // only for non-auth failures, while auth failures report their error code instead.
        firebaseUser.reload().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successHandler.onSuccess();
            } else {
                String msg = "";
                try {
                    Exception e = Objects.requireNonNull(task.getException());
                    msg = e.getMessage();
                    throw e;
                } catch (FirebaseAuthException e) {
                    handleFirebaseAuthException(e, errorHandler);
                } catch (Exception e) {
                    LogUtil.e("Firebase reload error: " + e.getMessage());
                    onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, msg);
                }
            }
        });
    }

    // ─── 构建 UserProfile ───

    /**
     * 从 Firebase User 构建纯 Firebase 的 UserProfile。
     * 包含 Firebase Provider 数据 + 本次登录 Provider 的合并。
     *
     * @param successProvider 本次登录的 Provider ID
     * @return 纯 Firebase 的 UserProfile，如果当前无 Firebase 用户则返回 null
     */
    public static UserProfile getUserProfileFromFirebase(String successProvider) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            LogUtil.w("get UserProfile, firebaseUser is null");
            return null;
        }

        // The photo Uri goes through Objects.toString with a null default, so a missing photo
        // gives null rather than the text "null".
        UserProfile userProfile = new UserProfile(
                firebaseUser.getDisplayName(),
                firebaseUser.getUid(),
                Objects.toString(firebaseUser.getPhotoUrl(), null),
                firebaseUser.getEmail()
        );

        List<ProviderInfo> providers = new ArrayList<>();
        // Only provider entries that obtainProviderInfo recognises are kept. Entries with any
        // other provider id are dropped, so the list can be empty.
        for (UserInfo profile : firebaseUser.getProviderData()) {
            ProviderInfo providerInfo = obtainProviderInfo(profile);
            if (providerInfo != null) {
                providers.add(providerInfo);
            }
        }
        // The current login's provider is appended after mapping, so the duplicate check compares
        // SDK provider ids with SDK provider ids.
        addCustomProviderInfo(providers, firebaseUser, successProvider);
        userProfile.setProviders(providers);

        return userProfile;
    }

    /**
     * 将本次登录的 Provider 信息追加到 Providers 列表中（如果尚未存在，游客除外）。
     */
    private static void addCustomProviderInfo(List<ProviderInfo> providers,
                                              FirebaseUser firebaseUser,
                                              String successProvider) {
        if (providers == null) return;
        // Guest logins never get an extra provider entry, so a guest profile lists only the mapped
        // provider data.
        if (AuthPlatform.GUEST.getProviderId().equals(successProvider)) return;
        boolean isExist = false;
        // For example, if the list holds only the Google id and successProvider is the Facebook
        // id, no match is found and one Facebook entry is appended. If the Google id logs in
        // again, nothing is added.
        for (ProviderInfo p : providers) {
            if (TextUtils.equals(p.getProviderId(), successProvider)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // The appended entry is filled from the top-level Firebase user, including the
            // Firebase uid. Mapped entries instead use each provider's own uid.
            providers.add(new ProviderInfo(successProvider, firebaseUser.getDisplayName(),
                    firebaseUser.getEmail(), Objects.toString(firebaseUser.getPhotoUrl(), null),
                    firebaseUser.getUid()));
        }
    }

    /**
     * 将 Firebase 的 ProviderData 映射为 SDK 的 ProviderInfo。
     *
     * @param profile Firebase 的 ProviderData
     * @return ProviderInfo，不支持的 Provider 返回 null
     */
    private static ProviderInfo obtainProviderInfo(UserInfo profile) {
        if (profile == null) return null;
        String providerId;
        // Firebase provider ids are turned into the AuthPlatform ids the SDK exposes. Returning
        // null on the default case is how unsupported providers get filtered out by the caller.
        switch (profile.getProviderId()) {
            case "google.com":
                providerId = AuthPlatform.GOOGLE.getProviderId();
                break;
            case "facebook.com":
                providerId = AuthPlatform.FACEBOOK.getProviderId();
                break;
            case "playgames.google.com":
                providerId = AuthPlatform.PLAY_GAMES.getProviderId();
                break;
            default:
                return null;

        }
        return new ProviderInfo(providerId,
                profile.getDisplayName(),
                profile.getEmail(),
                Objects.toString(profile.getPhotoUrl(), null),
                profile.getUid());
    }

    // ─── 内部工具 ───

    private static void onFailed(IErrorHandler errorHandler, int code, String msg) {
        // Every failure from the link, unlink, delete and reload paths goes through this single
        // call.
        errorHandler.onFailed(new AuthError(code, msg));
    }

    /**
     * 根据 FirebaseAuthException 的 errorCode 映射到具体错误码。
     */
    private static void handleFirebaseAuthException(FirebaseAuthException e,
                                                    IErrorHandler errorHandler) {
        // The Firebase error code is passed on as the AuthError message, so callers can still tell
        // apart codes that share one mapped AuthError code.
        String errorCode = e.getErrorCode();
        switch (errorCode) {
            // Firebase token 过期或无效
            case "ERROR_USER_TOKEN_EXPIRED":
            case "ERROR_INVALID_USER_TOKEN":
                onFailed(errorHandler, Constants.ERROR_CODE_USER_TOKEN_EXPIRED, errorCode);
                break;
            // Firebase 账号不存在或被冻结
            case "ERROR_USER_DISABLED":
            case "ERROR_USER_NOT_FOUND":
                onFailed(errorHandler, Constants.ERROR_CODE_INVALID_USER, errorCode);
                break;
            // 凭证已被其他账号使用
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                // In linkOrLogin, ERROR_CREDENTIAL_ALREADY_IN_USE is caught earlier and turned
                // into a login, so this case is reached from link, unLink, deleteUser, reload and
                // the login paths.
                onFailed(errorHandler, Constants.ERROR_CODE_CREDENTIAL_ALREADY_IN_USE, errorCode);
                break;
            default:
                // Any unlisted code, including collision codes other than an existing account, is
                // reported as a general Firebase error.
                onFailed(errorHandler, Constants.ERROR_CODE_FIREBASE_ERROR, errorCode);
                break;
        }
    }

    /**
     * 处理 signInWithCredential 返回 ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL 的场景。
     * 通过 fetchSignInMethodsForEmail 查询该 email 已有的登录方式，
     * 将 email 和 providers 放入 AuthError 的 extraInfo 后回调失败。
     */
    private static void handleAccountExistsWhenSignIn(FirebaseAuthUserCollisionException e,
                                                      IInnerLoginResult result,
                                                      LoginDurationTimer timer) {
        String email = e.getEmail();
        // Without an email there is nothing to look up, so the failure is reported at once with no
        // extraInfo.
        if (TextUtils.isEmpty(email)) {
            // 没有 email 无法查询 provider，直接返回失败
            result.onFailed(new AuthError(Constants.ERROR_CODE_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL, e.getErrorCode()), timer);
            return;
        }
        // result.onFailed is delayed until the lookup completes, and the login timer is not
        // stamped again for it.
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
                .addOnCompleteListener(task -> {
                    List<String> signInMethods = new ArrayList<>();
                    // A failed lookup is not reported on its own. It leaves the method list empty,
                    // and the login still fails with the account-exists code.
                    if (task.isSuccessful()
                            && task.getResult() != null
                            && task.getResult().getSignInMethods() != null) {
                        // Sign-in methods are mapped the same way as provider data. For example,
                        // methods of google.com plus one unmapped method give a providers list
                        // holding only the Google id.
                        for (String method : task.getResult().getSignInMethods()) {
                            switch (method) {
                                case "google.com":
                                    signInMethods.add(AuthPlatform.GOOGLE.getProviderId());
                                    break;
                                case "facebook.com":
                                    signInMethods.add(AuthPlatform.FACEBOOK.getProviderId());
                                    break;
                                case "playgames.google.com":
                                    signInMethods.add(AuthPlatform.PLAY_GAMES.getProviderId());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // fetch 失败时 signInMethods 为空，不放入 providers
                    AuthError err = new AuthError(Constants.ERROR_CODE_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL, e.getErrorCode());
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("email", email);
                    // The providers key is left out when nothing could be mapped, so consumers
                    // must handle a map that holds only email.
                    if (!signInMethods.isEmpty()) {
                        extra.put("providers", signInMethods);
                    }
                    err.setExtraInfo(extra);
                    result.onFailed(err, timer);
                });
    }

}
