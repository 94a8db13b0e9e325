/*
 * Signs a user in with Facebook through LoginManager and passes the resulting access token string
 * to Firebase as a Facebook credential, for login, link or link-or-login. The login result only
 * reaches the shared CallbackManager when the host forwards onActivityResult to this object, after
 * logInWithReadPermissions has opened the Facebook UI. Deleting a user first revokes the app's
 * Facebook permissions with a Graph DELETE on /me/permissions, refreshing the token beforehand
 * when its graph domain is "facebook". Only then, inside the response callback, is the Firebase
 * user deleted. Logout clears the Facebook session and then Firebase.
 */
package com.drarania.auth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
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

import java.util.ArrayList;
import java.util.List;

public class LxFacebookAuthProvider extends AuthProvider {

    /**
     * Read permissions requested at every login: the list from LxAuth when it is non-null and
     * non-empty, otherwise public_profile and email.
     */
    private final List<String> facebookPermission;

    /**
     * Receives Facebook login results; the callback is registered on it in loginFacebook and it is
     * fed from onActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final LoginManager loginManager = LoginManager.getInstance();

    public LxFacebookAuthProvider() {
        if (LxAuth.getFacebookPermission() != null && !LxAuth.getFacebookPermission().isEmpty()) {
            facebookPermission = LxAuth.getFacebookPermission();
        } else {
            // Double-brace initialisation: an anonymous ArrayList subclass filled with the two
            // default permissions.
            facebookPermission = new ArrayList<String>() {{
                add("public_profile");
                add("email");
            }};
        }
    }

    @Override
    public String getProviderId() {
        return AuthPlatform.FACEBOOK.getProviderId();
    }


    @Override
    public void login(Activity activity, IInnerLoginResult result, LoginDurationTimer timer) {
        LogUtil.i("facebook login");
        // On both success and failure the timer's provider time is stamped before the result moves
        // on, so it marks when the Facebook step ended.
        loginFacebook(activity, token -> {
            timer.setProviderLoginTime(System.currentTimeMillis());
            FirebaseAuthLogin.login(
                    FacebookAuthProvider.getCredential(token), result, timer);
        }, error -> {
            timer.setProviderLoginTime(System.currentTimeMillis());
            result.onFailed(error, timer);
        });
    }

    @Override
    public void link(Activity activity, ISuccessHandler successHandler, IErrorHandler errorHandler) {
        LogUtil.i("facebook link");
        // Link uses no timer, and Facebook-side errors go straight to the caller's errorHandler.
        loginFacebook(activity, token -> {
            FirebaseAuthLogin.link(
                    FacebookAuthProvider.getCredential(token), successHandler, errorHandler);
        }, errorHandler);
    }

    @Override
    public void linkOrLogin(
            Activity activity, ISuccessHandler linkSuccessHandler,
            IInnerLoginResult loginResult, IErrorHandler errorHandler, LoginDurationTimer timer) {
        LogUtil.i("facebook linkOrLogin");
        // Errors from the Facebook step go to errorHandler, not to loginResult;
        // FirebaseAuthLogin.linkOrLogin receives both the link handler and the login result.
        loginFacebook(activity, token -> {
            FirebaseAuthLogin.linkOrLogin(
                    FacebookAuthProvider.getCredential(token),
                    linkSuccessHandler, loginResult, errorHandler, timer);
        }, errorHandler);
    }

    @Override
    public void unlink(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // Unlinks by Firebase's Facebook provider id and leaves the Facebook session untouched.
        FirebaseAuthLogin.unLink(FacebookAuthProvider.PROVIDER_ID, successHandler, errorHandler);
    }

    @Override
    public void logout() {
        LogUtil.d("facebook logout");
        // The Facebook session is cleared first, then the Firebase session.
        loginManager.logOut();
        // firebase auth 登出
        FirebaseAuthLogin.logout();
    }

    @Override
    public void deleteUser(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        LogUtil.d("facebook delete user");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token ends the deletion with USER_TOKEN_EXPIRED and also logs out
        // of Facebook; nothing is deleted.
        if (accessToken == null || accessToken.isExpired()) {
            LogUtil.i("accessToken is null or expired");
            errorHandler.onFailed(new AuthError(Constants.ERROR_CODE_USER_TOKEN_EXPIRED,
                    "accessToken is null or expired"));
            loginManager.logOut();
            return;
        }
        String domain = accessToken.getGraphDomain();
        LogUtil.d("facebook graph: " + domain);
        // Only a graph domain equal to "facebook" takes the refresh path; any other domain, null
        // included, revokes with the current token directly.
        if (TextUtils.equals(domain, "facebook")) {
            deleteUserPublic(successHandler, errorHandler);
            return;
        }
        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                "/me/permissions", null, HttpMethod.DELETE,
                response -> {
                    LogUtil.d("facebook GraphRequest: " + domain);
                    // The response is not inspected: the Firebase user is deleted whatever the
                    // Graph call returned, but only after it has returned.
                    FirebaseAuthLogin.deleteUser(successHandler, errorHandler);
                }
        );
        graphRequest.executeAsync();
    }

    private void deleteUserPublic(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        // A failed refresh is reported as USER_TOKEN_EXPIRED carrying the exception text.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                errorHandler.onFailed(new AuthError(Constants.ERROR_CODE_USER_TOKEN_EXPIRED,
                        exception + ""));
            }

            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // The refreshed token gets the same null-or-expired check as in deleteUser before
                // the revoke call.
                if (accessToken == null || accessToken.isExpired()) {
                    LogUtil.i("accessToken is null or expired");
                    errorHandler.onFailed(new AuthError(Constants.ERROR_CODE_USER_TOKEN_EXPIRED,
                            "accessToken is null or expired"));
                    loginManager.logOut();
                    return;
                }
                GraphRequest graphRequest = new GraphRequest(
                        accessToken,
                        "/me/permissions",
                        null,
                        HttpMethod.DELETE,
                        response -> {
                            FirebaseAuthLogin.deleteUser(successHandler, errorHandler);
                        }
                );
                graphRequest.executeAsync();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // The host must forward its activity results here, otherwise the callback registered in
        // loginFacebook never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loginFacebook(Activity activity, ITokenListener listener, IErrorHandler errorHandler) {
        // The callback is registered before logInWithReadPermissions and is bound to this call's
        // listener and errorHandler.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.i("facebook login success");
                AccessToken accessToken = loginResult.getAccessToken();
                // An expired token yields USER_TOKEN_EXPIRED and an empty token string yields
                // TOKEN_INVALID, so only a live, non-empty token reaches the listener.
                if (accessToken.isExpired()) {
                    errorHandler.onFailed(
                            new AuthError(Constants.ERROR_CODE_USER_TOKEN_EXPIRED, "token is expired"));
                    return;
                }
                LogUtil.i("facebook login success permission = " + accessToken.getPermissions());
                String token = accessToken.getToken();
                if (TextUtils.isEmpty(token)) {
                    errorHandler.onFailed(
                            new AuthError(Constants.ERROR_CODE_TOKEN_INVALID, "token is empty"));
                    return;
                }
                // 获取 firebase Auth 需要的传递的 credential
                listener.onCredential(token);
            }

            @Override
            public void onCancel() {
                LogUtil.i("facebook login cancel");
                errorHandler.onFailed(
                        new AuthError(Constants.ERROR_CODE_USER_CANCELED, "facebook login cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.i("facebook login error. " + error);
                errorHandler.onFailed(
                        new AuthError(Constants.ERROR_CODE_PROVIDER_ERROR, error + ""));
                // After the error is reported, an authorization error also logs out of Facebook.
                if (error instanceof FacebookAuthorizationException) {
                    loginManager.logOut();
                }
            }
        });

        // Opens the Facebook login UI; its outcome comes back through onActivityResult.
        loginManager.logInWithReadPermissions(activity, facebookPermission);
    }

    /**
     * Carries the raw token string out of loginFacebook; each caller turns it into a Firebase
     * credential.
     */
    interface ITokenListener {
        void onCredential(String token);
    }
}
