/*
 * Callback given a user id and error when a login expires.
 */
package com.drarania.auth.init;

import com.drarania.auth.result.AuthError;

public interface IAuthDelegate {
    void onLoginExpired(String userId, AuthError error);
}
