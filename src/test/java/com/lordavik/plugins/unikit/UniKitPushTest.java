/*
 * Exercises UniKitPlugin's notification permission handling and local push scheduling, with a
 * fresh ScriptHost for each test. Pushes are saved through the saveLocalPush script call with a
 * JSON body and become alarms in Robolectric's AlarmManager. They appear as notifications when the
 * host's "wait" moves the device clock past their trigger time. Times are given relative to
 * ScriptHost.CLOCK_START, so a push due one MINUTE after it shows during a 61000 ms wait but not
 * during a 50000 ms one. The helpers read the scheduled alarms and the active notifications
 * directly from the system services.
 */
package com.lordavik.plugins.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.drarania.unikit.LearningsKit;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.syvora.game.R;
import com.syvora.game.ScriptHost;
import com.telvora.meowdoku.nativeutil.NativeUtilPlugin;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UniKitPushTest {
	/**
	 * One minute in milliseconds, the offset from the clock's start used for most pushes.
	 */
	private static final long MINUTE = 60_000;
	private ScriptHost host;
	private UniKitPlugin plugin;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		plugin = host.plugin("UniKitPlugin");
	}

	/**
	 * Builds the saveLocalPush call for the given id and time, whose JSON holds two contents, c1
	 * titled Puzzle and c2 titled Streak. extra is pasted in right after push_time_ms, so it must
	 * be empty or begin with an escaped comma, and the backslashes escape the quotes both in Java
	 * and in the script's quoted argument.
	 */
	private static String push(String id, long time, String extra) {
		return "UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"" + id + "\\\",\\\"push_time_ms\\\":" + time + extra
				+ ",\\\"contents\\\":{\\\"c1\\\":{\\\"title\\\":\\\"Puzzle\\\",\\\"content\\\":\\\"Ready\\\"},"
				+ "\\\"c2\\\":{\\\"title\\\":\\\"Streak\\\",\\\"content\\\":\\\"Play\\\"}}}\")";
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/**
	 * The notifications currently active, read from the application's NotificationManager.
	 */
	private static StatusBarNotification[] shown() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
	}

	private static String title(StatusBarNotification shown) {
		return String.valueOf(shown.getNotification().extras.get(Notification.EXTRA_TITLE));
	}

	@Test
	public void kitStartsPushAndReportsIt() throws Exception {
		// Looks for push_init_success among the signals recorded since the app started.
		host.signals.next("UniKitPlugin.push_init_success");
		boolean[] reported = new boolean[1];
		// A dynamic proxy stands in for every KitInitListener method, and only a call to
		// onPushInitSuccess sets the flag; the flag lives in a one-element array so the lambda can
		// write to it.
		KitInitListener listener = (KitInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {KitInitListener.class}, (proxy, method, args) -> {
					reported[0] |= method.getName().equals("onPushInitSuccess");
					return null;
				});
		// A second initialize with the bare key "p" and no push credentials must not report a push
		// start.
		LearningsKit.initialize(new KitInitParams.Builder("p", RuntimeEnvironment.getApplication())
				.setInitListener(listener).build(), false);
		assertFalse("no start without the push API key and secret", reported[0]);
	}

	@Test
	public void grantedPermissionIsReported() {
		// Permission is off at the start; granting it sends push_permission_result(1) and gives no
		// reason to send the user to the settings.
		assertFalse(plugin.isNotificationPermissionEnabled());
		String output = host.play("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission grant");
		assertTrue(output, output.contains("signal UniKitPlugin.push_permission_result(1)"));
		assertTrue(plugin.isNotificationPermissionEnabled());
		assertFalse(plugin.isGotoSettingEnabled());
	}

	@Test
	public void deniedTwiceThePermissionIsOnlyGivenInTheSettings() {
		// ScriptHost reports that a rationale should be shown only after exactly one denial. So
		// the first deny, with result 2, keeps isGotoSettingEnabled false, and the second deny,
		// after which the system stops asking, turns it true.
		String output = host.play("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission deny");
		assertTrue(output, output.contains("push_permission_result(2)"));
		assertFalse(plugin.isGotoSettingEnabled());
		host.play("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission deny");
		assertTrue(plugin.isGotoSettingEnabled());

		// Once the dialog can no longer be shown, the "settings" request prints onGotoSetting and
		// opens the app's notification settings; granting there and coming back reports result 1.
		output = host.play("UniKitPlugin.requestPushPermission(1, \"settings\")");
		assertTrue(output, output.contains("onGotoSetting"));
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
				shadowOf(host.activity()).peekNextStartedActivityForResult().intent.getAction());
		output = host.play("permission grant");
		assertTrue(output, output.contains("push_permission_result(1)"));
	}

	@Test
	public void disabledPushIsNotShown() throws Exception {
		assertTrue(plugin.isEnablePush());
		host.play("UniKitPlugin.enablePush(false)", push("p", ScriptHost.CLOCK_START + MINUTE, ""), "wait 61000");
		assertFalse(plugin.isEnablePush());
		assertEquals(0, shown().length);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void savedPushIsShownAtItsTimeWithTheSmallIcon() {
		host.play(push("p", ScriptHost.CLOCK_START + MINUTE, ""));
		// The alarm is set for exactly the push time; a 50000 ms wait falls short of that minute,
		// so nothing is shown yet.
		assertEquals(ScriptHost.CLOCK_START + MINUTE, alarms().get(0).triggerAtTime);
		host.play("wait 50000");
		assertEquals(0, shown().length);
		// The extra 11000 ms makes 61 s in all, so the first content, Puzzle, is shown with the
		// app's small icon and the one-shot alarm is gone.
		host.play("wait 11000");
		Notification notification = shown()[0].getNotification();
		assertEquals("Puzzle", title(shown()[0]));
		assertEquals(R.drawable.notification_small_icon, notification.getSmallIcon().getResId());
		assertTrue("shown once, then deleted", alarms().isEmpty());
	}

	@Test
	public void localFieldsAdvancedOneDaySetTheTime() {
		// With advance_one_day, the local time 20:30 moves one day ahead in the device's UTC zone.
		// That lies 24 h plus 11.5 h (from the 9:00 start to 20:30) after CLOCK_START, 127800000
		// ms in all, which gives 1804019400000.
		host.play("UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"p\\\",\\\"local_year\\\":2027,\\\"local_month\\\":3,"
				+ "\\\"local_day\\\":1,\\\"local_hour\\\":20,\\\"local_minute\\\":30,\\\"advance_one_day\\\":true,"
				+ "\\\"contents\\\":{}}\")");
		assertEquals(1804019400000L, alarms().get(0).triggerAtTime);
	}

	@Test
	public void infinitePushRepeatsWithItsContentsInTurnAndReplacesOneWithItsId() {
		// Both saves use the id p, so the second replaces the first and only one alarm remains,
		// repeating every 600000 ms (10 min).
		host.play(push("p", ScriptHost.CLOCK_START, ""), push("p", ScriptHost.CLOCK_START + MINUTE,
				",\\\"repeat_interval_ms\\\":600000,\\\"is_infinite_repeat\\\":true,\\\"disturb_type\\\":2"));
		assertEquals(1, alarms().size());
		assertEquals(600_000, alarms().get(0).interval);
		// The first firing, at one minute, shows c1 (Puzzle), and the next, ten minutes later,
		// shows c2 (Streak); the alarm then waits until 1 + 10 + 10 = 21 minutes after the start.
		host.play("wait 61000");
		assertEquals("Puzzle", title(shown()[0]));
		host.play("wait 600000");
		assertEquals("Streak", title(shown()[0]));
		assertEquals(ScriptHost.CLOCK_START + 21 * MINUTE, alarms().get(0).triggerAtTime);
	}

	@Test
	public void removedPushesDoNotCome() {
		// Three pushes are due at the same minute; removing a leaves two alarms, and
		// removeAllLocalPush clears the rest, so nothing appears once the minute has passed.
		host.play(push("a", ScriptHost.CLOCK_START + MINUTE, ""), push("b", ScriptHost.CLOCK_START + MINUTE, ""),
				push("c", ScriptHost.CLOCK_START + MINUTE, ""), "UniKitPlugin.removeLocalPush(\"a\")");
		assertEquals(2, alarms().size());
		host.play("UniKitPlugin.removeAllLocalPush()");
		assertTrue(alarms().isEmpty());
		host.play("wait 61000");
		assertEquals(0, shown().length);
	}

	@Test
	public void tappedPushReachesTheCommandCallbackAndLaunchExtras() {
		// The push is shown, the command callback is registered and the app goes to the background
		// before the tap, so the command reports is_foreground false, content id c1 and event id
		// p.
		String output = host.play(push("p", ScriptHost.CLOCK_START + MINUTE, ""), "wait 61000",
				"UniKitPlugin.registerCmdCallback()", "background", "tap notification");
		assertTrue(output, output.contains("signal UniKitPlugin.push_cmd_received(\"{\\\"is_foreground\\\":false,"
				+ "\\\"local_push_content_id\\\":\\\"c1\\\",\\\"local_push_event_id\\\":\\\"p\\\"}\")"));
		NativeUtilPlugin nativeUtil = host.plugin("NativeUtilPlugin");
		// The same tap also leaves launch extras with the event id and content id for
		// NativeUtilPlugin.
		assertEquals("{\"event_id\":\"p\",\"content_id\":\"c1\"}", nativeUtil.getLaunchPushExtras());
		// Another trip through the background sends no second push_cmd_received.
		output = host.play("background", "foreground");
		assertFalse("a command is handed over once", output.contains("push_cmd_received"));
	}

	@Test
	public void malformedPushIsNotSaved() {
		// The JSON breaks off after the push_id field, so the save fails with a printed
		// [saveLocalPush] error and schedules nothing.
		String output = host.play("UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"p\\\",\")");
		assertTrue(output, output.contains("[saveLocalPush] error"));
		assertTrue(alarms().isEmpty());
	}
}
