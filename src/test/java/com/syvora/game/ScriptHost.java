package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.GodotScriptRunner;
import org.godotengine.godot.plugin.GodotPlugin;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * The start under Robolectric: launches GodotApp (and so the Godot stand-in and its plugins) and
 * plays scripts of calls through GodotScriptRunner. Besides the calls it adds the host's commands
 * that stand for time and for what the user does:
 *   wait MS                 lets MS of app time pass (background threads get real time too)
 *   intent {"key":"value"}  delivers a new intent with these extras to the running activity
 *   shortcut ID             the user launches the app from the dynamic shortcut ID
 *   background / foreground the user leaves the app and comes back
 *   account TYPE NAME       the device has this account (com.google, com.facebook.auth.login, ...)
 *   click "Text"            the user taps the shown view with this text (in a dialog, or else the
 *                           screen in front)
 *   relaunch                the app's process ends and the app is launched again; what it saved stays
 * Screens the game starts for a result are shown over it, and their results come back (Screens).
 */
public final class ScriptHost {
	public ActivityController<GodotApp> controller;
	public final GodotScriptRunner runner;
	private final PrintStream out;
	private final Screens screens = new Screens(this);
	private int logsShown;

	public ScriptHost(PrintStream out) throws Exception {
		this.out = out;
		StandInServer.start();
		AppProcess.restart(RuntimeEnvironment.getApplication());
		runner = new GodotScriptRunner(out);
		controller = Robolectric.buildActivity(GodotApp.class).setup();
		runner.attach(controller.get().getGodot());
		runner.addCommand("wait", args -> waitFor(Long.parseLong(args)));
		runner.addCommand("intent", args -> deliver(new Intent(controller.get(), GodotApp.class), args));
		runner.addCommand("shortcut", this::launchShortcut);
		runner.addCommand("background", args -> controller.pause().stop());
		runner.addCommand("foreground", args -> controller.restart().resume());
		runner.addCommand("account", args -> AccountManager.get(activity()).addAccountExplicitly(
				new Account(args.split(" ", 2)[1], args.split(" ", 2)[0]), null, null));
		runner.addCommand("click", this::click);
		runner.addCommand("relaunch", args -> relaunch());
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
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (settleScreens());
		runner.flushSignals();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (item.type >= Log.DEBUG) {
				out.println("  log " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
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

	private boolean settleScreens() {
		try {
			return screens.settle();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void click(String quotedText) {
		String text = quotedText.replaceAll("^\"|\"$", "");
		List<View> roots = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		Activity front = screens.front() != null ? screens.front() : activity();
		roots.add(front.getWindow().getDecorView());
		for (View root : roots) {
			View view = find(root, text);
			if (view != null) {
				view.performClick();
				return;
			}
		}
		throw new IllegalArgumentException("No shown view with the text \"" + text + "\"");
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void relaunch() throws Exception {
		screens.closeAll();
		controller.pause().stop().destroy();
		AppProcess.restart(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(GodotApp.class).setup();
		runner.attach(controller.get().getGodot());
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
