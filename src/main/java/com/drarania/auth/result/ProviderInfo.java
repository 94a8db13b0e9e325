package com.drarania.auth.result;

/**
 * One sign-in method linked to the user. Stored inside UserProfile through Gson, so the field
 * names are the stored JSON keys.
 */
public class ProviderInfo {

    private String providerId;
    private String name;
    private String email;
    private String photoUrl;
    private String uid;

    public ProviderInfo(String providerId, String name, String email, String photoUrl, String uid) {
        this.providerId = providerId;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.uid = uid;
    }

    public String getProviderId() {
        return providerId;
    }
}
