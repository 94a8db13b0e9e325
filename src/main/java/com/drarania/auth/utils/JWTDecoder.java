/*
 * Reads claims from a JWT-style token without checking any signature: payloadData
 * base64url-decodes the second dot-separated segment, decode parses those bytes as a JSON object,
 * and the accessors read exp and account_id from it, turning every failure into null or -1.
 */
package com.drarania.auth.utils;

import android.util.Base64;

import org.json.JSONObject;

public final class JWTDecoder {

    private JWTDecoder() {
    }

    public static JSONObject decode(String token) {
        byte[] data = payloadData(token);
        if (null == data) return null;
        try {
            return new JSONObject(new String(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static long expirationTimestamp(String token) {
        JSONObject json = decode(token);
        return null == json ? -1 : json.optLong("exp", -1);
    }

    public static String getAccountId(String token) {
        JSONObject json = decode(token);
        if (null == json) return null;
        String id = json.optString("account_id", null);
        if (id == null || id.isEmpty()) return null;
        return id;
    }

    private static byte[] payloadData(String token) {
        if (token == null || token.isEmpty()) return null;
        // split takes a regex, so the dot is escaped; "a.b.c" gives three parts and only parts[1]
        // is decoded, while a token with no dot such as "a" yields one part and returns null.
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;

        String payloadPart = parts[1];
        int flag = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;
        try {
            return Base64.decode(payloadPart, flag);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
