/*
 * Sends one stored event per call as a signed HTTP POST through a single OkHttp client built in
 * the constructor from the init parameters. upload gzips the event JSON and Base64-encodes it,
 * then signs that text with an MD5 of it plus the secret. It posts the text as text/plain, with
 * product, version and user-agent headers, to the debug or production path chosen by isDebug.
 */
package com.drarania.purchase.event.compare;

import android.os.Build;

import com.drarania.learningsanalyze.util.Base64Util;
import com.drarania.learningsanalyze.util.EncryptUtil;
import com.drarania.learningsanalyze.util.GzipUtil;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.Utils;
import com.drarania.purchase.util.PurchaseLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Iap compare event upload service, posting to the production or debug path.
 */
public class IapEventUploader {

    private static final String TAG = "Purchase_IapEventUploader";

    private static final String BASE_URL = "https://events.example";
    private static final String PATH_PROD = "/v1/iap-event";
    private static final String PATH_DEBUG = "/v1/debug-iap-event";
    private static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");

    private final OkHttpClient mOkHttpClient;
    private final boolean isDebug;
    private final String mKeyId;
    private final String mSecret;
    private final String mProductionId;
    private final String mAppVersion;
    private final String mBundleId;

    public IapEventUploader(PurchaseInitParameter initParam) {
        mProductionId = initParam.getProductionId();
        mKeyId = initParam.getIapKeyId();
        mSecret = initParam.getIapSecret();
        isDebug = initParam.isDebug();
        mAppVersion = Utils.getVersionName(initParam.getContext());
        mBundleId = initParam.getContext().getPackageName();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> PurchaseLogUtil.log(TAG, "eventUpload " + message));
        // Bodies are logged only when showLog is set; otherwise the interceptor logs nothing.
        loggingInterceptor.setLevel(
                initParam.isShowLog() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // retryOnConnectionFailure lets OkHttp retry some connection failures within one call, and
        // the 30-second limits apply separately to connect, read and write.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        PurchaseLogUtil.log(TAG, "uploader created. isDebug=" + isDebug
                + ", productionId=" + mProductionId + ", keyId=" + mKeyId
                + ", appVersion=" + mAppVersion + ", bundleId=" + mBundleId);
    }

    /**
     * Synchronous upload of one event json, returns the final success status:
     * HTTP 200 -> true, anything else (including HTTP errors/exceptions) -> false.
     */
    public boolean upload(String eventJson) {
        boolean isSuccess = false;
        Response response = null;
        try {
            // The signature is computed over the encoded body text exactly as posted, with the
            // secret appended, not over the raw JSON.
            String dataParams = gzipBase64(eventJson);
            String signature = md5Hex(dataParams + mSecret);
            // The path depends on isDebug; for example, debug true gives /v1/debug-iap-event, with
            // key_id and signature as query parameters.
            String url = BASE_URL + (isDebug ? PATH_DEBUG : PATH_PROD)
                    + "?key_id=" + mKeyId + "&signature=" + signature;
            PurchaseLogUtil.log(TAG, "upload start. path=" + (isDebug ? PATH_DEBUG : PATH_PROD)
                    + ", eventJson length=" + eventJson.length());
            Request request = new Request.Builder()
                    .url(url)
                    .header("production-id", mProductionId)
                    .header("app-version", mAppVersion)
                    .header("user-agent", "android/" + Build.VERSION.RELEASE + " " + mBundleId + "/" + mAppVersion)
                    .post(RequestBody.create(dataParams, MEDIA_TYPE_TEXT_PLAIN))
                    .build();
            response = mOkHttpClient.newCall(request).execute();
            // Only exactly 200 counts as success; any other code, even 201 or 204, returns false
            // and keeps the event for a retry.
            isSuccess = response.code() == 200;
            PurchaseLogUtil.log(TAG, "upload finish. code=" + response.code());
        } catch (Throwable e) {
            PurchaseLogUtil.log(TAG, "upload failed. error=" + e);
        } finally {
            // The response is closed even on non-200 codes to free the connection; it is null when
            // execute or an earlier step threw.
            if (response != null) {
                response.close();
            }
        }
        return isSuccess;
    }

    private String gzipBase64(String eventJson) {
        // Compressing first and then applying Base64 keeps the body as printable text for the
        // text/plain media type.
        byte[] gzipBytes = GzipUtil.compress(eventJson);
        return Base64Util.encodeToString(gzipBytes);
    }

    private String md5Hex(String str) {
        return EncryptUtil.toMd5(str);
    }
}
