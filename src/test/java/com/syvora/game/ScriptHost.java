package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.godotengine.godot.GodotScriptRunner;
import org.godotengine.godot.plugin.GodotPlugin;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.AnalyticsService;
import standin.server.StandInServer;

/**
 * The start under Robolectric: launches GodotApp (and so the Godot stand-in and its plugins) and
 * plays scripts of calls through GodotScriptRunner. Besides the calls it adds the host's commands
 * that stand for time and for what the user does:
 *   wait MS                 lets MS of app time pass (background threads get real time too)
 *   intent {"key":"value"}  delivers a new intent with these extras to the running activity
 *   shortcut ID             the user launches the app from the dynamic shortcut ID
 *   background / foreground the user leaves the app and comes back
 *   network wifi|cellular|none  the device's network (it starts on validated Wi-Fi)
 *   click "Text"            the user taps the visible view showing Text (the top dialog's first)
 *   enter "Hint" "text"     the user types text into the visible field whose hint is Hint
 *   account TYPE NAME       the device has this account (com.google, com.facebook.auth.login, ...)
 *   relaunch                the activity is started again and the auth SDK's state (with the Firebase
 *                           Auth stand-in's accounts and the Facebook token) is cleared; what the app
 *                           saved stays; the Application is not created again
 *   permission grant|deny   the user answers the open notification permission dialog, or turns
 *                           notifications on (or leaves them off) in the settings and comes back
 *   notifications           prints the notifications shown
 *   tap notification        the user taps the newest notification
 * The device has 4 GB of memory and a vibrator with amplitude control. Each host is a new start
 * of the app's process: the Application (created lazily, see robolectric.properties) is created
 * after the process-wide state is reset (AppProcess). Screens the game starts for a result are
 * shown over it, and their results come back (Screens). Alarms follow the device's clock, which
 * reads 2027-03-01 09:00 UTC at the start (the device's time zone is UTC) and moves with wait; an
 * alarm fires during the wait that reaches its time.
 */
public final class ScriptHost {
	public ActivityController<GodotApp> controller;
	public final GodotScriptRunner runner;
	/** The signals from the start on (those of the Application's onCreate included). */
	public final Signals signals;
	/** 2027-03-01T09:00:00Z: the device's clock at the start. */
	public static final long CLOCK_START = 1803891600000L;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out;
	private final Screens screens = new Screens(this);
	private final long uptimeAtStart;
	private int logsShown;
	private int permissionDenials;

	/** A host whose output is only kept, for play. */
	public ScriptHost() throws Exception {
		this(new PrintStream(OutputStream.nullOutputStream()));
	}

	/** A host that prints to given (and keeps its output, for play). */
	public ScriptHost(PrintStream given) throws Exception {
		out = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				given.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				printed.write(b, off, len);
				given.write(b, off, len);
			}
		}, true, "UTF-8");
		uptimeAtStart = SystemClock.uptimeMillis();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		StandInServer.start();
		AppProcess.restart();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4L << 30;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		shadowOf(app.getSystemService(Vibrator.class)).setHasAmplitudeControl(true);
		setNetwork("wifi");
		runner = new GodotScriptRunner(out);
		signals = new Signals(this);
		controller = Robolectric.buildActivity(GodotApp.class).setup();
		runner.attach(controller.get().getGodot());
		runner.addCommand("wait", args -> waitFor(Long.parseLong(args)));
		runner.addCommand("intent", args -> deliver(new Intent(controller.get(), GodotApp.class), args));
		runner.addCommand("shortcut", this::launchShortcut);
		runner.addCommand("background", args -> controller.pause().stop());
		runner.addCommand("foreground", args -> controller.restart().resume());
		runner.addCommand("network", ScriptHost::setNetwork);
		runner.addCommand("click", args -> click(quoted(args).get(0)));
		runner.addCommand("permission", args -> answerPermission(args.equals("grant")));
		runner.addCommand("notifications", args -> {
			for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
				Bundle extras = shown.getNotification().extras;
				out.println("  notification " + shown.getTag() + ": " + extras.get(Notification.EXTRA_TITLE) + " | " + extras.get(Notification.EXTRA_TEXT));
			}
		});
		runner.addCommand("tap", args -> tapNotification());
		runner.addCommand("enter", args -> {
			List<String> words = quoted(args);
			((TextView) findVisible(words.get(0), true)).setText(words.get(1));
		});
		runner.addCommand("account", args -> AccountManager.get(activity()).addAccountExplicitly(
				new Account(args.split(" ", 2)[1], args.split(" ", 2)[0]), null, null));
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
		} while (screens.settle());
		runner.flushSignals();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (item.type >= Log.DEBUG && !item.tag.equals("LifecycleMonitor") && !item.tag.equals("OverlayConfig")) {
				out.println("  log " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg
						+ (item.throwable != null ? " (" + item.throwable + ")" : ""));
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

	/** Runs the lines as run does, checks that none of them failed and gives what they printed. */
	public String play(String... lines) {
		int errors = runner.getErrors();
		int from = printed.size();
		run(Arrays.asList(lines));
		String played = new String(printed.toByteArray(), from, printed.size() - from, StandardCharsets.UTF_8);
		assertEquals(played, errors, runner.getErrors());
		return played;
	}

	/** The first event of this name the stand-in analytics endpoint received; waits up to 5 s for it. */
	public static JSONObject received(String name) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (JSONObject event : AnalyticsService.events()) {
				if (name.equals(event.optString("event_name"))) {
					return event;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the analytics endpoint received no event " + name);
	}

	/** App time passes in up to 100 steps; background threads get up to 3 s of real time. */
	public void waitFor(long ms) throws InterruptedException {
		long step = Math.max(20, ms / 100);
		long realStep = Math.max(1, Math.min(step, 3000 / Math.max(1, ms / step)));
		for (long passed = 0; passed < ms; passed += step) {
			Thread.sleep(realStep);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - passed)));
			fireDueAlarms();
			runner.flushSignals();
		}
	}

	private void relaunch() throws Exception {
		screens.closeAll();
		controller.pause().stop().destroy();
		AppProcess.restartAuth();
		controller = Robolectric.buildActivity(GodotApp.class).setup();
		runner.attach(controller.get().getGodot());
	}

	/** The device's clock (wall time, ms): CLOCK_START when the host started, moved by wait. */
	private long now() {
		return CLOCK_START + SystemClock.uptimeMillis() - uptimeAtStart;
	}

	/** Sends the alarms that have come due, in their order, as the AlarmManager does. */
	private void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		while (true) {
			ShadowAlarmManager.ScheduledAlarm due = null;
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
				if (alarm.triggerAtTime <= (wallClock ? now() : SystemClock.elapsedRealtime())
						&& (due == null || alarm.triggerAtTime < due.triggerAtTime)) {
					due = alarm;
				}
			}
			if (due == null) {
				return;
			}
			alarms.fireAlarm(due);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static NotificationManager notificationManager() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	/**
	 * As the system does: the answer to the open permission dialog (after a second denial the
	 * system stops asking), or the return from the settings screen the app opened.
	 */
	private void answerPermission(boolean grant) {
		String permission = Manifest.permission.POST_NOTIFICATIONS;
		if (grant) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
		}
		ShadowActivity activity = shadowOf(controller.get());
		ShadowActivity.IntentForResult opened;
		while ((opened = activity.getNextStartedActivityForResult()) != null) {
			String action = String.valueOf(opened.intent.getAction());
			if (action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
				permissionDenials = grant ? 0 : permissionDenials + 1;
				shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(permission, permissionDenials == 1);
				String[] names = opened.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				int[] results = new int[names.length];
				Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				activity.receiveResult(opened.intent, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
				return;
			}
			if (action.startsWith("android.settings.")) {
				activity.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
				return;
			}
		}
		throw new IllegalStateException("No permission request or settings screen is open");
	}

	/** Sends the newest notification's content intent; the activity it starts gets it as a new intent. */
	private void tapNotification() throws Exception {
		StatusBarNotification newest = null;
		for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
			if (newest == null || shown.getNotification().when >= newest.getNotification().when) {
				newest = shown;
			}
		}
		if (newest == null) {
			throw new IllegalStateException("No notification is shown");
		}
		newest.getNotification().contentIntent.send();
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(newest.getTag(), newest.getId());
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null || !GodotApp.class.getName().equals(started.getComponent().getClassName())) {
			throw new IllegalStateException("The notification started " + started);
		}
		// The running singleTask activity gets the intent between a pause (or a restart) and a resume.
		if (controller.get().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
			controller.pause();
		} else {
			controller.restart();
		}
		controller.newIntent(started);
		controller.resume();
	}

	private static void setNetwork(String type) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		if (type.equals("none")) {
			shadowOf(cm).setActiveNetworkInfo(null);
			return;
		}
		boolean wifi = type.equals("wifi");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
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

	/** Taps the view; an item of a list is tapped as its list does it. */
	private void click(String text) {
		View view = findVisible(text, false);
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	/** The visible text view (by text, or by hint) in the top showing dialog, else in the activity. */
	private View findVisible(String text, boolean byHint) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Activity front = screens.front() != null ? screens.front() : controller.get();
		View root = front.getWindow().getDecorView();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				root = dialogs.get(i).getWindow().getDecorView();
				break;
			}
		}
		View found = find(root, text, byHint);
		if (found == null) {
			throw new IllegalArgumentException("No visible view " + (byHint ? "with hint " : "showing ") + text);
		}
		return found;
	}

	private static View find(View view, String text, boolean byHint) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (text.equals(String.valueOf(byHint ? tv.getHint() : tv.getText()))) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, byHint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The "strings" of a command line. */
	private static List<String> quoted(String args) {
		List<String> words = new java.util.ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(args);
		while (m.find()) {
			words.add(m.group(1).replaceAll("\\\\(.)", "$1"));
		}
		if (words.isEmpty()) {
			throw new IllegalArgumentException("Expected a \"string\" in " + args);
		}
		return words;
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
