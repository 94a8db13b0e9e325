package com.syvora.game;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The state the app keeps in static fields, which a new process starts without. Robolectric keeps
 * the app's classes loaded from test to test, so each start (and the relaunch command) clears it,
 * before the Application is created (robolectric.properties: lazyApplication): the Application's
 * signal queue and emitter, the kit's AdModule (so that onCreate starts the ads), the auth SDK's singletons, the Firebase Auth stand-in (its accounts
 * live in the process) and the Facebook stand-in's current token. What the app saved in its files
 * and preferences stays.
 */
final class AppProcess {
	private AppProcess() {
	}

	static void restart() throws Exception {
		field(MeowdokuApplication.class.getName(), "signalEmitter").set(null, null);
		((java.util.List<?>) get(MeowdokuApplication.class.getName(), "pendingSignals")).clear();
		clear("com.drarania.unikit.module.AdModule", "isInitialized");
		restartAuth();
	}

	/** The relaunch command keeps the Robolectric Application (its onCreate is not run again). */
	static void restartAuth() throws Exception {
		Object tokens = get("com.drarania.auth.TokenManager", "instance");
		if (tokens != null) {
			java.lang.reflect.Method stop = tokens.getClass().getDeclaredMethod("stopAutoRefresh");
			stop.setAccessible(true);
			stop.invoke(tokens);
		}
		ExecutorService executor = (ExecutorService) get("com.drarania.auth.LxAuth", "singleThreadExecutor");
		if (executor != null) {
			executor.shutdownNow();
			executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
		}
		clear("com.drarania.auth.LxAuth", "singleThreadExecutor", "hasInit", "authProvider", "currentUser",
				"authDelegate", "authInitConfig", "isOperating");
		clear("com.drarania.auth.network.AuthApiClient", "instance");
		clear("com.drarania.auth.TokenManager", "instance");
		clear("com.drarania.auth.utils.PreferencesUtil", "preferences");
		((Map<?, ?>) get("com.drarania.auth.platform.ProviderFactory", "sAuthProviderMap")).clear();
		clear(FirebaseAuth.class.getName(), "instance");
		AccessToken.setCurrentAccessToken(null);
	}

	private static Field field(String className, String name) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object get(String className, String name) throws Exception {
		return field(className, name).get(null);
	}

	private static void clear(String className, String... names) throws Exception {
		for (String name : names) {
			Field field = field(className, name);
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
	}
}
