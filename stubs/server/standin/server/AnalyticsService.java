// Stand-in for the maker's analytics endpoint (LEARNINGS events): POST /analytics/v1/events
// ?key_id=...&signature=... with a JSON payload of properties and events. It has no store of app
// secrets, so it checks that an upload names its key and carries an MD5 signature, not the value.
// It keeps every event it accepts (with the payload's properties) and writes each to the log.
package standin.server;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsService {
	public static final String PATH = "/analytics/v1/events";
	private static final String TAG = "AnalyticsEndpoint";
	private static final List<JSONObject> events = new CopyOnWriteArrayList<>();

	private AnalyticsService() {
	}

	static void register(StandInServer server) {
		server.route("POST", PATH, AnalyticsService::upload);
	}

	/** Every event accepted so far, each with the payload's property, user_property and event_property. */
	public static List<JSONObject> events() {
		return events;
	}

	private static StandInServer.Response upload(StandInServer.Request request) throws JSONException {
		String keyId = request.query.get("key_id");
		String signature = request.query.get("signature");
		if (keyId == null || keyId.isEmpty() || signature == null || !signature.matches("[0-9a-f]{32}")) {
			return new StandInServer.Response(401, "{\"code\":401,\"msg\":\"unsigned upload\"}");
		}
		JSONObject payload;
		try {
			payload = new JSONObject(request.body);
		} catch (JSONException e) {
			return new StandInServer.Response(400, "{\"code\":400,\"msg\":\"payload is not JSON\"}");
		}
		JSONArray list = payload.optJSONArray("events");
		int count = list == null ? 0 : list.length();
		for (int i = 0; i < count; i++) {
			JSONObject event = new JSONObject(list.getJSONObject(i).toString());
			for (String block : new String[] {"property", "user_property", "event_property"}) {
				event.put(block, payload.optJSONObject(block) == null ? new JSONObject() : payload.getJSONObject(block));
			}
			events.add(event);
			Log.i(TAG, "key " + keyId + " event " + event.optString("event_name") + " param=" + event.opt("param")
					+ (event.has("value_to_sum") ? " value_to_sum=" + event.opt("value_to_sum") : "")
					+ " user_property=" + event.opt("user_property") + " event_property=" + event.opt("event_property"));
		}
		return new StandInServer.Response(200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"received\":" + count + "}}");
	}
}
