/*
 * Callback that receives the LoginResult after a successful server login.
 */
package com.drarania.auth.listener;

import com.drarania.auth.result.LoginResult;

public interface ILoginSuccessHandler {
    void onSuccess(LoginResult result);
}
