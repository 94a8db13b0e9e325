package com.drarania.analyze.platform;

import java.util.Map;

/**
 * Hears AppsFlyer's conversion data, with every value as text; each method does nothing unless
 * overridden.
 */
public abstract class AppsflyerCallback {
    public void onConversionDataSuccess(Map<String, String> map) {
    }

    public void onConversionDataFail(String errorMessage) {
    }
}
