/*
 * Guards that SDK entry points call before doing work: each returns true when its check passes, or
 * else posts an AuthError to the handler's thread and returns false, so callers must stop on false
 * rather than wait for the callback.
 */
package com.drarania.auth;

import android.os.Handler;
import android.text.TextUtils;

import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.platform.AuthProvider;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.utils.LogUtil;

class AuthValidator {
    private static final String PLATFORM_NOT_SUPPORT = "platform not support";

    static boolean checkInit(String methodName, IErrorHandler errorHandler, Handler mainHandler) {
        if (!LxAuth.isInit()) {
            LogUtil.e("Has not init when " + methodName);
            mainHandler.post(() -> errorHandler.onFailed(new AuthError(Constants.ERROR_CODE_NOT_INIT, "SDK has not been initialized")));
            return false;
        }
        return true;
    }

    static boolean checkProviderSupported(AuthProvider provider, IErrorHandler errorHandler, Handler mainHandler) {
        // Only a null or empty provider id is rejected, with code -1.
        if (TextUtils.isEmpty(provider.getProviderId())) {
            mainHandler.post(() -> errorHandler.onFailed(new AuthError(Constants.ERROR_CODE_NOT_SUPPORT, PLATFORM_NOT_SUPPORT)));
            return false;
        }
        return true;
    }
}
