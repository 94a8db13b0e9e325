/*
 * Supplies OkHttp client builders to callers.
 */
package com.drarania.grt.config.https;

import okhttp3.OkHttpClient;

public class HttpsFixUtil {
    /**
     * Returns a new OkHttp builder with default settings and nothing else configured.
     */
    public static OkHttpClient.Builder getFixHttpsBuilder() {
        return new OkHttpClient.Builder();
    }

}
