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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class UniKitPushTest {
	private static final long MINUTE = 60_000;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ScriptHost host;
	private UniKitPlugin plugin;

	@Before
	public void start() throws Exception {
		host = new ScriptHost(new PrintStream(out, true));
		plugin = host.plugin("UniKitPlugin");
	}

	private String run(String... lines) {
		out.reset();
		assertEquals(0, host.run(Arrays.asList(lines)));
		return out.toString();
	}

	private static String push(String id, long time, String extra) {
		return "UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"" + id + "\\\",\\\"push_time_ms\\\":" + time + extra
				+ ",\\\"contents\\\":{\\\"c1\\\":{\\\"title\\\":\\\"Puzzle\\\",\\\"content\\\":\\\"Ready\\\"},"
				+ "\\\"c2\\\":{\\\"title\\\":\\\"Streak\\\",\\\"content\\\":\\\"Play\\\"}}}\")";
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private static StatusBarNotification[] shown() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
	}

	private static String title(StatusBarNotification shown) {
		return String.valueOf(shown.getNotification().extras.get(Notification.EXTRA_TITLE));
	}

	@Test
	public void kitStartsPushAndReportsIt() {
		boolean[] reported = new boolean[1];
		KitInitListener listener = (KitInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {KitInitListener.class}, (proxy, method, args) -> {
					reported[0] |= method.getName().equals("onPushInitSuccess");
					return null;
				});
		LearningsKit.initialize(new KitInitParams.Builder("p", RuntimeEnvironment.getApplication())
				.setPushApiKey("key").setPushSecret("secret").setSmallIconResId(R.drawable.notification_small_icon)
				.setInitListener(listener).build(), false);
		assertTrue(reported[0]);
		reported[0] = false;
		LearningsKit.initialize(new KitInitParams.Builder("p", RuntimeEnvironment.getApplication())
				.setInitListener(listener).build(), false);
		assertFalse("no start without the push API key and secret", reported[0]);
	}

	@Test
	public void grantedPermissionIsReported() {
		assertFalse(plugin.isNotificationPermissionEnabled());
		String output = run("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission grant");
		assertTrue(output, output.contains("signal UniKitPlugin.push_permission_result(1)"));
		assertTrue(plugin.isNotificationPermissionEnabled());
		assertFalse(plugin.isGotoSettingEnabled());
	}

	@Test
	public void deniedTwiceThePermissionIsOnlyGivenInTheSettings() {
		String output = run("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission deny");
		assertTrue(output, output.contains("push_permission_result(2)"));
		assertFalse(plugin.isGotoSettingEnabled());
		run("UniKitPlugin.requestPushPermission(1, \"launch\")", "permission deny");
		assertTrue(plugin.isGotoSettingEnabled());

		output = run("UniKitPlugin.requestPushPermission(1, \"settings\")");
		assertTrue(output, output.contains("onGotoSetting"));
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
				shadowOf(host.activity()).peekNextStartedActivityForResult().intent.getAction());
		output = run("permission grant");
		assertTrue(output, output.contains("push_permission_result(1)"));
	}

	@Test
	public void disabledPushIsNotShown() throws Exception {
		assertTrue(plugin.isEnablePush());
		run("UniKitPlugin.enablePush(false)", push("p", ScriptHost.CLOCK_START + MINUTE, ""), "wait 61000");
		assertFalse(plugin.isEnablePush());
		assertEquals(0, shown().length);
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void savedPushIsShownAtItsTimeWithTheSmallIcon() {
		run(push("p", ScriptHost.CLOCK_START + MINUTE, ""));
		assertEquals(ScriptHost.CLOCK_START + MINUTE, alarms().get(0).triggerAtTime);
		run("wait 50000");
		assertEquals(0, shown().length);
		run("wait 11000");
		Notification notification = shown()[0].getNotification();
		assertEquals("Puzzle", title(shown()[0]));
		assertEquals(R.drawable.notification_small_icon, notification.getSmallIcon().getResId());
		assertTrue("shown once, then deleted", alarms().isEmpty());
	}

	@Test
	public void localFieldsAdvancedOneDaySetTheTime() {
		run("UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"p\\\",\\\"local_year\\\":2027,\\\"local_month\\\":3,"
				+ "\\\"local_day\\\":1,\\\"local_hour\\\":20,\\\"local_minute\\\":30,\\\"advance_one_day\\\":true,"
				+ "\\\"contents\\\":{}}\")");
		assertEquals(1804019400000L, alarms().get(0).triggerAtTime);
	}

	@Test
	public void infinitePushRepeatsWithItsContentsInTurnAndReplacesOneWithItsId() {
		run(push("p", ScriptHost.CLOCK_START, ""), push("p", ScriptHost.CLOCK_START + MINUTE,
				",\\\"repeat_interval_ms\\\":600000,\\\"is_infinite_repeat\\\":true,\\\"disturb_type\\\":2"));
		assertEquals(1, alarms().size());
		assertEquals(600_000, alarms().get(0).interval);
		run("wait 61000");
		assertEquals("Puzzle", title(shown()[0]));
		run("wait 600000");
		assertEquals("Streak", title(shown()[0]));
		assertEquals(ScriptHost.CLOCK_START + 21 * MINUTE, alarms().get(0).triggerAtTime);
	}

	@Test
	public void removedPushesDoNotCome() {
		run(push("a", ScriptHost.CLOCK_START + MINUTE, ""), push("b", ScriptHost.CLOCK_START + MINUTE, ""),
				push("c", ScriptHost.CLOCK_START + MINUTE, ""), "UniKitPlugin.removeLocalPush(\"a\")");
		assertEquals(2, alarms().size());
		run("UniKitPlugin.removeAllLocalPush()");
		assertTrue(alarms().isEmpty());
		run("wait 61000");
		assertEquals(0, shown().length);
	}

	@Test
	public void tappedPushReachesTheCommandCallbackAndLaunchExtras() {
		String output = run(push("p", ScriptHost.CLOCK_START + MINUTE, ""), "wait 61000",
				"UniKitPlugin.registerCmdCallback()", "background", "tap notification");
		assertTrue(output, output.contains("signal UniKitPlugin.push_cmd_received(\"{\\\"is_foreground\\\":false,"
				+ "\\\"local_push_content_id\\\":\\\"c1\\\",\\\"local_push_event_id\\\":\\\"p\\\"}\")"));
		NativeUtilPlugin nativeUtil = host.plugin("NativeUtilPlugin");
		assertEquals("{\"event_id\":\"p\",\"content_id\":\"c1\"}", nativeUtil.getLaunchPushExtras());
		output = run("background", "foreground");
		assertFalse("a command is handed over once", output.contains("push_cmd_received"));
	}

	@Test
	public void malformedPushIsNotSaved() {
		String output = run("UniKitPlugin.saveLocalPush(\"{\\\"push_id\\\":\\\"p\\\",\")");
		assertTrue(output, output.contains("[saveLocalPush] error"));
		assertTrue(alarms().isEmpty());
	}
}
