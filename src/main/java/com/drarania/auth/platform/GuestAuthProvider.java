/*
 * Signs a guest in by requesting a custom token for the device id from AuthApiClient and handing
 * it to FirebaseAuthLogin, with each failure along the way reported through the callback's
 * onFailed together with the timer. login and loginWithoutActivity both run doLogin, so the
 * Activity argument is not used; logout and deleteUser delegate to FirebaseAuthLogin.
 */
package com.drarania.auth.platform;

import android.app.Activity;
import android.content.Intent;

import com.drarania.auth.Constants;
import com.drarania.auth.LoginDurationTimer;
import com.drarania.auth.auth.FirebaseAuthLogin;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.listener.IInnerLoginResult;
import com.drarania.auth.listener.ISuccessHandler;
import com.drarania.auth.network.AuthApiClient;
import com.drarania.auth.network.RealResponse;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.utils.LogUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GuestAuthProvider extends AuthProvider {

    @Override
    public String getProviderId() {
        return AuthPlatform.GUEST.getProviderId();
    }

    @Override
    public void login(Activity activity,
                      IInnerLoginResult result,
                      LoginDurationTimer timer) {
        doLogin(result, timer);
    }

    public void loginWithoutActivity(IInnerLoginResult result,
                                     LoginDurationTimer timer) {
        doLogin(result, timer);
    }

    /**
     * postCustomToken returns its response directly, so doLogin waits for it on the caller's
     * thread. The provider login time is stamped right after that request, so it is set on the
     * failure paths as well as the success path.
     */
    private void doLogin(IInnerLoginResult callback,
                         LoginDurationTimer timer) {
        LogUtil.d("GuestAuthProvider login");
        // uses device id + fetch custom token
        AuthApiClient apiClient = AuthApiClient.getInstance();
        String deviceId = apiClient.getDeviceId();
        RealResponse response = apiClient.postCustomToken(deviceId);
        timer.setProviderLoginTime(System.currentTimeMillis());
        if (response.code != HttpURLConnection.HTTP_OK) {
            // A nonzero httpErrorCode is passed through; when it is 0 the generic server error
            // code is used instead.
            int errorCode = response.httpErrorCode != 0 ? response.httpErrorCode : Constants.ERROR_CODE_SERVER_ERROR;
            callback.onFailed(new AuthError(errorCode, "custom_token request failed: " + response.errorMsg), timer);
            return;
        }
        try {
            JSONObject data = AuthApiClient.parseResponseData(response);
            if (data == null) {
                callback.onFailed(new AuthError(Constants.ERROR_CODE_SERVER_EMPTY_DATA, "custom_token response data is null"), timer);
                return;
            }
            // A missing custom_token key makes getString throw, which reaches the generic catch
            // and is reported as a server error.
            String customToken = data.getString("custom_token");
            FirebaseAuthLogin.login(customToken, callback, timer);
        } catch (AuthApiClient.ServerException e) {
            // ServerException carries its own SDK error code, so it is caught before the general
            // handler, which would replace that code with the server error code.
            callback.onFailed(new AuthError(e.sdkErrorCode, e.getMessage()), timer);
        } catch (Exception e) {
            LogUtil.e("Guest login error: " + e.getMessage());
            callback.onFailed(new AuthError(Constants.ERROR_CODE_SERVER_ERROR, e.getMessage()), timer);
        }
    }

    @Override
    public void logout() {
        FirebaseAuthLogin.logout();
    }

    @Override
    public void deleteUser(ISuccessHandler successHandler, IErrorHandler errorHandler) {
        FirebaseAuthLogin.deleteUser(successHandler, errorHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guest login does not require Activity result handling
    }

}
