/*
 * Keeps analytics configuration and properties in static state shared by every caller, so init
 * must run first: sendEvent, setUserProperty and setEventProperty log and drop their call while no
 * context is set. sendEvent takes a snapshot under the class lock, building one JSON payload and
 * one Firebase Bundle, then sends it to each platform the event lists. LEARNINGS payloads queue on
 * a single upload thread that signs and posts them; FIREBASE events are logged directly. Both ids
 * and both property maps live in one SharedPreferences file, the maps as JSON text read back on
 * init.
 */
package com.drarania.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.drarania.purchase.Utils;
import com.drarania.purchase.event.compare.IapEventPayloadAssembler;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends analytics events to the platforms each one names: LEARNINGS events are posted, one
 * payload each (public, user and event properties with the event), to the analytics endpoint
 * that the manifest's meta-data com.drarania.analyze.ENDPOINT names, signed with the analyze
 * secret; FIREBASE events go to Firebase Analytics with the event properties among their params.
 * User and event properties, the learnings id and the uuid persist.
 */
public class AnalyzeManager {
    private static final String TAG = "AnalyzeManager";
    /**
     * Shared by both ids and both property maps, each under its own key.
     */
    private static final String PREFS_NAME = "learnings_analyze";
    private static final String KEY_LEARNINGS_ID = "learnings_id";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USER_PROPERTIES = "user_properties";
    private static final String KEY_EVENT_PROPERTIES = "event_properties";
    private static final String META_ENDPOINT = "com.drarania.analyze.ENDPOINT";
    private static final String FIREBASE_VALUE = "value";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Uploads run one at a time, in the order the events were sent.
     */
    private static final ExecutorService sUploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client for every upload, so its connection pool is reused across events.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Insertion-ordered and guarded by the class lock; each change rewrites the whole map as one
     * JSON string under KEY_USER_PROPERTIES.
     */
    private static final Map<String, String> sUserProperties = new LinkedHashMap<>();
    /**
     * Same rules as the user map, under KEY_EVENT_PROPERTIES; these are attached to every later
     * event and are never given to Firebase as user properties.
     */
    private static final Map<String, String> sEventProperties = new LinkedHashMap<>();
    /**
     * Null until init; sendEvent, setUserProperty and setEventProperty check it and drop their
     * call while it is null.
     */
    private static Context sContext;
    private static String sProductionId;
    private static String sKeyId;
    private static String sSecret;
    private static String sEndpoint;
    private static String sAppVersion;
    /**
     * Sent as first_open_time among every payload's public properties.
     */
    private static long sFirstOpenTime;

    public static synchronized void init(Context context, String productionId, String keyId,
                                         String secret, long firstOpenTime) {
        // The application context, so the static field does not keep an activity alive.
        sContext = context.getApplicationContext();
        sProductionId = productionId;
        sKeyId = keyId;
        sSecret = secret;
        sFirstOpenTime = firstOpenTime;
        // Read once here; null when the meta-data is absent, which makes every later upload log
        // and drop its event.
        sEndpoint = readEndpoint(sContext);
        sAppVersion = Utils.getVersionName(sContext);
        SharedPreferences prefs = prefs(sContext);
        // A missing stored value, as on a first run, leaves the map empty; load clears the map
        // first, so a repeated init replaces the entries rather than merging them.
        load(prefs.getString(KEY_USER_PROPERTIES, null), sUserProperties);
        load(prefs.getString(KEY_EVENT_PROPERTIES, null), sEventProperties);
        // Firebase keeps its user properties per process; the stored ones are given to it again.
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(sContext);
        for (Map.Entry<String, String> e : sUserProperties.entrySet()) {
            firebase.setUserProperty(e.getKey(), e.getValue());
        }
    }

    /**
     * Starts AppsFlyer with the dev key; its conversion data, every value as text, reaches the
     * callback.
     */
    public static void startAppsFlyer(Context context, String devKey, AppsflyerCallback callback) {
        Context app = context.getApplicationContext();
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Map<String, String> map = new HashMap<>();
                for (Map.Entry<String, Object> e : conversionData.entrySet()) {
                    // String.valueOf turns a null value into the text "null" and numbers or
                    // booleans into their text form.
                    map.put(e.getKey(), String.valueOf(e.getValue()));
                }
                callback.onConversionDataSuccess(map);
            }

            @Override
            public void onConversionDataFail(String error) {
                callback.onConversionDataFail(error);
            }
        }, app).start(app);
    }

    /**
     * Sends the event, with the properties set so far, to each platform it names.
     */
    public static void sendEvent(Event event) {
        Context context;
        JSONObject payload;
        Bundle firebaseParams;
        // The payload and the params are built under the lock so they see one consistent set of
        // properties; the network and Firebase calls happen after it is released.
        synchronized (AnalyzeManager.class) {
            context = sContext;
            if (context == null) {
                Log.e(TAG, "sendEvent " + event.getName() + ": not initialized, the event is dropped");
                return;
            }
            // A JSONException here escapes from sendEvent as IllegalArgumentException, before any
            // platform is contacted.
            payload = buildPayload(context, event);
            // A copy, so adding the event properties never changes the event's own Bundle; an
            // event property with the same key as a param replaces that param in Firebase only.
            firebaseParams = new Bundle(event.getBundle());
            for (Map.Entry<String, String> e : sEventProperties.entrySet()) {
                firebaseParams.putString(e.getKey(), e.getValue());
            }
        }
        if (event.getValueToSum() != null) {
            // Put last, so it replaces any param or property named "value"; for example
            // setValueToSum(2.5) sends value=2.5 to Firebase.
            firebaseParams.putDouble(FIREBASE_VALUE, event.getValueToSum());
        }
        for (AnalyzePlatform platform : event.getPlatforms()) {
            if (platform == AnalyzePlatform.LEARNINGS) {
                // Serialized now on the caller's thread; the queued task holds only this string,
                // so later property changes cannot alter it. A platform listed twice queues two
                // uploads.
                String body = payload.toString();
                sUploadExecutor.execute(() -> upload(event.getName(), body));
            } else if (platform == AnalyzePlatform.FIREBASE) {
                FirebaseAnalytics.getInstance(context).logEvent(event.getName(), firebaseParams);
            }
        }
    }

    public static void setUserProperty(String key, String value) {
        Context context;
        synchronized (AnalyzeManager.class) {
            context = sContext;
            if (context == null) {
                Log.e(TAG, "setUserProperty " + key + ": not initialized, dropped");
                return;
            }
            sUserProperties.put(key, value);
            save(context, KEY_USER_PROPERTIES, sUserProperties);
        }
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }

    public static synchronized void setEventProperty(String key, String value) {
        if (sContext == null) {
            Log.e(TAG, "setEventProperty " + key + ": not initialized, dropped");
            return;
        }
        sEventProperties.put(key, value);
        save(sContext, KEY_EVENT_PROPERTIES, sEventProperties);
    }

    /**
     * The id the analytics endpoint knows this install by: made once, then kept.
     */
    public static String getLearningsId(Context context) {
        // Compact form: the 36-character UUID with its four hyphens removed, leaving 32 hex
        // characters.
        return getOrCreateId(context, KEY_LEARNINGS_ID, true);
    }

    /**
     * This install's UUID: made once, then kept.
     */
    public static String getUUID(Context context) {
        return getOrCreateId(context, KEY_UUID, false);
    }

    /**
     * Synchronized so two first calls cannot each create and store a different id; apply writes to
     * disk later, but the in-memory preferences already hold the new value for the next read.
     */
    private static synchronized String getOrCreateId(Context context, String key, boolean compact) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (compact) {
                id = id.replace("-", "");
            }
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static JSONObject buildPayload(Context context, Event event) {
        try {
            JSONObject param = new JSONObject();
            Bundle bundle = event.getBundle();
            // Each param goes through JSONObject.wrap, which turns arrays and collections into
            // JSON arrays; a value it cannot wrap becomes null, and put then leaves that key out.
            for (String key : bundle.keySet()) {
                param.put(key, JSONObject.wrap(bundle.get(key)));
            }
            JSONObject json = new JSONObject();
            // A fresh random id on every call, so the same Event sent twice gets two event ids.
            json.put("event_id", UUID.randomUUID().toString());
            json.put("event_name", event.getName());
            // Milliseconds times 1000, that is microseconds, sent as text: 1500 ms becomes
            // "1500000".
            json.put("event_local_timestamp", String.valueOf(System.currentTimeMillis() * 1000L));
            json.put("network_status", networkStatus(context));
            json.put("param", param);
            if (event.getValueToSum() != null) {
                json.put("value_to_sum", event.getValueToSum().doubleValue());
            }
            JSONObject properties = new JSONObject()
                    .put("property", publicProperties(context))
                    .put("user_property", new JSONObject(sUserProperties))
                    .put("event_property", new JSONObject(sEventProperties));
            // The event JSON and the three property groups go separately to
            // IapEventPayloadAssembler.assemble, whose result is the payload that gets sent.
            return IapEventPayloadAssembler.assemble(json, properties);
        } catch (JSONException e) {
            throw new IllegalArgumentException("event " + event.getName() + " cannot be sent", e);
        }
    }

    private static JSONObject publicProperties(Context context) throws JSONException {
        return new JSONObject()
                .put("production_id", sProductionId)
                .put("app_version", sAppVersion)
                .put("os_version", Build.VERSION.RELEASE)
                .put("device_brand", Build.BRAND)
                .put("device_model", Build.MODEL)
                .put("language", Locale.getDefault().getLanguage())
                .put("country", Locale.getDefault().getCountry())
                .put("uuid", getUUID(context))
                .put("learnings_id", getLearningsId(context))
                .put("first_open_time", sFirstOpenTime);
    }

    /**
     * Runs on the upload thread; the configuration is read under the lock because init may run on
     * another thread.
     */
    private static void upload(String name, String body) {
        String endpoint;
        String keyId;
        String secret;
        synchronized (AnalyzeManager.class) {
            endpoint = sEndpoint;
            keyId = sKeyId;
            secret = sSecret;
        }
        // HttpUrl.parse gives null for text that is not an http or https URL, which is handled
        // like a missing endpoint.
        HttpUrl url = endpoint == null ? null : HttpUrl.parse(endpoint);
        if (url == null) {
            Log.e(TAG, "event " + name + " not sent: no analytics endpoint in " + META_ENDPOINT);
            return;
        }
        // The signature is the MD5 of the exact body followed by the secret, and the posted body
        // is that same string.
        Request request = new Request.Builder()
                .url(url.newBuilder()
                        .addQueryParameter("key_id", keyId)
                        .addQueryParameter("signature", md5(body + secret))
                        .build())
                .header("production-id", String.valueOf(sProductionId))
                .post(RequestBody.create(body, MEDIA_TYPE_JSON))
                .build();
        // Try-with-resources closes the response; a non-2xx code or any exception is only logged,
        // and the event is not retried.
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "event " + name + " not sent: HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "event " + name + " not sent: " + e);
        }
    }

    private static String networkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network or no capabilities all give "none".
        NetworkCapabilities caps = cm == null || cm.getActiveNetwork() == null
                ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "none";
        }
        // Wi-Fi is checked first, so a network that reports both transports counts as "wifi".
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "other";
    }

    private static String readEndpoint(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Meta-data under this key that is not a string reads as null.
            return meta == null ? null : meta.getString(META_ENDPOINT);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x zero-pads it: a digest whose first
            // byte is 0 would otherwise print as only 30 hex digits.
            return String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fills the map from a JSON object; on a parse error it logs and keeps whatever entries were
     * read before the error, possibly none.
     */
    private static void load(String json, Map<String, String> into) {
        into.clear();
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                // getString turns non-string JSON values into their text.
                into.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored properties unreadable: " + e.getMessage());
        }
    }

    private static void save(Context context, String key, Map<String, String> properties) {
        // The whole map is rewritten each time, and apply stores it asynchronously.
        prefs(context).edit().putString(key, new JSONObject(properties).toString()).apply();
    }
}
