/*
 * Resolves a provider id to one cached AuthProvider instance, loading the class named for that id
 * in KNOWN_PROVIDERS by reflection on first use, so provider modules absent from the build are
 * tolerated. A null, empty or unknown id, or a class that cannot be loaded or created, yields a
 * provider whose operations do nothing. addAuthProvider writes an instance straight into the same
 * cache.
 */
package com.drarania.auth.platform;

import android.content.Intent;
import android.text.TextUtils;

import com.drarania.auth.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderFactory {

    /**
     * Cache keyed by provider id; being concurrent, computeIfAbsent runs the creating function
     * once for an absent id even under concurrent lookups.
     */
    private static final Map<String, AuthProvider> sAuthProviderMap = new ConcurrentHashMap<>();

    private static final Map<String, String> KNOWN_PROVIDERS = new HashMap<>();

    static {
        KNOWN_PROVIDERS.put(
                AuthPlatform.GOOGLE.getProviderId(),
                "com.drarania.auth.google.LxGoogleAuthProvider");
        KNOWN_PROVIDERS.put(
                AuthPlatform.FACEBOOK.getProviderId(),
                "com.drarania.auth.facebook.LxFacebookAuthProvider");
        KNOWN_PROVIDERS.put(
                AuthPlatform.PLAY_GAMES.getProviderId(),
                "com.drarania.auth.playgames.LxPlayGamesV2AuthProvider");
        KNOWN_PROVIDERS.put(
                AuthPlatform.GUEST.getProviderId(),
                "com.drarania.auth.platform.GuestAuthProvider");
    }

    public static AuthProvider obtainProvider(AuthPlatform authPlatform) {
        if (authPlatform == null) {
            return getDefaultProvider();
        }

        return obtainProvider(authPlatform.getProviderId());
    }

    public static AuthProvider obtainProvider(String providerId) {
        if (TextUtils.isEmpty(providerId)) {
            return getDefaultProvider();
        }

        // Only ids listed here are resolved, so a provider stored through addAuthProvider under
        // any other id is never returned by this method.
        String providerClassName = KNOWN_PROVIDERS.get(providerId);
        if (providerClassName == null) {
            return getDefaultProvider();
        }

        return sAuthProviderMap.computeIfAbsent(providerId, key -> {
            try {
                Class<?> providerClass = Class.forName(providerClassName);
                return (AuthProvider) providerClass.newInstance();
            } catch (ClassNotFoundException e) {
                LogUtil.w("Provider module not found: " + providerId);
                // The fallback returned here is stored under providerId like a real provider, so
                // later calls for that id reuse it without retrying the class load.
                return getDefaultProvider();
            } catch (Exception e) {
                LogUtil.e("Failed to create provider: " + e.getMessage());
                return getDefaultProvider();
            }
        });
    }

    public static void addAuthProvider(AuthProvider authProvider) {
        if (authProvider == null || TextUtils.isEmpty(authProvider.getProviderId())) {
            throw new IllegalArgumentException("authProvider is null or authProvider.getProviderId() is null");
        }

        sAuthProviderMap.put(authProvider.getProviderId(), authProvider);
    }

    /**
     * Each call builds a new anonymous provider with an empty id whose operations are all the base
     * class's empty bodies.
     */
    private static AuthProvider getDefaultProvider() {
        return new AuthProvider() {
            @Override
            public String getProviderId() {
                return "";
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        };
    }
}
