/*
 * Names the signals LoginPlugin registers and emits; scripts connect by these string values, not
 * by the constant names.
 */
package com.drarania.godot.auth;

public final class LoginSignals {

    private LoginSignals() {
    }

    public static final String SIG_INIT_RESULT = "init_result";
    public static final String SIG_LOGIN_SUCCESS = "login_success";
    public static final String SIG_LOGOUT_SUCCESS = "logout_success";
    public static final String SIG_DELETE_USER_SUCCESS = "delete_user_success";
    public static final String SIG_LINK_SUCCESS = "link_success";
    public static final String SIG_LINK_OR_LOGIN_SUCCESS = "link_or_login_success";
    public static final String SIG_UNLINK_SUCCESS = "unlink_success";
    public static final String SIG_RELOAD_SUCCESS = "reload_success";
    public static final String SIG_TOKEN_SUCCESS = "token_success";
    public static final String SIG_ERROR = "auth_error";
    public static final String SIG_LOGIN_EXPIRED = "login_expired";
}
