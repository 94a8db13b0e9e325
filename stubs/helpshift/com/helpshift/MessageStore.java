// Stand-in for the Helpshift SDK: the support service's message store for one app, kept in the
// app's private preferences. Each message has its author ("user" or "support"), its text, whether
// the user has read it and, for the user's messages, the email, custom metadata and CIFs sent.
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageStore {
	private final SharedPreferences prefs;

	MessageStore(Context context, String appId) {
		prefs = context.getSharedPreferences("helpshift_" + appId, Context.MODE_PRIVATE);
	}

	synchronized List<JSONObject> messages() {
		List<JSONObject> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(prefs.getString("messages", "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Corrupt Helpshift message store", e);
		}
		return list;
	}

	synchronized void addUserMessage(String email, String text, Object metadata, Object cifs) throws JSONException {
		add(new JSONObject().put("author", "user").put("text", text).put("read", true).put("email", email)
				.putOpt("metadata", json(metadata)).putOpt("cifs", json(cifs)));
	}

	synchronized void addSupportMessage(String text) throws JSONException {
		add(new JSONObject().put("author", "support").put("text", text).put("read", false));
	}

	synchronized int unreadCount() {
		int count = 0;
		for (JSONObject m : messages()) {
			if (!m.optBoolean("read")) {
				count++;
			}
		}
		return count;
	}

	synchronized void markAllRead() throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject m : messages()) {
			array.put(m.put("read", true));
		}
		prefs.edit().putString("messages", array.toString()).apply();
	}

	private void add(JSONObject message) {
		List<JSONObject> list = messages();
		list.add(message);
		prefs.edit().putString("messages", new JSONArray(list).toString()).apply();
	}

	private static Object json(Object value) {
		return value instanceof Map ? new JSONObject((Map<?, ?>) value) : null;
	}
}
