/*
 * Callback receiving the LinkOrLoginResult of a successful link or login.
 */
package com.drarania.auth.listener;

import com.drarania.auth.result.LinkOrLoginResult;

public interface ILinkOrLoginSuccessHandler {
    void onSuccess(LinkOrLoginResult result);
}
