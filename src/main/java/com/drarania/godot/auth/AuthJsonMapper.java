package com.drarania.godot.auth;

import com.google.gson.Gson;
import com.drarania.godot.auth.util.BridgeLogUtil;

/**
 * Centralized JSON conversion for Java POJOs returned to Godot.
 */
public final class AuthJsonMapper {

    private static final String TAG = "Bridge_AuthJsonMapper";
    /**
     * A Gson instance is thread-safe, so one is shared by all callbacks.
     */
    private static final Gson gson = new Gson();

    private AuthJsonMapper() {}

    /**
     * Convert an object to JSON. Returns "null" for null input,
     * or "{}" if serialization fails.
     */
    public static String toJson(Object object) {
        if (object == null) return "null";
        try {
            return gson.toJson(object);
        } catch (Throwable t) {
            // The caller learns of the failure only through this value, and Godot sees it as an
            // empty object.
            BridgeLogUtil.e(TAG, "toJson failed: " + t.getMessage(), t);
            return "{}";
        }
    }
}
