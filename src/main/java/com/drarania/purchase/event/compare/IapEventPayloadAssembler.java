/*
 * Builds the JSON stored for each compare event. buildEvent wraps the params in one event object,
 * and assemble makes it the single element of an events array placed beside three property blocks
 * taken from the analytics snapshot.
 */
package com.drarania.purchase.event.compare;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pure json assembly utilities: single event + payload.
 */
public class IapEventPayloadAssembler {

    public static final String EVENT_NAME_IAP_PURCHASE_2 = "iap_purchase_2";

    private static final String KEY_PROPERTY = "property";
    private static final String KEY_USER_PROPERTY = "user_property";
    private static final String KEY_EVENT_PROPERTY = "event_property";

    /**
     * Assemble a single event, in field order: event_id/event_name/event_local_timestamp/network_status/param.
     * The local timestamp is in microseconds.
     */
    public static JSONObject buildEvent(JSONObject param, String network) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", UUID.randomUUID().toString());
            event.put("event_name", EVENT_NAME_IAP_PURCHASE_2);
            // Milliseconds are multiplied by 1000, so 1234 ms becomes "1234000"; precision stays
            // at milliseconds, and the value is sent as a string.
            event.put("event_local_timestamp", String.valueOf(System.currentTimeMillis() * 1000L));
            event.put("network_status", network);
            // A null param becomes an empty object, so the event still carries a param key.
            event.put("param", param == null ? new JSONObject() : param);
        } catch (Throwable ignored) {
        }
        return event;
    }

    /**
     * Assemble the upload payload: property/events/user_property/event_property.
     * propertiesSnapshot may be null or with missing fields,
     * filled with empty objects as a whole block.
     */
    public static JSONObject assemble(JSONObject event, JSONObject propertiesSnapshot) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(KEY_PROPERTY, optOrEmpty(propertiesSnapshot, KEY_PROPERTY));
            // Each payload holds exactly one event; a null event becomes an empty object.
            payload.put("events", new JSONArray().put(event == null ? new JSONObject() : event));
            payload.put(KEY_USER_PROPERTY, optOrEmpty(propertiesSnapshot, KEY_USER_PROPERTY));
            payload.put(KEY_EVENT_PROPERTY, optOrEmpty(propertiesSnapshot, KEY_EVENT_PROPERTY));
        } catch (Throwable ignored) {
        }
        return payload;
    }

    private static JSONObject optOrEmpty(JSONObject snapshot, String key) {
        if (snapshot == null) {
            return new JSONObject();
        }
        // optJSONObject also returns null when the key holds a non-object value such as a string,
        // so that case becomes an empty object too.
        JSONObject value = snapshot.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }
}
