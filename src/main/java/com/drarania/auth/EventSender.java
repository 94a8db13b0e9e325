/*
 * Builds analytics events for login, logout, account deletion, linking and link-or-login outcomes
 * and hands each to AnalyzeManager. Each public method fills a Bundle with the outcome as a
 * true/false string, the SDK version and the provider id, and adds the error code and message when
 * reporting a failure. Login events also carry per-stage durations read from a LoginDurationTimer,
 * so the timer must be non-null and its stamps set by the login flow before the event is sent.
 */
package com.drarania.auth;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;

/**
 * SDK 事件上报工具类
 */
class EventSender {

    /**
     * Login success and failure share one event name and differ only by is_succeed and the error
     * fields.
     */
    private static final String EVENT_NAME_LOGIN = "lxauth_user_login";
    private static final String EVENT_NAME_LOGOUT = "lxauth_user_logout";
    private static final String EVENT_NAME_DELETE_USER = "lxauth_delete_user";
    private static final String EVENT_NAME_USER_LINK = "lxauth_user_link";
    private static final String EVENT_NAME_LINK_OR_LOGIN = "lxauth_user_link_or_login";

    /**
     * Bundle keys; login, logout and delete put the provider under login_provider, while link
     * events use link_provider.
     */
    private static final String LOGIN_PROVIDER = "login_provider";
    private static final String IS_SUCCEED = "is_succeed";
    private static final String HAS_EMAIL = "has_email";
    private static final String ERROR_CODE = "error_code";
    private static final String ERROR_EXTRA = "error_extra";
    private static final String LINK_PROVIDER = "link_provider";
    private static final String SDK_VERSION = "sdk_version";
    private static final String METHOD_TYPE = "method_type";
    /**
     * is_succeed is stored as these strings, not as a boolean, so consumers compare text.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * hasEmail goes out as the string form of the boolean, matching the true/false text used for
     * is_succeed.
     */
    public static void sendLoginSuccessEvent(String providerId, boolean hasEmail, LoginDurationTimer loginDurationTimer) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, TRUE);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(HAS_EMAIL, String.valueOf(hasEmail));
        params.putString(LOGIN_PROVIDER, providerId);
        addDurationMsg(loginDurationTimer, params);
        sendEvent(EVENT_NAME_LOGIN, params);
    }

    /**
     * has_email is always false on failure, and error_code is an int while the other fields are
     * strings.
     */
    public static void sendLogInFailedEvent(String providerId, int errorCode, String errorMsg, LoginDurationTimer loginDurationTimer) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, FALSE);
        params.putString(ERROR_EXTRA, errorMsg);
        params.putInt(ERROR_CODE, errorCode);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LOGIN_PROVIDER, providerId);
        params.putString(HAS_EMAIL, String.valueOf(false));
        addDurationMsg(loginDurationTimer, params);
        sendEvent(EVENT_NAME_LOGIN, params);
    }

    /**
     * Each stage duration is the gap between consecutive timestamps, clamped at 0. For example,
     * start 1000, provider 1800, firebase 2100 and server 2600 give 800, 300 and 500, for a total
     * of 1600. If the server time is never set, 0 - 2100 clamps to 0; an unset earlier stamp is
     * not clamped, so that gap counts from 0.
     */
    private static void addDurationMsg(LoginDurationTimer loginDurationTimer, Bundle params) {
        double providerTime = loginDurationTimer.getProviderLoginTime() - loginDurationTimer.getStartLoginTime();
        params.putDouble("provider_duration", providerTime > 0 ? providerTime : 0D);
        double firebaseTime = loginDurationTimer.getFirebaseLoginTime() - loginDurationTimer.getProviderLoginTime();
        params.putDouble("firebase_duration", firebaseTime > 0 ? firebaseTime : 0D);
        double serverTime = loginDurationTimer.getServerLoginTime() - loginDurationTimer.getFirebaseLoginTime();
        params.putDouble("server_duration", serverTime > 0 ? serverTime : 0D);
        // Total is the sum of the clamped stages, not server minus start: start 1000, provider
        // 900, firebase 1200, server 1500 give 0 + 300 + 300 = 600, while server minus start is
        // 500.
        params.putDouble("total_duration", (providerTime > 0 ? providerTime : 0D) +
                (firebaseTime > 0 ? firebaseTime : 0D) +
                (serverTime > 0 ? serverTime : 0D));
    }

    /**
     * Only success is reported for logout; no failure event exists for it.
     */
    public static void sendLogOutSuccessEvent(String providerId) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, TRUE);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LOGIN_PROVIDER, providerId);
        sendEvent(EVENT_NAME_LOGOUT, params);
    }

    public static void sendDeleteUserSuccessEvent(String providerId) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, TRUE);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LOGIN_PROVIDER, providerId);
        sendEvent(EVENT_NAME_DELETE_USER, params);
    }

    /**
     * Mirrors the login failure event without has_email or durations.
     */
    public static void sendDeleteUserFailedEvent(String providerId, int errorCode, String errorMsg) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, FALSE);
        params.putString(ERROR_EXTRA, errorMsg);
        params.putInt(ERROR_CODE, errorCode);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LOGIN_PROVIDER, providerId);
        sendEvent(EVENT_NAME_DELETE_USER, params);
    }

    public static void sendUserLinkSuccessEvent(String providerId) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, TRUE);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LINK_PROVIDER, providerId);
        sendEvent(EVENT_NAME_USER_LINK, params);
    }

    /**
     * Reports under link_provider, so link events cannot be matched to login events by the
     * login_provider key.
     */
    public static void sendUserLinkFailedEvent(String providerId, int errorCode, String errorMsg) {
        Bundle params = new Bundle();
        params.putString(IS_SUCCEED, FALSE);
        params.putString(SDK_VERSION, "2.1.0.0");
        params.putString(LINK_PROVIDER, providerId);
        params.putInt(ERROR_CODE, errorCode);
        params.putString(ERROR_EXTRA, errorMsg);
        sendEvent(EVENT_NAME_USER_LINK, params);
    }

    /**
     * Unlike the other failure events, error fields are added only when isSuccess is false, so
     * success events carry no error_code at all.
     */
    public static void sendLinkOrLoginEvent(String linkProvider, String methodType, boolean isSuccess, int errorCode, String errorMsg) {
        Bundle params = new Bundle();
        params.putString(LINK_PROVIDER, linkProvider);
        params.putString(METHOD_TYPE, methodType);
        params.putString(IS_SUCCEED, isSuccess ? TRUE : FALSE);
        params.putString(SDK_VERSION, "2.1.0.0");
        if (!isSuccess) {
            params.putInt(ERROR_CODE, errorCode);
            // Only messages over 100 characters are cut: a 150-character message keeps its first
            // 100, and a null message is stored as null.
            if (errorMsg != null && errorMsg.length() > 100) {
                errorMsg = errorMsg.substring(0, 100);
            }
            params.putString(ERROR_EXTRA, errorMsg);
        }
        sendEvent(EVENT_NAME_LINK_OR_LOGIN, params);
    }

    /**
     * All events funnel through here, wrapping the Bundle in an Event built under the given name.
     */
    private static void sendEvent(String name, Bundle params) {
        AnalyzeManager.sendEvent(new Event.Builder(name)
                .setBundle(params)
                .build());
    }
}
