/*
 * Holds a signed-in user's profile and converts it to and from JSON with Gson. fromJson also
 * copies values from older key names when the newer fields are empty, and updateFromLoginResponse
 * fills the id from a login response and reports whether the user is new. Conversion failures are
 * logged and turned into an empty string or null rather than thrown.
 */
package com.drarania.auth.result;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarania.auth.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    private String name;
    private String firebaseUid;
    private String photoUrl;
    private String email;
    private String id;

    private String providerId;
    /**
     * Starts as an empty list, but setProviders stores whatever it is given, including null.
     */
    private List<ProviderInfo> providers = new ArrayList<>();


    public UserProfile() {
    }

    public UserProfile(String name, String firebaseUid, String photoUrl, String email) {
        this.name = name;
        this.firebaseUid = firebaseUid;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    public void setProviderId(String platform){
        this.providerId = platform;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }

    public String getFirebaseUid() {
        return firebaseUid;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProviders(List<ProviderInfo> providers) {
        this.providers = providers;
    }

    public List<ProviderInfo> getProviders() {
        return providers;
    }

    @Override
    public String toString() {
        try {
            // A separate pretty-printing Gson gives readable log output; toJson uses the shared
            // compact one.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return "UserProfile: " + gson.toJson(this);
        } catch (Exception e) {
            LogUtil.e("UserProfile error: " + e.getMessage());
        }
        return "";
    }

    public String toJson() {
        try {
            Gson gson = getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            LogUtil.e("UserProfile error: " + e.getMessage());
        }
        return "";
    }

    public static UserProfile fromJson(String json) {
        // Null or empty input, and any parse failure below, give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = getGson();
            UserProfile profile = gson.fromJson(json, UserProfile.class);

            // Handle backward compatibility with old field names
            if (profile != null) {
                profile.migrateFromLegacy(json);
            }
            return profile;
        } catch (Exception e) {
            LogUtil.e("UserProfile error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Runs after Gson has filled the fields and only sets name or firebaseUid while still null or
     * empty; for example {"userName":"A"} sets name to A, while {"name":"B","userName":"A"} keeps
     * B. A JSON error leaves the profile as Gson built it.
     */
    private void migrateFromLegacy(String json) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            // Migrate old field names: userName -> name, userId -> firebaseUid
            if ((this.name == null || this.name.isEmpty()) && jsonObject.has("userName")) {
                this.name = jsonObject.getString("userName");
            }
            if ((this.firebaseUid == null || this.firebaseUid.isEmpty()) && jsonObject.has("userId")) {
                this.firebaseUid = jsonObject.getString("userId");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lazily creates one Gson shared by toJson and fromJson.
     */
    private static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    private static Gson gson;

    /**
     * Update the user ID from a login response.
     * @param data login response data object
     * @return true if user is new
     */
    public boolean updateFromLoginResponse(JSONObject data) {
        // Without data nothing changes and the user is treated as not new.
        if (data == null) {
            return false;
        }
        try {
            if (data.has("user_id")) {
                this.id = data.getString("user_id");
            }
        } catch (JSONException e) {
            LogUtil.e("UserProfile error: " + e.getMessage());
        }
        // is_new_user is read even when reading user_id failed; a missing key gives false.
        return data.optBoolean("is_new_user", false);
    }

}
