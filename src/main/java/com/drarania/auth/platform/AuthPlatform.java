/*
 * Names the supported sign-in platforms as shared constants, each holding the provider id string
 * that ProviderFactory uses as its lookup key; the public constructor also allows other ids.
 */
package com.drarania.auth.platform;

public class AuthPlatform {

    public static final AuthPlatform GOOGLE = new AuthPlatform("google");
    public static final AuthPlatform FACEBOOK = new AuthPlatform("facebook");
    public static final AuthPlatform PLAY_GAMES = new AuthPlatform("playgames");
    public static final AuthPlatform GUEST = new AuthPlatform("guest");

    private final String providerId;

    public String getProviderId() {
        return providerId;
    }

    public AuthPlatform(String providerId) {
        this.providerId = providerId;
    }
}
