/*
 * Base type for sign-in providers: subclasses must supply a provider id and handle activity
 * results, while login, linking, logout, unlinking, user deletion and callback clearing default to
 * empty bodies that a subclass overrides where it supports them.
 */
package com.drarania.auth.platform;

import android.app.Activity;
import android.content.Intent;

import com.drarania.auth.LoginDurationTimer;
import com.drarania.auth.listener.IErrorHandler;
import com.drarania.auth.listener.IInnerLoginResult;
import com.drarania.auth.listener.ISuccessHandler;
import com.drarania.auth.utils.ResourceUtil;

public abstract class AuthProvider {

    public abstract String getProviderId();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The default does nothing and never calls result, so a provider that does not override login
     * gives its caller no callback at all.
     */
    public void login(Activity activity,
                      IInnerLoginResult result,
                      LoginDurationTimer timer) {
    }

    public void linkOrLogin(Activity activity,
                            ISuccessHandler linkSuccessHandler,
                            IInnerLoginResult result,
                            IErrorHandler errorToNotify,
                            LoginDurationTimer timer) {
    }

    public void logout() {
    }

    public void link(Activity activity,
                     ISuccessHandler successHandler,
                     IErrorHandler errorHandler) {
    }

    public void unlink(ISuccessHandler successHandler,
                       IErrorHandler errorHandler) {
    }

    public void deleteUser(ISuccessHandler successHandler, IErrorHandler errorHandler) {
    }

    /**
     * Reads the string resource named default_web_client_id through ResourceUtil, using the
     * activity as the resource context.
     */
    protected String getDefaultWebClientId(Activity activity) {
        return ResourceUtil.getString(activity, "default_web_client_id");
    }

    public void clearCallbacks(){

    }
}
