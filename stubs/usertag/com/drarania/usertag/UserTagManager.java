// Stand-in for the user-tag SDK (com.drarania.usertag), which has no file here: only the members
// its callers use. It works the inner tags out from the device and the app, keeps the game's local
// tags in its SharedPreferences, reads the remote tags from the data file usertag/remote_tags.json
// of the app's assets (src/main/assets) and makes the LUID once, on its own thread, keeping it in
// its SharedPreferences.
package com.drarania.usertag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.drarania.usertag.data.InnerTagData;
import com.drarania.usertag.data.LocalTagData;
import com.drarania.usertag.data.RemoteTagData;
import com.drarania.usertag.data.UserTagData;
import com.drarania.usertag.luid.LuidListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserTagManager {
	public interface InitListener {
		void onInitSuccess();
	}

	private static final String PREFS = "usertag_sdk";
	private static final String KEY_LOCAL_TAGS = "local_tags";
	private static final String KEY_LUID = "luid";
	private static final String REMOTE_TAGS_FILE = "usertag/remote_tags.json";
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private static Context context;
	private static long firstOpenTime;
	private static Map<String, Object> remoteTags;
	/** Listeners added before the LUID exists; they hear it once it is made. */
	private static final List<LuidListener> luidListeners = new ArrayList<>();

	private UserTagManager() {
	}

	/** Reads the remote tags, then makes the LUID (when it does not exist yet) on its own thread. */
	public static synchronized void init(Context appContext, long firstOpen, InitListener listener)
			throws IOException, JSONException {
		context = appContext.getApplicationContext();
		firstOpenTime = firstOpen;
		try (InputStream in = context.getAssets().open(REMOTE_TAGS_FILE)) {
			remoteTags = toMap(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		luidListeners.clear();
		Context app = context;
		executor.execute(() -> makeLuid(app));
		listener.onInitSuccess();
	}

	public static synchronized UserTagData getUserTagData() throws Exception {
		return new UserTagData(new InnerTagData(context, firstOpenTime), new LocalTagData(toMap(localTags())),
				new RemoteTagData(remoteTags));
	}

	public static synchronized void addLocalTag(String key, String value) throws JSONException {
		saveLocalTags(localTags().put(key, value));
	}

	public static synchronized void addLocalTag(String key, List<String> values) throws JSONException {
		saveLocalTags(localTags().put(key, new JSONArray(values)));
	}

	public static synchronized void removeLocalTag(String key) throws JSONException {
		JSONObject tags = localTags();
		tags.remove(key);
		saveLocalTags(tags);
	}

	/** The LUID, or "" before it is made. */
	public static String getLuid(Context context) {
		return prefs(context).getString(KEY_LUID, "");
	}

	/** The listener hears the LUID on the main thread: now if it exists, else once it is made. */
	public static synchronized void addLuidListener(Context context, LuidListener listener) {
		String luid = getLuid(context);
		if (luid.isEmpty()) {
			luidListeners.add(listener);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> listener.onLUIDGenerated(luid));
		}
	}

	private static void makeLuid(Context app) {
		synchronized (UserTagManager.class) {
			String luid = getLuid(app);
			if (luid.isEmpty()) {
				luid = UUID.randomUUID().toString().replace("-", "");
				prefs(app).edit().putString(KEY_LUID, luid).commit();
			}
			for (LuidListener listener : luidListeners) {
				String made = luid;
				new Handler(Looper.getMainLooper()).post(() -> listener.onLUIDGenerated(made));
			}
			luidListeners.clear();
		}
	}

	private static JSONObject localTags() throws JSONException {
		return new JSONObject(prefs(context).getString(KEY_LOCAL_TAGS, "{}"));
	}

	private static void saveLocalTags(JSONObject tags) {
		prefs(context).edit().putString(KEY_LOCAL_TAGS, tags.toString()).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Tags by key: a string, or a list of strings for an array. */
	private static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			JSONArray array = json.optJSONArray(key);
			if (array == null) {
				map.put(key, json.getString(key));
			} else {
				List<String> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				map.put(key, list);
			}
		}
		return map;
	}
}
