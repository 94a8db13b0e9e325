/*
 * Callback with no data, called when an auth operation succeeds.
 */
package com.drarania.auth.listener;

public interface ISuccessHandler {
    void onSuccess();
}
