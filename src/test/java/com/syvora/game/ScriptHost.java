package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.GodotScriptRunner;
import org.godotengine.godot.plugin.GodotPlugin;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.server.StandInServer;

/**
 * The start under Robolectric: launches GodotApp (and so the Godot stand-in and its plugins) and
 * plays scripts of calls through GodotScriptRunner. Besides the calls it adds the host's commands
 * that stand for time and for what the user does:
 *   wait MS                 lets MS of app time pass (background threads get real time too)
 *   intent {"key":"value"}  delivers a new intent with these extras to the running activity
 *   shortcut ID             the user launches the app from the dynamic shortcut ID
 *   background / foreground the user leaves the app and comes back
 *   click "Text"            the user taps the button Text of the dialog on screen
 *   network wifi|none       the device's network (it starts on validated Wi-Fi)
 * Each host is a new start of the app's process: the Application (created lazily, see
 * robolectric.properties) is created after the process-wide signal queue is reset.
 */
public final class ScriptHost {
	public final ActivityController<GodotApp> controller;
	public final GodotScriptRunner runner;
	private final PrintStream out;
	private int logsShown;

	public ScriptHost(PrintStream out) throws java.io.IOException {
		this.out = out;
		StandInServer.start();
		runner = new GodotScriptRunner(out);
		newProcess();
		installProviders();
		setNetwork("wifi");
		controller = Robolectric.buildActivity(GodotApp.class).setup();
		runner.attach(controller.get().getGodot());
		runner.addCommand("wait", args -> waitFor(Long.parseLong(args)));
		runner.addCommand("intent", args -> deliver(new Intent(controller.get(), GodotApp.class), args));
		runner.addCommand("shortcut", this::launchShortcut);
		runner.addCommand("background", args -> controller.pause().stop());
		runner.addCommand("foreground", args -> controller.restart().resume());
		runner.addCommand("click", args -> clickDialogButton(args.replaceAll("^\"|\"$", "")));
		runner.addCommand("network", ScriptHost::setNetwork);
		idle();
	}

	public GodotApp activity() {
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends GodotPlugin> T plugin(String name) {
		return (T) controller.get().getGodot().getPlugin(name);
	}

	/** Runs the main looper's due tasks, then prints the signals and the new log lines. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		runner.flushSignals();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (item.type >= Log.DEBUG) {
				out.println("  log " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
			}
		}
	}

	public int run(List<String> lines) {
		for (String line : lines) {
			runner.runLine(line);
			idle();
		}
		return runner.getErrors();
	}

	/** App time passes in up to 100 steps; background threads get up to 3 s of real time. */
	public void waitFor(long ms) throws InterruptedException {
		long step = Math.max(20, ms / 100);
		long realStep = Math.max(1, Math.min(step, 3000 / Math.max(1, ms / step)));
		for (long passed = 0; passed < ms; passed += step) {
			Thread.sleep(realStep);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - passed)));
			runner.flushSignals();
		}
	}

	/**
	 * Robolectric keeps static state between tests, where Android starts a new process: the
	 * Application's signal queue is emptied and unbound, as it is when the process starts.
	 */
	private static void newProcess() {
		try {
			Field emitter = MeowdokuApplication.class.getDeclaredField("signalEmitter");
			emitter.setAccessible(true);
			emitter.set(null, null);
			Field pending = MeowdokuApplication.class.getDeclaredField("pendingSignals");
			pending.setAccessible(true);
			((List<?>) pending.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Robolectric does not create the manifest's content providers, as Android does at start. */
	@SuppressWarnings("unchecked")
	private static void installProviders() throws java.io.IOException {
		Context context = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
				Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name),
						provider.authority);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new java.io.IOException(e);
		}
	}

	/** wifi: the active network is a validated Wi-Fi network; none: there is none. */
	private static void setNetwork(String type) {
		boolean online = type.equals("wifi");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager shadow = shadowOf(cm);
		shadow.setDefaultNetworkActive(true);
		if (online) {
			NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
			shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
		}
		shadow.setDefaultNetworkActive(online);
	}

	private void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new IllegalStateException("No dialog on screen");
		}
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL}) {
			Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				return;
			}
		}
		throw new IllegalArgumentException("The dialog has no button " + text);
	}

	private void deliver(Intent intent, String extrasJson) throws Exception {
		if (!extrasJson.isEmpty()) {
			JSONObject extras = new JSONObject(extrasJson);
			for (java.util.Iterator<String> it = extras.keys(); it.hasNext(); ) {
				String key = it.next();
				intent.putExtra(key, extras.getString(key));
			}
		}
		controller.newIntent(intent);
	}

	private void launchShortcut(String id) {
		ShortcutManager manager = controller.get().getSystemService(ShortcutManager.class);
		for (ShortcutInfo info : manager.getDynamicShortcuts()) {
			if (info.getId().equals(id)) {
				controller.newIntent(info.getIntent());
				return;
			}
		}
		throw new IllegalArgumentException("No dynamic shortcut " + id);
	}
}
