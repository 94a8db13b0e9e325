/*
 * Callback that receives an AuthError when an auth operation fails.
 */
package com.drarania.auth.listener;

import com.drarania.auth.result.AuthError;

public interface IErrorHandler {
    void onFailed(AuthError error);
}
