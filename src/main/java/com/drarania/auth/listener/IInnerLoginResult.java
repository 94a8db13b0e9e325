package com.drarania.auth.listener;

import com.drarania.auth.LoginDurationTimer;
import com.drarania.auth.result.AuthError;

/**
 * Result of a provider's sign-in, before the server login.
 */
public interface IInnerLoginResult {
    void onSuccess(boolean isNewUser, LoginDurationTimer timer);

    void onFailed(AuthError error, LoginDurationTimer timer);
}
