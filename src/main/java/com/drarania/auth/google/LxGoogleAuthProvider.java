/*
 * Signs in with Google One Tap, turns the returned ID token into a Firebase credential and hands
 * it to Firebase for login, link or link-or-login. Because the sign-in UI answers later through
 * onActivityResult, each entry point records a state and stores its callbacks in fields.
 * handleCredential and onError then use the state to choose which fields to read. Once a result or
 * error has been handed off, the fields are set to null, so a later result finds nothing to call
 * and only logs. The host must forward activity results here, and only RC_LOGIN is handled.
 */
package com.drarania.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.drarania.auth.Constants;
import com.drarania.auth.LoginDurationTimer;
import com.drarania.auth.LxAuth;
import com.drarania.auth.auth.FirebaseAuthLogin;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.listener.IInnerLoginResult;
import com.drarania.auth.listener.ISuccessHandler;
import com.drarania.auth.platform.AuthPlatform;
import com.drarania.auth.platform.AuthProvider;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.utils.LogUtil;

public class LxGoogleAuthProvider extends AuthProvider {

    /**
     * Request code for the One Tap intent; onActivityResult ignores any other code.
     */
    private final int RC_LOGIN = 2018;
    /**
     * innerLoginResult and duration are used only in the LOGIN state.
     */
    private IInnerLoginResult innerLoginResult;
    /**
     * successHandler and errorHandler are shared by the LINK and LINK_OR_LOGIN states.
     */
    private ISuccessHandler successHandler;
    private IErrorHandler errorHandler;
    private LoginDurationTimer duration;

    /**
     * Used only in the LINK_OR_LOGIN state.
     */
    private IInnerLoginResult linkOrLoginResult;
    private LoginDurationTimer linkOrLoginTimer;

    enum State {
        LOGIN, LINK, LINK_OR_LOGIN
    }

    /**
     * The most recent entry point called; a new call overwrites the state and callbacks of any
     * pending request.
     */
    private State state;

    private final SignInClient oneTapClient;

    public LxGoogleAuthProvider() {
        // The One Tap client is built once, from LxAuth's context.
        oneTapClient = Identity.getSignInClient(LxAuth.getContext());
    }

    @Override
    public void clearCallbacks() {
        // Drops every stored callback but keeps the state, so a result arriving afterwards finds
        // nulls and only logs an error.
        innerLoginResult = null;
        successHandler = null;
        errorHandler = null;
        duration = null;
        linkOrLoginResult = null;
        linkOrLoginTimer = null;
    }

    @Override
    public String getProviderId() {
        return AuthPlatform.GOOGLE.getProviderId();
    }

    @Override
    public void login(Activity activity, IInnerLoginResult loginResult, LoginDurationTimer timer) {
        LogUtil.i("Google Login");
        // Callbacks are stored before the UI opens, because the outcome arrives later through
        // onActivityResult.
        state = State.LOGIN;
        innerLoginResult = loginResult;
        duration = timer;
        innerLogin(activity);
    }

    @Override
    public void link(Activity activity, ISuccessHandler successHandler, IErrorHandler errorHandler) {
        LogUtil.i("Google link");
        state = State.LINK;
        this.successHandler = successHandler;
        // Link stores no timer, so its error path never stamps one.
        this.errorHandler = errorHandler;
        innerLogin(activity);
    }

    @Override
    public void linkOrLogin(
            Activity activity, ISuccessHandler successHandler,
            IInnerLoginResult loginResult, IErrorHandler errorHandler,
            LoginDurationTimer loginTimer) {
        LogUtil.i("Google linkOrLogin");
        state = State.LINK_OR_LOGIN;
        this.successHandler = successHandler;
        this.errorHandler = errorHandler;
        linkOrLoginResult = loginResult;
        linkOrLoginTimer = loginTimer;
        innerLogin(activity);
    }

    private void innerLogin(Activity activity) {
        // A null activity or unavailable Play services fails at once with PARAM_INVALID through
        // the state-dependent onError.
        if (!isGooglePlayServiceAvailable(activity)) {
            LogUtil.i("google Play is not available.");
            onError(Constants.ERROR_CODE_PARAM_INVALID, "google Play service is invalid");
            return;
        }
        // Asks for a Google ID token for the server client id; with filtering off, any account on
        // the device is offered, not only ones that have used the app before.
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId(getDefaultWebClientId(activity))
                                .setFilterByAuthorizedAccounts(false)
                                .build())
                .build();
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, result -> {
                    try {
                        // 启动前先检查Activity状态
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            // The sign-in UI starts only while the activity is alive; otherwise
                            // the request fails with INTERNAL_ERROR.
                            activity.startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(),
                                    RC_LOGIN, null, 0, 0, 0);
                        } else {
                            LogUtil.e("Activity is finishing or destroyed, cannot start Google sign-in UI");
                            // 清理状态并调用失败回调
                            onError(Constants.ERROR_CODE_INTERNAL_ERROR, "Activity is no longer available");
                        }
                    } catch (IntentSender.SendIntentException e) {
                        LogUtil.e("Couldn't start One Tap UI: "
                                + e.getLocalizedMessage());
                        // A failure to send the intent is reported as PARAM_INVALID.
                        onError(Constants.ERROR_CODE_PARAM_INVALID, e.getLocalizedMessage());
                    }
                })
                .addOnFailureListener(activity, e -> {
                    LogUtil.e("Google show ui fail " + e.getMessage());
                    // When beginSignIn itself fails, the error is reported as PROVIDER_ERROR with
                    // the task's message.
                    onError(Constants.ERROR_CODE_PROVIDER_ERROR, e.getMessage());
                });
    }

    @Override
    public void logout() {
        LogUtil.d("Google Logout");
        // Signs out of One Tap without waiting for that task, then signs out of Firebase.
        oneTapClient.signOut();
        FirebaseAuthLogin.logout();
    }

    @Override
    public void unlink(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        LogUtil.d("Google unlink");
        FirebaseAuthLogin.unLink(GoogleAuthProvider.PROVIDER_ID, successHandler, errorHandler);
    }

    @Override
    public void deleteUser(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // Deletion goes straight to Firebase; nothing is revoked on the Google side.
        FirebaseAuthLogin.deleteUser(successHandler, errorHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("requestCode= " + requestCode + ", resultCode= " + resultCode);
        // A cancelled sign-in, which One Tap reports as CommonStatusCodes.CANCELED, maps to
        // USER_CANCELED; any other ApiException maps to PROVIDER_ERROR.
        if (requestCode == RC_LOGIN) {
            SignInCredential credential;
            try {
                credential = oneTapClient.getSignInCredentialFromIntent(data);
                handleCredential(credential);
            } catch (ApiException exception) {
                if (exception.getStatusCode() == CommonStatusCodes.CANCELED) {
                    onError(Constants.ERROR_CODE_USER_CANCELED, exception.getMessage());
                } else {
                    onError(Constants.ERROR_CODE_PROVIDER_ERROR, exception.getMessage());
                }
            }
        }
    }

    private boolean isGooglePlayServiceAvailable(Activity activity) {
        // With no activity there is nothing to check against, so Play services count as
        // unavailable.
        if (activity == null) return false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Sends the error to the callback that matches the state, then clears that state's fields.
     * Example: in LOGIN the timer is stamped if present, innerLoginResult.onFailed gets the error
     * and the timer, and both fields become null.
     */
    private void onError(int code, String message) {
        // 根据不同的状态调用对应的错误回调
        switch (state) {
        case LOGIN:
            // login 的 error
            if (duration != null)
                duration.setProviderLoginTime(System.currentTimeMillis());
            // With no login callback stored there is nobody to notify, so it only logs.
            if (innerLoginResult == null) {
                LogUtil.e("error state, IInnerLoginResult is null when login");
                return;
            }
            innerLoginResult.onFailed(new AuthError(code, message), duration);
            innerLoginResult = null;
            duration = null;
            break;
        case LINK:
            // link 的error
            if (errorHandler == null) {
                LogUtil.e("error state, listen is null when link");
                return;
            }
            errorHandler.onFailed(new AuthError(code, message));
            successHandler = null;
            errorHandler = null;
            break;
        // Link-or-login failures go to errorHandler, not to linkOrLoginResult, and all four of its
        // fields are cleared.
        case LINK_OR_LOGIN:
            // linkOrLogin  的 error
            if (errorHandler == null) {
                LogUtil.e("error state, listen is null when linkOrLogin");
                return;
            }
            errorHandler.onFailed(new AuthError(code, message));
            successHandler = null;
            errorHandler = null;
            linkOrLoginResult = null;
            linkOrLoginTimer = null;
            break;
        }
    }

    private void handleCredential(SignInCredential credential) {
        String token = credential.getGoogleIdToken();
        // A null or empty ID token fails with TOKEN_INVALID before any Firebase call.
        if (TextUtils.isEmpty(token)) {
            onError(Constants.ERROR_CODE_TOKEN_INVALID, "Google token is null");
            return;
        }

        try {
            // The Firebase credential is built from the ID token alone, with no access token.
            AuthCredential googleCredential = GoogleAuthProvider.getCredential(token, null);
            switch (state) {
            case LOGIN:
                // Both the timer and the callback are required; if either is missing the result is
                // dropped after logging.
                if (duration == null || innerLoginResult == null) {
                    LogUtil.e("error state, LoginDuration or IInnerLoginResult is null " +
                            "when login");
                    return;
                }
                // Stamped before the Firebase call, so the timer marks the end of the Google step.
                duration.setProviderLoginTime(System.currentTimeMillis());
                
                // 在操作础数据分离前捕获必要的数据
                IInnerLoginResult capturedInnerLoginResult = innerLoginResult;
                LoginDurationTimer capturedDuration = duration;
                
                // 清理状态但保留捕获的数据用于回调
                innerLoginResult = null;
                duration = null;
                
                // Forwards success and failure unchanged to the captured login callback.
                FirebaseAuthLogin.login(googleCredential, new IInnerLoginResult() {
                    @Override
                    public void onSuccess(boolean isNewUser, LoginDurationTimer duration) {
                        capturedInnerLoginResult.onSuccess(isNewUser, duration);
                    }

                    @Override
                    public void onFailed(AuthError error, LoginDurationTimer duration) {
                        capturedInnerLoginResult.onFailed(error, duration);
                    }
                }, capturedDuration);
                break;
            case LINK:
                if (successHandler == null || errorHandler == null) {
                    LogUtil.e("error state, listen is null when link");
                    return;
                }
                // 在操作前捕获上下文
                ISuccessHandler capturedLink = successHandler;
                IErrorHandler capturedError = errorHandler;
                successHandler = null;
                errorHandler = null;
                FirebaseAuthLogin.link(googleCredential, capturedLink, capturedError);
                break;
            case LINK_OR_LOGIN:
                // All four link-or-login fields must be present, otherwise the result is dropped
                // after logging.
                if (successHandler == null || errorHandler == null || linkOrLoginResult == null ||
                        linkOrLoginTimer == null) {
                    LogUtil.e("error state, listen is null when linkOrLogin");
                    return;
                }
                // 在操作前捕获上下文数据
                ISuccessHandler capturedSuccess = successHandler;
                IErrorHandler capturedErrorHandler = errorHandler;
                IInnerLoginResult capturedLoginResult = linkOrLoginResult;
                LoginDurationTimer capturedTimer = linkOrLoginTimer;
                
                // 清理引用
                successHandler = null;
                errorHandler = null;
                linkOrLoginResult = null;
                linkOrLoginTimer = null;
                
                FirebaseAuthLogin.linkOrLogin(googleCredential, capturedSuccess, capturedLoginResult,
                        capturedErrorHandler, capturedTimer);
                break;
            }
        } catch (Exception e) {
            // Any exception while building the credential or calling Firebase is routed through
            // onError as PROVIDER_ERROR.
            onError(Constants.ERROR_CODE_PROVIDER_ERROR, e.getMessage());
        }
    }
}
