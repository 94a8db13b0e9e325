/*
 * One process-wide HTTP client for the auth backend, built once by init from an AuthInitConfig.
 * Each public API method builds a URL under the base URL and runs it through doPost, doGet or
 * doDelete, which sign the URL, add an optional Bearer token and call execute synchronously. An
 * interceptor stamps every request with app, device and country headers computed once in the
 * constructor. Token-bearing calls retry once with a token from the registered TokenRefresher when
 * the server reports an expired token. parseResponseData turns a RealResponse into its data object
 * or a ServerException with an SDK error code.
 */
package com.drarania.auth.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarania.analyze.AnalyzeManager;
import com.drarania.auth.Constants;
import com.drarania.auth.init.AuthInitConfig;
import com.drarania.auth.utils.DeviceUtil;
import com.drarania.auth.utils.LogUtil;
import com.drarania.auth.utils.PreferencesUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class AuthApiClient {

    /**
     * Whole-call timeout in seconds, covering connect, writing, server time and reading the body.
     */
    private static final int CALL_TIMEOUT = 15;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Preferences key under which getCountry caches the first country it resolves.
     */
    private static final String SP_KEY_COUNTRY = "sp_key_country";

    /**
     * Volatile so the double-checked locking in init publishes a fully built instance to other
     * threads.
     */
    private static volatile AuthApiClient instance;

    private final OkHttpClient client;
    private final AuthInitConfig config;

    private final String appPackageName;
    private final String appVersion;
    private final String deviceId;
    private final String userAgent;
    private final String country;

    /**
     * Volatile because it may be set on one thread while request threads read it in
     * tryRefreshToken; null turns the automatic retry off.
     */
    private volatile TokenRefresher tokenRefresher;

    /**
     * Called synchronously on the request thread when the server reports an expired or invalid
     * access token.
     */
    public interface TokenRefresher {
        /** @return newAccessToken, or null if failed */
        String refreshTokenSync();
        void onRefreshTokenInvalid();
    }

    private AuthApiClient(AuthInitConfig config) {
        this.config = config;

        // The config must carry a non-null context; these values are computed once here and reused
        // in every request's headers.
        Context ctx = config.getContext();
        this.appPackageName = ctx.getPackageName();
        this.appVersion = getAppVersion(ctx);
        this.deviceId = DeviceUtil.getDeviceId(ctx);
        this.userAgent = getUserAgent(ctx);
        this.country = getCountry(ctx);

        // The header interceptor is added before the logging one, so the logged request already
        // carries the common headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(createCommonHeaderInterceptor());

        if (LogUtil.isShowLog()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message ->
                LogUtil.d("[OkHttp] " + message));
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        this.client = builder.build();
    }

    /**
     * Only the first call builds the client; later calls with a different config are ignored until
     * reset clears the instance.
     */
    public static void init(AuthInitConfig config) {
        if (instance == null) {
            synchronized (AuthApiClient.class) {
                if (instance == null) {
                    instance = new AuthApiClient(config);
                }
            }
        }
    }

    public static AuthApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AuthApiClient not initialized. Call init() first.");
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setTokenRefresher(TokenRefresher refresher) {
        this.tokenRefresher = refresher;
    }

    public TokenRefresher getTokenRefresher() {
        return tokenRefresher;
    }

    // ========== API Methods ==========

    public RealResponse postCustomToken(String customUid) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("custom_uid", customUid);
        } catch (Exception e) {
            LogUtil.e("JSON build error: " + e.getMessage());
        }
        String body = bodyJson.toString();
        // Unauthenticated call: no Bearer header and no refresh retry, like login and
        // refreshToken.
        String url = config.getBaseUrl() + "/auth/v1/custom_token";
        return doPost(url, body, false, null);
    }

    public RealResponse login(String firebaseIdToken) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("firebase_token", firebaseIdToken);
        } catch (Exception e) {
            LogUtil.e("JSON build error: " + e.getMessage());
        }
        String body = bodyJson.toString();
        String url = config.getBaseUrl() + "/auth/v1/login";
        return doPost(url, body, false, null);
    }

    public RealResponse logout(String accessToken) {
        String url = config.getBaseUrl() + "/auth/v1/logout";
        String body = "{}";
        RealResponse result = doPost(url, body, true, accessToken);
        // Retry happens at most once, and only when the server answers HTTP 200 with status code
        // 1004 or 1005; if the refresher returns null, the first response is returned.
        if (isTokenExpiredResponse(result)) {
            String newToken = tryRefreshToken();
            if (newToken != null) {
                result = doPost(url, body, true, newToken);
            }
        }
        return result;
    }

    public RealResponse deleteAccount(String accessToken) {
        String url = config.getBaseUrl() + "/auth/v1/delete";
        RealResponse result = doDelete(url, true, accessToken);
        // Same single retry as logout, sending the refreshed token.
        if (isTokenExpiredResponse(result)) {
            String newToken = tryRefreshToken();
            if (newToken != null) {
                result = doDelete(url, true, newToken);
            }
        }
        return result;
    }

    public RealResponse refreshToken(String refreshToken) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("refresh_token", refreshToken);
        } catch (Exception e) {
            LogUtil.e("JSON build error: " + e.getMessage());
        }
        String body = bodyJson.toString();
        String url = config.getBaseUrl() + "/auth/v1/token";
        return doPost(url, body, false, null);
    }

    public RealResponse getAccountInfo(String accessToken) {
        String url = config.getBaseUrl() + "/account/v1/info";
        RealResponse result = doGet(url, true, accessToken);
        if (isTokenExpiredResponse(result)) {
            String newToken = tryRefreshToken();
            if (newToken != null) {
                result = doGet(url, true, newToken);
            }
        }
        return result;
    }

    // ========== Internal Request Methods ==========

    private RealResponse doPost(String url, String body, boolean needToken, String accessToken) {
        // The sign covers the exact body string that is sent; a base URL that does not parse
        // yields an error response without any request.
        HttpUrl httpUrl = buildUrlWithSign(url, body);
        if (httpUrl == null) return errorResponse("invalid url: " + url);

        Request.Builder reqBuilder = new Request.Builder()
                .url(httpUrl)
                .post(RequestBody.create(body, JSON));

        // A null or empty token sends the request without Authorization, even when needToken is
        // true.
        if (needToken && !TextUtils.isEmpty(accessToken)) {
            reqBuilder.addHeader("Authorization", "Bearer " + accessToken);
        }

        return execute(reqBuilder.build());
    }

    private RealResponse doGet(String url, boolean needToken, String accessToken) {
        // GET and DELETE carry no body, so the sign is computed over an empty string.
        HttpUrl httpUrl = buildUrlWithSign(url, "");
        if (httpUrl == null) return errorResponse("invalid url: " + url);

        Request.Builder reqBuilder = new Request.Builder()
                .url(httpUrl)
                .get();

        if (needToken && !TextUtils.isEmpty(accessToken)) {
            reqBuilder.addHeader("Authorization", "Bearer " + accessToken);
        }

        return execute(reqBuilder.build());
    }

    private RealResponse doDelete(String url, boolean needToken, String accessToken) {
        HttpUrl httpUrl = buildUrlWithSign(url, "");
        if (httpUrl == null) return errorResponse("invalid url: " + url);

        Request.Builder reqBuilder = new Request.Builder()
                .url(httpUrl)
                .delete();

        if (needToken && !TextUtils.isEmpty(accessToken)) {
            reqBuilder.addHeader("Authorization", "Bearer " + accessToken);
        }

        return execute(reqBuilder.build());
    }

    private RealResponse execute(Request request) {
        RealResponse realResponse = new RealResponse();
        try {
            // Blocks the calling thread until a response arrives or the call timeout ends;
            // body.string() reads the whole body into memory.
            Response response = client.newCall(request).execute();
            realResponse.code = response.code();
            ResponseBody body = response.body();
            if (body != null) {
                realResponse.contentLength = body.contentLength();
                realResponse.result = body.string();
            }
            // Status codes from 400 up keep the raw body as errorMsg and a mapped SDK code in
            // httpErrorCode; for example 404 maps to the generic ERROR_CODE_SERVER_ERROR.
            if (realResponse.code >= 400) {
                realResponse.errorMsg = realResponse.result;
                realResponse.httpErrorCode = mapHttpStatusCode(realResponse.code);
            }
        } catch (IOException e) {
            realResponse.exception = e;
            realResponse.errorMsg = e.getMessage();
            LogUtil.e("Network request error: " + e.getMessage());
        }

        if (LogUtil.isShowLog()) {
            LogUtil.d("response: " + realResponse);
        }

        return realResponse;
    }

    // ========== URL Build & Signature ==========

    private HttpUrl buildUrlWithSign(String url, String reqBody) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) return null;

        // Whole seconds since the epoch, recomputed per request, so a retry gets a fresh timestamp
        // and sign.
        long timestamp = System.currentTimeMillis() / 1000;
        String content = reqBody == null ? "" : reqBody;
        String sign = calculateSign(content, timestamp, config.getSecret());

        // addQueryParameter appends, keeping any query already in the base URL.
        return httpUrl.newBuilder()
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .addQueryParameter("sign", sign)
                .build();
    }

    // ========== Interceptor ==========

    private Interceptor createCommonHeaderInterceptor() {
        Context ctx = config.getContext();
        // The learnings id and luid are read on every request, so an id that becomes available
        // later is picked up; any Throwable while reading it sends an empty header, and header()
        // replaces values the request already had.
        return chain -> {
            String learningsId = "";
            try {
                String id = AnalyzeManager.getLearningsId(ctx);
                if (id != null) learningsId = id;
            } catch (Throwable ignored) {
            }
            String luid = config.getLuid();
            if (luid == null) luid = "";

            Request original = chain.request();
            Request request = original.newBuilder()
                    .header("app", appPackageName)
                    .header("app-version", appVersion)
                    .header("platform", "android")
                    .header("country", country)
                    .header("user-agent", userAgent)
                    .header("learnings-id", learningsId)
                    .header("luid", luid)
                    .header("device-id", deviceId != null ? deviceId : "")
                    .build();
            return chain.proceed(request);
        };
    }

    // ========== Static Helpers ==========

    private static String getUserAgent(Context ctx) {
        // For example package a.b at version 1.2 gives android-a.b-1.2.
        return "android-" + ctx.getPackageName() + "-" + getAppVersion(ctx);
    }

    private static String getCountry(Context ctx) {
        // A cached value wins, so the country is resolved once and then reused on later starts.
        String country = PreferencesUtil.getString(SP_KEY_COUNTRY, "");
        if (!TextUtils.isEmpty(country)) {
            return country.toUpperCase(Locale.US);
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                country = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable e) {
            // ignore
        }
        // Fallback order is SIM country ISO first, then the default locale's country.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // "unset" is returned without caching, so the next construction tries again.
        if (TextUtils.isEmpty(country)) {
            return "unset";
        }
        // Locale.US keeps upper-casing independent of the device's own locale.
        country = country.toUpperCase(Locale.US);
        PreferencesUtil.putString(SP_KEY_COUNTRY, country);
        return country;
    }

    static String calculateSign(String body, long timestamp, String secret) {
        // Body, decimal timestamp and secret are concatenated; a body {} at timestamp 100 signs
        // {}100 followed by the secret.
        String raw = body + timestamp + secret;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(raw.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character sign.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("calculateSign error: " + e.getMessage());
            // On failure an empty sign is still attached to the URL.
            return "";
        }
    }

    /**
     * 检查响应中是否包含 token 过期的业务错误码（1004/1005）。
     */
    private boolean isTokenExpiredResponse(RealResponse resp) {
        // Only HTTP 200 is inspected; a non-JSON body, missing status or other code counts as not
        // expired.
        if (resp.code != 200 || TextUtils.isEmpty(resp.result)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(resp.result);
            JSONObject status = json.optJSONObject("status");
            if (status != null) {
                int bizCode = status.optInt("code", 0);
                return bizCode == 1004 || bizCode == 1005;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 尝试刷新 token，返回新的 access_token（可能为 null）。
     */
    private String tryRefreshToken() {
        // Without a refresher the caller gets the expired response back unchanged.
        if (tokenRefresher == null) return null;

        LogUtil.d("Token expired, auto refreshing...");
        String newToken = tokenRefresher.refreshTokenSync();
        if (newToken != null) {
            LogUtil.d("Token refreshed successfully");
        } else {
            LogUtil.w("Token refresh failed");
        }
        return newToken;
    }

    /**
     * Carries an SDK error code from mapHttpStatusCode or mapServerBizCode alongside the message.
     */
    public static class ServerException extends Exception {
        public final int sdkErrorCode;

        public ServerException(int sdkErrorCode, String message) {
            super(message);
            this.sdkErrorCode = sdkErrorCode;
        }
    }

    /** 解析响应 JSON，返回 data 对象；HTTP/业务错误抛 ServerException，空响应/解析错误抛普通 Exception */
    public static JSONObject parseResponseData(RealResponse realResponse) throws Exception {
        // HTTP errors are checked first; status 401 with body x gives message "401:x" and
        // ERROR_CODE_SERVER_ERROR_401.
        if (realResponse.httpErrorCode != 0) {
            throw new ServerException(realResponse.httpErrorCode,
                realResponse.code + ":" + (realResponse.errorMsg != null ? realResponse.errorMsg : "HTTP error"));
        }

        if (TextUtils.isEmpty(realResponse.result)) {
            throw new Exception("empty response");
        }

        JSONObject json = new JSONObject(realResponse.result);

        JSONObject status = json.optJSONObject("status");
        // A missing status object means success; a status without a code reads as -1, and the
        // getInt that follows then throws a plain JSONException.
        if (status != null && status.optInt("code", -1) != 0) {
            int bizCode = status.getInt("code");
            String bizMsg = status.optString("message", "server error");
            int sdkCode = mapServerBizCode(bizCode);
            throw new ServerException(sdkCode, bizCode + ":" + bizMsg);
        }

        // Returns null when the body has no data object.
        return json.optJSONObject("data");
    }

    static int mapHttpStatusCode(int httpCode) {
        switch (httpCode) {
            case 400: return Constants.ERROR_CODE_SERVER_ERROR_400;
            case 401: return Constants.ERROR_CODE_SERVER_ERROR_401;
            case 403: return Constants.ERROR_CODE_SERVER_ERROR_403;
            case 500: return Constants.ERROR_CODE_SERVER_ERROR_500;
            default:  return Constants.ERROR_CODE_SERVER_ERROR;
        }
    }

    /**
     * Unlisted business codes fall back to the generic server error.
     */
    static int mapServerBizCode(int bizCode) {
        switch (bizCode) {
            case 1004: return Constants.ERROR_CODE_SERVER_ACCESS_TOKEN_INVALID;
            case 1005: return Constants.ERROR_CODE_SERVER_ACCESS_TOKEN_EXPIRED;
            case 1008: return Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_INVALID;
            case 1009: return Constants.ERROR_CODE_SERVER_REFRESH_TOKEN_EXPIRED;
            case 1002: return Constants.ERROR_CODE_SERVER_ACCOUNT_NOT_FOUND;
            case 1003: return Constants.ERROR_CODE_SERVER_ACCOUNT_DELETED;
            case 1006: return Constants.ERROR_CODE_SERVER_SIGN_INVALID;
            case 1007: return Constants.ERROR_CODE_SERVER_TIMESTAMP_EXPIRED;
            case 1001: return Constants.ERROR_CODE_FIREBASE_TOKEN_INVALID;
            default:   return Constants.ERROR_CODE_SERVER_ERROR;
        }
    }

    /**
     * Returns an empty string when the version name is missing or the lookup fails; the user agent
     * then ends with a bare dash.
     */
    private static String getAppVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            if (pInfo.versionName != null) {
                return pInfo.versionName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Marks a request never sent: code 0, no result and httpErrorCode 0, which parseResponseData
     * reports as "empty response".
     */
    private static RealResponse errorResponse(String msg) {
        RealResponse r = new RealResponse();
        r.errorMsg = msg;
        return r;
    }

    /**
     * Clears the singleton so the next init builds a new client from its config.
     */
    static void reset() {
        instance = null;
    }
}
