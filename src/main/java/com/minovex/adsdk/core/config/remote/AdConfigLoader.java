/*
 * Fetches the remote ad configuration over HTTP and returns the response's data object. The
 * constructor fixes the endpoint once from the debug flag, dev mode and production id.
 * requestConfig then posts a JSON body built from the options, the A/B user tags, trace info from
 * getRequestTraceInfo, and device and ad state from getUserAdInfo. The call is synchronous, and
 * every unusable outcome is signalled by throwing: background state, HTTP failure, empty body,
 * not-updated status or any other status. A listener, if given, receives the response headers and
 * the response trace info during the call.
 */
package com.minovex.adsdk.core.config.remote;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.cache.AdRecordManager;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.Options;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.http.HTTPUtils;
import com.minovex.adsdk.utils.DateUtils;
import com.minovex.adsdk.utils.IBMUtils;
import com.minovex.adsdk.utils.PackageUtils;
import com.minovex.adsdk.utils.Utils;

import java.io.IOException;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AdConfigLoader {
    private final String TAG = "ADSDK_AdConfigLoader";
    private final Options options;
    private final OkHttpClient mOkHttpClient;
    private final String mUrl;
    private final String mProduction;

    public AdConfigLoader(AdInitParameter initParams, Options options) {
        mOkHttpClient = HTTPUtils.getOkHttpClient(options);
        this.options = options;
        // Debug selects the test host, but the dev-mode check below overrides either choice with
        // the stage host.
        String baseUrl = initParams.isDebug() ? "https://api-test.example" : "https://api.example";
        mProduction = initParams.getProductionId();
        // The production id is part of the path, so one loader always requests the config of one
        // production.
        mUrl = (AdDebugManager.get().isDevMode() ? "https://api-stage.example" : baseUrl) + "/adconfig/v7.1"
                + "/production/" + initParams.getProductionId() + "/strategies";
    }

    public JSONObject requestConfig(AbUserTagData abUserTagData, OnResponseMetadataListener onResponseMetadataListener)
            throws Throwable {
        // Checked first, so no tags are recorded and no request is sent while the app is in the
        // background.
        if (AppStatus.getInstance().isAppInBackground()) {
            throw new RemoteConfigError.BackGroundException("In background");
        }
        // Records the media source before the request is built; it stays recorded even if the
        // request later fails.
        IBMUtils.setMediaSource(abUserTagData.getMediaSource());
        //encode查询参数
        HttpUrl.Builder builder = Objects.requireNonNull(HttpUrl.parse(mUrl)).newBuilder();
        Application application = AdLifecycleManager.get().getApplication();
        // Kept as a String and stored as one below, so userInfo is sent as an escaped JSON string,
        // not as a nested object.
        String abJson = abUserTagData.toJson(application);
        builder.addQueryParameter("apiKey", "YOUR_API_KEY");

        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("User-Agent", PackageUtils.getLearningsCaller(application));

        JSONObject productConfig = new JSONObject();
        productConfig.put("initConfigSource", options.getRequestInitSource());
        productConfig.put("userInfo", abJson);
        productConfig.put("requestTraceInfo", getRequestTraceInfo());
        // Uses the config type from options, so needAdType and latestEvents in the body match the
        // requested type.
        productConfig.put("userAdInfo", getUserAdInfo(mProduction, options.getConfigType()));
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(productConfig.toString(), mediaType);

        String url = builder.build().toString();
        Request request = new Request.Builder().headers(headerBuilder.build())
                .url(url).post(body).build();
        // execute() blocks the calling thread until the response arrives or the call fails.
        Response response = mOkHttpClient.newCall(request).execute();

        if (!response.isSuccessful()) {
            // The response is closed before throwing; code() still reads the status that was
            // already received.
            response.close();
            throw new IOException("request fail, http code " + response.code());
        }

        Headers headers = response.headers();
        // Headers are reported before the body is checked, so the listener sees them even when the
        // body later turns out to be unusable.
        if (onResponseMetadataListener != null) {
            onResponseMetadataListener.onHeaderResponse(headers);
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("response body is null");
        }

        // string() reads the whole body; trimming makes a whitespace-only body count as empty.
        String localResponseStr = responseBody.string().trim();
        if (TextUtils.isEmpty(localResponseStr)) {
            throw new IOException("response body to string is null");
        }

        // A body that is not valid JSON throws JSONException out of this method.
        JSONObject root = new JSONObject(localResponseStr);
        // -1 marks a missing status so that it can match neither 0 nor 2001.
        int code = -1;
        JSONObject data = null;
        // Failures here, including a missing data field or a throwing listener, are swallowed and
        // keep whatever code and data were read so far.
        try {
            // when failed, status may be null
            JSONObject status = root.optJSONObject("status");
            if (status != null) {
                code = status.optInt("code");
            }
            // getJSONObject throws when data is absent or not an object, which skips the trace
            // callback and leaves data null.
            data = root.getJSONObject("data");
            if (onResponseMetadataListener != null) {
                // optJSONObject passes null when the data object has no trace info.
                onResponseMetadataListener.onTraceInfoResponse(data.optJSONObject("responseTraceInfo"));
            }

        } catch (Exception ignored) {
        }
        // Example: status code 0 with a data object returns that object; code 0 without data falls
        // through to the IOException reporting code 0.
        if (code == 0 && data != null) {
            return data;
        }

        // Checked after the success case, and any data sent with this code is ignored.
        if (code == 2001) {
            //请求配置成功，但是没有更新
            // It has been the latest version and does not need to be updated.
            throw new RemoteConfigError.ConfigNotUpdateException("No update");
        }
        // Covers every other outcome; for example, a response with no status reports code -1.
        throw new IOException("unuseful response, status code " + code);
    }

    private JSONObject getRequestTraceInfo() {
        JSONObject jsonObject = new JSONObject();
        // Any failure returns the object with whatever keys were added before it.
        try {
            String traceId = UUID.randomUUID().toString();
            // A non-empty request id from options wins; otherwise a fresh random UUID is sent, so
            // each request still carries a trace id.
            jsonObject.put("requestTraceId", options == null || TextUtils.isEmpty(options.getRequestId()) ?
                    traceId : options.getRequestId());
            jsonObject.put("lastResponseTraceId", DataRepository.get().getLastResponseTraceId());
        } catch (Throwable ignored) {
        }
        return jsonObject;
    }

    private JSONObject getUserAdInfo(String production, ConfigType needAdType) {
        JSONObject info = new JSONObject();
        // Keys are added in order inside one try, so a Throwable from any lookup, such as the
        // advertising id, drops that key and every later one while the request is still sent.
        try {
            Context context = AppStatus.getInstance().getApplication();
            // One timestamp feeds both ts, as epoch milliseconds in string form, and clientTime,
            // so both describe the same instant.
            long now = System.currentTimeMillis();
            info.put("sessionId", StatsIdStore.get().getSid());
            info.put("ts", String.valueOf(now));
            info.put("timezone", TimeZone.getDefault().getID());
            info.put("clientTime", DateUtils.formatDateTimeStandard(now));
            info.put("platform", "android");
            info.put("deviceAdvertisingId", AdGaid.getInstance().getGaid(context));
            info.put("app", context.getPackageName());
            info.put("deviceResolution", Utils.getDeviceResolution(context));
            info.put("networkStatus", Utils.getNetworkStatus(context));
            info.put("luid", Utils.getCacheLuid(context));
            info.put("learningsId", Utils.getLearningsId(context));
            info.put("productId", production);
            info.put("deviceOsHardwareModel", Utils.getOsHardwareModel());
            // A null needAdType throws here and is swallowed, leaving uuid and latestEvents out of
            // the body.
            info.put("needAdType", needAdType.getName());
            info.put("uuid", AdUuid.get().getUuid(context));
            // Recent events are fetched for the same type that is sent as needAdType.
            info.put("latestEvents", AdRecordManager.get().getLatestEvents(needAdType));
        } catch (Throwable ignored) {
        }
        return info;
    }

    /**
     * Both callbacks run on the thread that calls requestConfig, during that call.
     */
    public interface OnResponseMetadataListener {
        void onHeaderResponse(Headers headers);

        /**
         * Called only when the response has a data object; the argument can be null.
         */
        void onTraceInfoResponse(JSONObject responseTraceInfo);
    }

    public enum ConfigType {
        CONFIG_TYPE_BANNER("banner"),
        CONFIG_TYPE_INTERSTITIAL("interstitial"),
        CONFIG_TYPE_REWARDED("reward"),
        CONFIG_TYPE_ALL("all");
        /**
         * The value sent to the server as needAdType.
         */
        private final String name;

        public String getName() {
            return name;
        }

        ConfigType(String name) {
            this.name = name;
        }

        /**
         * AdType values other than banner, interstitial and rewarded map to CONFIG_TYPE_ALL; a
         * null type throws NullPointerException from the switch.
         */
        public static ConfigType getRequestAdType(AdType type) {
            switch (type) {
                case BANNER:
                    return CONFIG_TYPE_BANNER;
                case INTERSTITIAL:
                    return CONFIG_TYPE_INTERSTITIAL;
                case REWARDED:
                    return CONFIG_TYPE_REWARDED;
                default:
                    return CONFIG_TYPE_ALL;
            }
        }

    }
}
