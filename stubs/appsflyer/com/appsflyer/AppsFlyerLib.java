// Stand-in for the AppsFlyer SDK: its attribution service cannot be reached here. Started with a
// dev key, it works out the install's conversion data itself: no install referrer or ad click
// can reach this device, so the install is organic; the install time and whether this is the
// first launch come from its own record of the first start. The data reaches the listener on the
// main thread a moment after start, as a server answer would; without a dev key it fails.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final long ANSWER_DELAY_MS = 300;
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String devKey;
	private AppsFlyerConversionListener listener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		this.listener = listener;
		return this;
	}

	public synchronized void start(Context context) {
		AppsFlyerConversionListener target = listener;
		if (TextUtils.isEmpty(devKey)) {
			Log.e(TAG, "start: no dev key");
			if (target != null) {
				new Handler(Looper.getMainLooper()).post(() -> target.onConversionDataFail("devKey is missing"));
			}
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
		long installTime = prefs.getLong("install_time", 0L);
		boolean firstLaunch = installTime == 0L;
		if (firstLaunch) {
			installTime = System.currentTimeMillis();
			prefs.edit().putLong("install_time", installTime).apply();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("af_status", "Organic");
		data.put("is_first_launch", firstLaunch);
		data.put("install_time", format.format(new Date(installTime)));
		Log.i(TAG, "start: conversion data " + data);
		if (target != null) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> target.onConversionDataSuccess(data), ANSWER_DELAY_MS);
		}
	}
}
