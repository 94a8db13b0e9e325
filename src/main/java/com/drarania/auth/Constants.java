/*
 * Integer error codes carried in AuthError to failure callbacks and in analytics events, grouped
 * by source (general, identity provider, Firebase, the SDK's server, raw HTTP status), plus the
 * bearer header prefix.
 */
package com.drarania.auth;

/**
 * 常量定义
 */
public class Constants {

    // ==================== 成功码 ====================
    public static final int ERROR_CODE_SUCCESS = 0;

    // ==================== 通用错误码 (1xxx) ====================
    public static final int ERROR_CODE_NOT_INIT = 1000;
    /**
     * General codes; NOT_INIT is the one AuthValidator.checkInit posts when the SDK is used before
     * initialization.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 1001;
    public static final int ERROR_CODE_PARAM_INVALID = 1002;
    /**
     * Negative, unlike its 1xxx neighbours; AuthValidator.checkProviderSupported posts it when a
     * provider has no id.
     */
    public static final int ERROR_CODE_NOT_SUPPORT = -1;

    // ==================== Provider 错误码 (2xxx) ====================
    public static final int ERROR_CODE_PROVIDER_ERROR = 2000;
    /**
     * Provider-side failures such as a bad token, a user cancel, or a second request while one is
     * running.
     */
    public static final int ERROR_CODE_TOKEN_INVALID = 2001;
    public static final int ERROR_CODE_USER_CANCELED = 2002;
    public static final int ERROR_CODE_CURRENTLY_IN_PROGRESS = 2003;
    public static final int ERROR_CODE_INTERNAL_ERROR = 2004;

    // ==================== Firebase 错误码 (3xxx) ====================
    public static final int ERROR_CODE_FIREBASE_ERROR = 3000;
    /**
     * ServerLoginExecutor posts FIREBASE_ERROR when no profile can be built from the current
     * Firebase user.
     */
    public static final int ERROR_CODE_USER_NOT_LOGIN = 3001;
    public static final int ERROR_CODE_USER_TOKEN_EXPIRED = 3002;
    public static final int ERROR_CODE_INVALID_USER = 3003;
    public static final int ERROR_CODE_PROVIDER_ALREADY_LINKED = 3004;
    public static final int ERROR_CODE_CREDENTIAL_ALREADY_IN_USE = 3005;
    public static final int ERROR_CODE_UNLINK_ALREADY_LOGIN_PROVIDER = 3006;
    public static final int ERROR_CODE_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL = 3007;

    // ==================== 服务端错误码 (4xxx) ====================
    public static final int ERROR_CODE_SERVER_ERROR = 4000;
    /**
     * ServerLoginExecutor posts EMPTY_DATA when a 200 response has no data object, and
     * DATA_PARSE_FAIL when reading that data throws anything other than
     * AuthApiClient.ServerException.
     */
    public static final int ERROR_CODE_SERVER_EMPTY_DATA = 4001;
    public static final int ERROR_CODE_SERVER_DATA_PARSE_FAIL = 4002;
    public static final int ERROR_CODE_SERVER_ACCESS_TOKEN_INVALID = 4003;
    public static final int ERROR_CODE_SERVER_ACCESS_TOKEN_EXPIRED = 4004;
    public static final int ERROR_CODE_SERVER_REFRESH_TOKEN_INVALID = 4005;
    public static final int ERROR_CODE_SERVER_REFRESH_TOKEN_EXPIRED = 4006;
    public static final int ERROR_CODE_SERVER_ACCOUNT_NOT_FOUND = 4007;
    public static final int ERROR_CODE_SERVER_ACCOUNT_DELETED = 4008;
    public static final int ERROR_CODE_SERVER_SIGN_INVALID = 4009;
    public static final int ERROR_CODE_SERVER_TIMESTAMP_EXPIRED = 4010;
    /**
     * Kept in the server block although it names Firebase, so it is a server-reported rejection of
     * the Firebase token.
     */
    public static final int ERROR_CODE_FIREBASE_TOKEN_INVALID = 4011;

    // HTTP 错误码
    public static final int ERROR_CODE_SERVER_ERROR_400 = 400;
    /**
     * Plain HTTP statuses; ServerLoginExecutor forwards a non-zero httpErrorCode unchanged and
     * falls back to 4000 only when it is 0.
     */
    public static final int ERROR_CODE_SERVER_ERROR_401 = 401;
    public static final int ERROR_CODE_SERVER_ERROR_403 = 403;
    public static final int ERROR_CODE_SERVER_ERROR_500 = 500;

    // ==================== Headers ====================
    public static final String BEARER_PREFIX = "Bearer ";
}
