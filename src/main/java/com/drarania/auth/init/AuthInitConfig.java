/*
 * Holds the auth settings in final fields, built only through the nested Builder and read back
 * through getters. AuthApiClient reads the context, base URL, secret, luid and log flag from it
 * when it builds its client and signs requests.
 */
package com.drarania.auth.init;

import android.content.Context;

import java.util.List;

public class AuthInitConfig {

    private final boolean isShowLog;
    private final Context context;
    private final String baseUrl;
    private final String luid;
    private final String secret;
    private final List<String> facebookPermission;

    private AuthInitConfig(Builder builder) {
        this.isShowLog = builder.isShowLog;
        // Storing the application context rather than the one passed means an Activity given here
        // is not retained; a null context stays null, and AuthApiClient's constructor then throws
        // on getPackageName.
        this.context = builder.context != null ? builder.context.getApplicationContext() : null;
        this.baseUrl = builder.baseUrl;
        this.luid = builder.luid;
        this.secret = builder.secret;
        // The list reference is stored as passed, so later changes to the caller's list show
        // through the getter.
        this.facebookPermission = builder.facebookPermission;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLuid() {
        return luid;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public List<String> getFacebookPermission() {
        return facebookPermission;
    }

    /**
     * Setters do no validation and build never fails; anything not set stays null, and the log
     * flag stays false.
     */
    public static class Builder {
        private boolean isShowLog;
        private Context context;
        private String baseUrl;
        private String luid;
        private String secret;
        private List<String> facebookPermission;

        public Builder setShowLog(boolean showLog) {
            isShowLog = showLog;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setLuid(String luid) {
            this.luid = luid;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setFacebookPermission(List<String> facebookPermission) {
            this.facebookPermission = facebookPermission;
            return this;
        }

        public AuthInitConfig build() {
            return new AuthInitConfig(this);
        }
    }
}
