// Stand-in for the AB-test SDK (com.minovex.abtest), which has no file here: only the members its
// callers use. The AB-test service's answer is the data file abtest/abtest_config.json: shipped in
// the app's assets (src/main/assets), copied on the first start to the app's files/abtest/, where
// the stand-in reads it at init and again on each remote fetch (a changed copy is a changed
// result). Group id, country, server tags and what was dyed (tag -> time) persist in its
// SharedPreferences.
package com.minovex.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestManager {
	/** What changed in an update of the AB-test result. */
	public enum UpdateType {
		EXPERIMENT,
		LOC_SER
	}

	public interface LocSerAbResultCallback {
		void onSuccess();

		void onFail();
	}

	public interface AbTestListener {
		/** The values of all experiments, as loaded at init. */
		void onInit(Map<String, Object> params);

		void onRemoteConfigResult();

		/** A fetch changed the experiments (their values) or the LocSer parameters. */
		void onResultUpdate(UpdateType type, Map<String, Object> params);
	}

	private static final String TAG = "AbTest";
	private static final String CONFIG_FILE = "abtest/abtest_config.json";
	private static final String PREFS = "abtest_sdk";
	private static final String KEY_GROUP_ID = "group_id";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_SERVER_TAGS = "server_tags";
	private static final String KEY_DYEING = "dyeing";
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private static Context context;
	private static AbTestListener listener;
	private static JSONObject config;
	/** The parameters of all experiments in config (values(config)). */
	private static Map<String, Object> configValues;

	public static synchronized void init(Context appContext, AbTestListener abTestListener)
			throws IOException, JSONException {
		context = appContext.getApplicationContext();
		listener = abTestListener;
		config = load(context);
		configValues = values(config);
		listener.onInit(configValues);
		listener.onRemoteConfigResult();
	}

	/** The value of the key in any experiment as text; null when no experiment has it. */
	public static synchronized String getString(String key) throws JSONException {
		Object value = configValues.get(key);
		return value == null ? null : value.toString();
	}

	public static synchronized int getInt(String key, int defaultValue) throws JSONException {
		Object value = configValues.get(key);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public static synchronized float getFloat(String key, float defaultValue) throws JSONException {
		Object value = configValues.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
	}

	/** Dyes the experiment that has the key: its tag is recorded with the time. */
	public static synchronized void dyeingTag(String key) throws JSONException {
		for (Object experiment : getAllExperiments().values()) {
			if (((JSONObject) experiment).getJSONObject("params").has(key)) {
				dye(((JSONObject) experiment).getString("tag"));
				return;
			}
		}
		Log.w(TAG, "dyeingTag: no experiment has " + key);
	}

	/** Each experiment (tag, published, params) by its name. */
	public static synchronized Map<String, Object> getAllExperiments() throws JSONException {
		return toMap(config.getJSONObject("experiments"));
	}

	public static synchronized Map<String, Object> getAllPublishExperiments() throws JSONException {
		Map<String, Object> published = getAllExperiments();
		published.values().removeIf(experiment -> !((JSONObject) experiment).optBoolean("published"));
		return published;
	}

	/** The tags of the experiments, the LocSer tag and the server tags, joined by commas. */
	public static synchronized String getAllTag() throws JSONException {
		List<String> tags = new ArrayList<>();
		for (Object experiment : getAllExperiments().values()) {
			tags.add(((JSONObject) experiment).getString("tag"));
		}
		tags.add(config.getJSONObject("locser").getString("tag"));
		JSONArray serverTags = serverTags();
		for (int i = 0; i < serverTags.length(); i++) {
			tags.add(serverTags.getString(i));
		}
		return String.join(",", tags);
	}

	/** The dyed tags, joined by commas. */
	public static synchronized String getDyeingTag() throws JSONException {
		List<String> tags = new ArrayList<>();
		for (Iterator<String> it = dyeing().keys(); it.hasNext(); ) {
			tags.add(it.next());
		}
		return String.join(",", tags);
	}

	public static synchronized String getGroupId(Context context) {
		return prefs(context).getString(KEY_GROUP_ID, config.optString(KEY_GROUP_ID));
	}

	public static synchronized String getCountry(Context context) {
		return prefs(context).getString(KEY_COUNTRY, config.optString(KEY_COUNTRY));
	}

	public static synchronized void setGroupIdAndCountry(Context context, String groupId, String country) {
		prefs(context).edit().putString(KEY_GROUP_ID, groupId).putString(KEY_COUNTRY, country).apply();
	}

	/** Group id, country and the dyed tags with their times. */
	public static synchronized String getAbUserInfoJson(Context context) throws JSONException {
		return new JSONObject().put(KEY_GROUP_ID, getGroupId(context)).put(KEY_COUNTRY, getCountry(context))
				.put(KEY_DYEING, dyeing()).toString();
	}

	/**
	 * Reloads the service's answer on the stand-in's thread (it needs a network); the listener
	 * hears what changed, then the callback onSuccess, both on the main thread. No network or an
	 * unreadable answer gives onFail.
	 */
	public static void getRemoteLocSerAbResult(LocSerAbResultCallback callback) {
		Context app = context;
		executor.execute(() -> {
			boolean loaded = isOnline(app) && reload(app);
			new Handler(Looper.getMainLooper()).post(loaded ? callback::onSuccess : callback::onFail);
		});
	}

	public static synchronized Object getLocSerParam(String key) throws JSONException {
		return config.getJSONObject("locser").getJSONObject("params").opt(key);
	}

	public static synchronized Map<String, Object> getAllLocSerParams() throws JSONException {
		return toMap(config.getJSONObject("locser").getJSONObject("params"));
	}

	/** Dyes the LocSer tag when its parameters have the key. */
	public static synchronized void dyeingLocSerTag(String key) throws JSONException {
		JSONObject locSer = config.getJSONObject("locser");
		if (locSer.getJSONObject("params").has(key)) {
			dye(locSer.getString("tag"));
		} else {
			Log.w(TAG, "dyeingLocSerTag: no LocSer parameter " + key);
		}
	}

	/** The server's tags: both lists together replace the tags set before. */
	public static synchronized void setServerTag(List<String> tags, List<String> moreTags) {
		JSONArray all = new JSONArray(tags);
		for (String tag : moreTags) {
			all.put(tag);
		}
		prefs(context).edit().putString(KEY_SERVER_TAGS, all.toString()).apply();
	}

	/** Dyes a tag the server set; any other tag is not dyed. */
	public static synchronized void dyeingServerTag(String tag) throws JSONException {
		JSONArray serverTags = serverTags();
		for (int i = 0; i < serverTags.length(); i++) {
			if (serverTags.getString(i).equals(tag)) {
				dye(tag);
				return;
			}
		}
		Log.w(TAG, "dyeingServerTag: the server set no tag " + tag);
	}

	private static synchronized boolean reload(Context app) {
		JSONObject fresh;
		Map<String, Object> values;
		Map<String, Object> locSerParams;
		try {
			fresh = load(app);
			values = values(fresh);
			locSerParams = toMap(fresh.getJSONObject("locser").getJSONObject("params"));
		} catch (IOException | JSONException e) {
			Log.w(TAG, "cannot read " + CONFIG_FILE, e);
			return false;
		}
		AbTestListener abTestListener = listener;
		Handler main = new Handler(Looper.getMainLooper());
		if (!fresh.optString("experiments").equals(config.optString("experiments"))) {
			main.post(() -> abTestListener.onResultUpdate(UpdateType.EXPERIMENT, values));
		}
		if (!fresh.optString("locser").equals(config.optString("locser"))) {
			main.post(() -> abTestListener.onResultUpdate(UpdateType.LOC_SER, locSerParams));
		}
		config = fresh;
		configValues = values;
		return true;
	}

	/** The service's answer: the copy in files/, made from the shipped asset on the first start. */
	private static JSONObject load(Context app) throws IOException, JSONException {
		File file = new File(app.getFilesDir(), CONFIG_FILE);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try (InputStream in = app.getAssets().open(CONFIG_FILE)) {
				Files.copy(in, file.toPath());
			}
		}
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** The parameters of all experiments by key. */
	private static Map<String, Object> values(JSONObject answer) throws JSONException {
		Map<String, Object> values = new LinkedHashMap<>();
		JSONObject experiments = answer.getJSONObject("experiments");
		for (Iterator<String> it = experiments.keys(); it.hasNext(); ) {
			values.putAll(toMap(experiments.getJSONObject(it.next()).getJSONObject("params")));
		}
		return values;
	}

	private static void dye(String tag) throws JSONException {
		prefs(context).edit().putString(KEY_DYEING, dyeing().put(tag, System.currentTimeMillis()).toString()).apply();
		Log.i(TAG, "dyed " + tag);
	}

	private static JSONObject dyeing() throws JSONException {
		return new JSONObject(prefs(context).getString(KEY_DYEING, "{}"));
	}

	private static JSONArray serverTags() throws JSONException {
		return new JSONArray(prefs(context).getString(KEY_SERVER_TAGS, "[]"));
	}

	private static boolean isOnline(Context app) {
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
		return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String key = it.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}
