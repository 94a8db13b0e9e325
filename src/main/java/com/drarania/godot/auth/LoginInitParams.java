/*
 * Holds the initialize JSON after Gson maps its keys onto these fields by name; a missing key
 * leaves its field null or false, and with only getters present, values come only from
 * deserialization.
 */
package com.drarania.godot.auth;

import java.util.List;

public class LoginInitParams {

    private String baseUrl;
    private String luid;
    private String secret;
    private boolean showLog;
    private List<String> facebookPermissions;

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
        return showLog;
    }

    public List<String> getFacebookPermissions() {
        return facebookPermissions;
    }
}
