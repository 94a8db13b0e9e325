/*
 * Callback that receives the UserProfile after a successful account link.
 */
package com.drarania.auth.listener;

import com.drarania.auth.result.UserProfile;

public interface ILinkSuccessHandler {
    void onSuccess(UserProfile userProfile);
}
