/*
 * Callback receiving an access token string when fetching it succeeds.
 */
package com.drarania.auth.listener;

public interface ITokenHandler {
    void onSuccess(String accessToken);
}
