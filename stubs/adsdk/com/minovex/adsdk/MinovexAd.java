// Stand-in for the ad SDK (MinovexAd): the ad networks cannot be reached here, so this plain ad
// service serves the placements of the app's ad config itself. init starts it for the Application
// it is given: it reads the config (the asset the parameter names) on the main thread and reports
// to its listener. Each placement has one listener. load fills a placement of the config after a
// short delay (one the config does not name fails with no fill); the ad is then valid and ready
// until it is shown or destroyed. Interstitial and rewarded ads show as a plain full-screen
// placeholder over the resumed activity (a rewarded one completes after its video time unless it is
// closed before), banners as a plain view in the container given, which destroy removes. Each shown
// ad goes to the impression listener. Members nothing in the program reaches throw.
package com.minovex.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.impression.AdImpressionData;
import com.minovex.adsdk.impression.AdRevenueManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinovexAd {
	private static final String TAG = "MinovexAd";
	static final long FILL_DELAY_MS = 500;
	static final long REWARDED_VIDEO_MS = 1000;
	private static final int ERROR_NOT_INITIALIZED = 1;
	private static final int ERROR_CONFIG = 2;
	private static final int ERROR_NO_FILL = 3;
	private static final int ERROR_NOT_READY = 4;
	private static final String NOT_LOADED = "not loaded";
	private static final String LOADING = "loading";
	private static final String READY = "ready";
	private static final String SHOWN = "shown";

	/** The service of the Application that init was last given. */
	private static volatile Service service;

	public static void init(AdInitParameter parameter, IInitListener listener) {
		Service started = new Service(parameter);
		service = started;
		started.main.post(() -> {
			try {
				started.readConfig();
			} catch (Exception e) {
				Log.e(TAG, "ad config " + parameter.configFileName + " unreadable", e);
				listener.onError(new AdError(ERROR_CONFIG, "ad config " + parameter.configFileName + ": " + e));
				return;
			}
			started.log("initialized for " + parameter.productionId + " (debug " + parameter.debug + ", log "
					+ parameter.showLog + ", test mode " + parameter.testMode + ", switch config " + parameter.switchConfig
					+ ", US privacy agreed " + parameter.usPrivacyAgreed + "): placements " + started.placements.keySet());
			listener.onSuccess();
		});
	}

	public static String createShowId() {
		return UUID.randomUUID().toString();
	}

	public static void setADListener(String placementId, IADListener listener) {
		service().listeners.put(placementId, listener);
	}

	public static void load(String placementId) {
		Service s = service();
		Placement p = s.placement(placementId);
		if (p == null) {
			AdError error = s.placements == null
					? new AdError(ERROR_NOT_INITIALIZED, "the ad service is not initialized")
					: new AdError(ERROR_NO_FILL, "no fill: the ad config has no placement " + placementId);
			s.fail(placementId, null, error);
			return;
		}
		String state = s.states.get(placementId);
		if (READY.equals(state)) {
			s.main.post(() -> s.listener(placementId).onADLoaded(p.platform.name()));
			return;
		}
		if (LOADING.equals(state)) {
			return;
		}
		s.states.put(placementId, LOADING);
		s.log("loading " + placementId);
		s.main.postDelayed(() -> {
			// A destroy while loading drops the fill.
			if (s.states.replace(placementId, LOADING, READY)) {
				s.log("filled " + placementId + " with " + p.adUnitId);
				s.listener(placementId).onADLoaded(p.platform.name());
			}
		}, FILL_DELAY_MS);
	}

	public static boolean isReady(String placementId, String scene, String showId) {
		boolean ready = isValid(placementId, scene);
		service().log("ready check " + placementId + " in " + scene + " for show " + showId + ": " + ready);
		return ready;
	}

	public static boolean isValid(String placementId, String scene) {
		return READY.equals(service().states.get(placementId));
	}

	public static void show(String placementId, String scene, String showId) {
		Service s = service();
		Placement p = s.placement(placementId);
		Activity activity = s.resumed;
		String problem = p == null || !isValid(placementId, scene) ? "no ad is ready for " + placementId
				: p.type == AdType.BANNER ? placementId + " is a banner: it shows with showBanner"
				: activity == null ? "no activity to show " + placementId + " over" : null;
		if (problem != null) {
			s.fail(placementId, p, new AdError(ERROR_NOT_READY, problem));
			return;
		}
		s.states.put(placementId, SHOWN);
		s.log("show " + showId + ": " + placementId + " in " + scene);
		activity.runOnUiThread(() -> s.showFullScreen(activity, p, scene));
	}

	public static void showBanner(String placementId, ViewGroup container, String scene) {
		Service s = service();
		Placement p = s.placement(placementId);
		String problem = p == null || !isValid(placementId, scene) ? "no ad is ready for " + placementId
				: p.type != AdType.BANNER ? placementId + " is no banner" : null;
		if (problem != null) {
			s.fail(placementId, p, new AdError(ERROR_NOT_READY, problem));
			return;
		}
		s.states.put(placementId, SHOWN);
		s.main.post(() -> {
			TextView banner = new TextView(container.getContext());
			banner.setText("Banner ad · " + p.adUnitId);
			banner.setGravity(Gravity.CENTER);
			banner.setBackgroundColor(Color.DKGRAY);
			banner.setTextColor(Color.WHITE);
			s.remove(s.banners.put(placementId, banner));
			s.listener(placementId).onADWillShow(p.platform.name());
			container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			s.log("banner " + placementId + " shown in " + scene);
			s.impression(p, scene);
		});
	}

	public static void destroy(String placementId) {
		Service s = service();
		s.states.remove(placementId);
		s.main.post(() -> s.remove(s.banners.remove(placementId)));
		s.log("destroyed " + placementId);
	}

	public static void setAdImpressionListener(AdRevenueManager.AdImpressionListener listener) {
		service().impressionListener = listener;
	}

	/** The mediation debugger (MaxAdapter.openDebugView): the placements of the config and their state. */
	public static void showDebugScreen(Activity activity) {
		Service s = service;
		StringBuilder text = new StringBuilder();
		if (s == null || s.placements == null) {
			text.append("The ad service is not initialized.");
		} else {
			for (Placement p : s.placements.values()) {
				String state = s.states.get(p.id);
				text.append(p.id).append(" · ").append(p.type.name().toLowerCase(Locale.ROOT)).append(" · ")
						.append(p.platform).append(' ').append(p.adUnitId).append(": ")
						.append(state == null ? NOT_LOADED : state).append('\n');
			}
		}
		new AlertDialog.Builder(activity).setTitle("Ad debugger").setMessage(text.toString().trim())
				.setNegativeButton("Close", null).show();
		Log.i(TAG, "debugger shown: " + text.toString().trim().replace("\n", " | "));
	}

	@SafeVarargs
	public static void disableUpdateAdConfigActivity(Class<? extends Activity>... activityClasses) { throw unused(); }

	public static AdUnitInfo getValidAdInfo(String placementId, String scene) { throw unused(); }

	public static void showNative(String placementId, ViewGroup container, String scene, String showId) { throw unused(); }

	public static void setLayoutResId(String placementId, Platform platform, int layoutResId) { throw unused(); }

	public static void setBannerSize(String placementId, BannerSize bannerSize) { throw unused(); }

	public static void disableAdaptiveBanner() { throw unused(); }

	public static String getAdAbTestTag() { throw unused(); }

	public static void muteAd(boolean muted) { throw unused(); }

	public static void pause(String placementId) { throw unused(); }

	public static void resume(String placementId) { throw unused(); }

	public static void registerUid2(Context context, String email) { throw unused(); }

	public static void updateAdConfig() { throw unused(); }

	private static UnsupportedOperationException unused() {
		return new UnsupportedOperationException("the plain ad service has no such job: nothing in the program calls it");
	}

	private static Service service() {
		Service s = service;
		if (s == null) {
			throw new IllegalStateException("MinovexAd.init has not been called");
		}
		return s;
	}

	private static final class Placement {
		final String id;
		final AdType type;
		final Platform platform;
		final String adUnitId;
		final double ecpm;

		Placement(JSONObject json) throws Exception {
			id = json.getString("id");
			type = AdType.valueOf(json.getString("type").toUpperCase(Locale.ROOT));
			platform = Platform.valueOf(json.getString("platform"));
			adUnitId = json.getString("adUnitId");
			ecpm = json.optDouble("ecpm", 0);
		}
	}

	/** One Application's ad service: its config, placements' state and listeners, and its resumed activity. */
	private static final class Service implements Application.ActivityLifecycleCallbacks {
		final AdInitParameter parameter;
		final Handler main = new Handler(Looper.getMainLooper());
		final Map<String, IADListener> listeners = new ConcurrentHashMap<>();
		final Map<String, String> states = new ConcurrentHashMap<>();
		final Map<String, View> banners = new HashMap<>();
		volatile Map<String, Placement> placements;
		volatile AdRevenueManager.AdImpressionListener impressionListener;
		volatile Activity resumed;

		Service(AdInitParameter parameter) {
			this.parameter = parameter;
			parameter.application.registerActivityLifecycleCallbacks(this);
		}

		void readConfig() throws Exception {
			String text;
			try (InputStream in = parameter.application.getAssets().open(parameter.configFileName);
					Scanner scanner = new Scanner(in, "UTF-8")) {
				text = scanner.useDelimiter("\\A").next();
			}
			JSONArray list = new JSONObject(text).getJSONArray("placements");
			Map<String, Placement> read = new LinkedHashMap<>();
			for (int i = 0; i < list.length(); i++) {
				Placement p = new Placement(list.getJSONObject(i));
				read.put(p.id, p);
			}
			placements = read;
		}

		Placement placement(String id) {
			Map<String, Placement> all = placements;
			return all == null ? null : all.get(id);
		}

		IADListener listener(String placementId) {
			IADListener listener = listeners.get(placementId);
			return listener != null ? listener : new IADListener();
		}

		void fail(String placementId, Placement p, AdError error) {
			log(placementId + ": " + error);
			main.post(() -> listener(placementId).onError(p == null ? "" : p.platform.name(), error));
		}

		void showFullScreen(Activity activity, Placement p, String scene) {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			TextView text = new TextView(activity);
			text.setText((p.type == AdType.REWARDED ? "Rewarded ad" : "Interstitial ad") + " · " + p.adUnitId);
			Button close = new Button(activity);
			close.setText("Close");
			close.setOnClickListener(v -> dialog.dismiss());
			layout.addView(text);
			layout.addView(close);
			dialog.setContentView(layout);
			String platform = p.platform.name();
			Runnable reward = () -> {
				log(p.id + " watched to the end");
				listener(p.id).onRewardedVideoCompleted(platform);
			};
			dialog.setOnDismissListener(d -> {
				main.removeCallbacks(reward);
				log(p.id + " closed");
				listener(p.id).onADClose(platform);
			});
			listener(p.id).onADWillShow(platform);
			dialog.show();
			impression(p, scene);
			if (p.type == AdType.REWARDED) {
				main.postDelayed(reward, REWARDED_VIDEO_MS);
			}
		}

		void impression(Placement p, String scene) {
			AdRevenueManager.AdImpressionListener listener = impressionListener;
			if (listener != null) {
				listener.onAdImpression(new AdImpressionData(p.id, scene, p.platform, p.adUnitId, p.type, p.ecpm));
			}
		}

		void remove(View banner) {
			if (banner != null && banner.getParent() instanceof ViewGroup) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
		}

		void log(String message) {
			Log.i(TAG, message);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumed = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (resumed == activity) {
				resumed = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
