// Stand-in for Firebase Analytics: the analytics service cannot be reached here. It keeps the user
// properties, and writes each logged event, with its params and the user properties, to the log
// and as one JSON line to <files dir>/firebase-analytics/events.jsonl.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private final Context context;
	private final Map<String, String> userProperties = new TreeMap<>();

	private FirebaseAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new FirebaseAnalytics(app);
		}
		return instance;
	}

	public synchronized void setUserProperty(String name, String value) {
		if (value == null) {
			userProperties.remove(name);
		} else {
			userProperties.put(name, value);
		}
	}

	/**
	 * Unlike Firebase Analytics, which validates event and parameter names and uploads events to
	 * Google's servers in the background, this stub checks no names, sends nothing, and does its
	 * file write on the calling thread.
	 */
	public synchronized void logEvent(String name, Bundle params) {
		JSONObject record = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					json.put(key, JSONObject.wrap(params.get(key)));
				}
			}
			record.put("name", name).put("params", json).put("user_properties", new JSONObject(userProperties));
		} catch (JSONException e) {
			Log.e(TAG, "Event " + name + " dropped: " + e.getMessage());
			return;
		}
		Log.i(TAG, "Logging event: " + record);
		File dir = new File(context.getFilesDir(), "firebase-analytics");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "events.jsonl"), true)) {
			w.write(record + "\n");
		} catch (IOException e) {
			Log.e(TAG, "Unable to write event " + name, e);
		}
	}
}
