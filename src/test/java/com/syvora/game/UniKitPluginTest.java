package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.lordavik.plugins.unikit.UniKitPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AnalyticsService;

/** UniKitPlugin's jobs: the kit's start-up, privacy and consent, analytics and device info. */
@RunWith(RobolectricTestRunner.class)
public class UniKitPluginTest {
	/**
	 * Everything the host prints lands here through a UTF-8 PrintStream, so output() decodes it
	 * with the same charset.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private ScriptHost host;
	private UniKitPlugin plugin;

	/**
	 * Runs before each test: a new host around the captured stream, and the plugin looked up by
	 * its name.
	 */
	@Before
	public void start() throws Exception {
		host = new ScriptHost(new PrintStream(output, true, "UTF-8"));
		plugin = host.plugin("UniKitPlugin");
	}

	/**
	 * Idles the host first, then decodes the whole buffer, so each call returns everything printed
	 * since start, not only the newest lines.
	 */
	private String output() {
		host.idle();
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void startUpSignalsAreQueuedThenReplayedInOrderAndLaterOnesArriveDirectly() throws Exception {
		// Both start-up signals are awaited, then their first recorded positions are compared:
		// analyze_init_success must come before grt_init_success.
		host.signals.next("UniKitPlugin.analyze_init_success");
		host.signals.next("UniKitPlugin.grt_init_success");
		assertTrue(host.signals.before("UniKitPlugin.analyze_init_success", "UniKitPlugin.grt_init_success"));
		// Both came in during Application.onCreate, before the plugin existed to bind.
		String out = output();
		// The grt callback's log line must be printed before the plugin-load line, which shows the
		// callback ran before the plugin was loaded.
		assertTrue(out, out.indexOf("[onGrtInitSuccess]") < out.indexOf("Loaded plugin UniKitPlugin"));
		// The purchase SDK starts with the first activity, then reports directly.
		host.signals.next("UniKitPlugin.purchase_init_success");
		// none waits 500 ms and fails on any untaken purchase_restored, so a start with nothing to
		// restore must emit none.
		host.signals.none("UniKitPlugin.purchase_restored");
	}

	@Test
	public void firstOpenTimeIsStoredOnce() {
		long first = plugin.getFirstOpenTimeMs();
		assertTrue(first > 0);
		((Application) RuntimeEnvironment.getApplication()).onCreate();
		// After a second Application.onCreate the time is unchanged: the first stored value is
		// kept, not replaced.
		assertEquals(first, plugin.getFirstOpenTimeMs());
	}

	@Test
	public void privacyAgreementPersistsAndStartsAppsFlyer() {
		// Before agreement the privacy UI is required and no af_callback line has been printed, so
		// that callback depends on the agreement.
		assertTrue(plugin.checkPrivacyUiRequired());
		assertFalse(plugin.isPrivacyPolicyAgreed());
		assertFalse(output().contains("af_callback"));
		plugin.agreePrivacyPolicy();
		assertTrue(plugin.isPrivacyPolicyAgreed());
		assertFalse(plugin.checkPrivacyUiRequired());
		// The agreement is checked in the learnings_kit preferences directly, not only through the
		// plugin.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("learnings_kit", 0)
				.getBoolean("privacy_agreed", false));
		// The script step waits 500 ms for the callback; its JSON argument is printed as a quoted
		// string, hence the backslash-escaped quotes around af_status and Organic.
		host.play("wait 500");
		assertTrue(output(), output().contains("signal UniKitPlugin.af_callback_success(\"{"));
		assertTrue(output(), output().contains("\\\"af_status\\\":\\\"Organic\\\""));
	}

	@Test
	public void consentFormIsRequiredUntilTheUserAnswersIt() {
		// checkCMP emits cmp_completed before any answer, and the form stays required until the
		// user answers it.
		plugin.checkCMP();
		assertTrue(output(), output().contains("signal UniKitPlugin.cmp_completed()"));
		assertTrue(plugin.checkCMPUiRequired());
		plugin.showCMPUi();
		host.idle();
		// The form must be the latest dialog Robolectric saw and must be showing before the click.
		Dialog form = ShadowDialog.getLatestDialog();
		assertNotNull(form);
		assertTrue(form.isShowing());
		// Clicking the button by its text closes the form; a refusal still counts as an answer, so
		// the form is no longer required.
		host.play("click \"Do not consent\"");
		assertFalse(form.isShowing());
		assertFalse(plugin.checkCMPUiRequired());
	}

	@Test
	public void consentFormBeforeTheConsentInformationFailsWithALogLine() {
		// With no checkCMP first, showCMPUi only logs an error and no dialog is created, so
		// getLatestDialog is null.
		plugin.showCMPUi();
		assertTrue(output(), output().contains("[showCMPUi] CMP show error"));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkCmpCompletesAlsoWhenTheUpdateFails() {
		// With the network off, checkCMP logs the failed update yet still emits cmp_completed, and
		// the form is then not required.
		host.play("network none");
		plugin.checkCMP();
		assertTrue(output(), output().contains("consent info update failed"));
		assertTrue(output().contains("signal UniKitPlugin.cmp_completed()"));
		assertFalse(plugin.checkCMPUiRequired());
	}

	@Test
	public void privacyUrlIsLocalizedForTheDeviceLanguage() {
		// The lang parameter is dropped from its place and appended with the device language:
		// lang=fr&app=m becomes app=m&lang=en. An empty URL comes back empty.
		assertEquals("https://example.com/privacy?app=m&lang=en",
				plugin.getLocalizedPrivacyUrl("https://example.com/privacy?lang=fr&app=m"));
		assertEquals("", plugin.getLocalizedPrivacyUrl(""));
	}

	@Test
	public void eventsReachEachPlatformWithTheirParamsAndTheProperties() throws Exception {
		// Account id, user property and event property are set, then the host idles before the
		// events are sent.
		plugin.setAccountId("acc-1");
		plugin.setUserProperty("max_level", "12");
		plugin.setEventProperty("ab_group", "B");
		host.idle();
		// The first event has no platforms and value 0 and carries no value_to_sum; the second
		// names two platforms and the value 1.5.
		plugin.sendEvent("t_level_start", "{\"level\":4}", "", 0.0);
		plugin.sendEvent("t_level_end", "{\"level\":4,\"won\":true}", "[\"Learnings\",\"Firebase\"]", 1.5);

		JSONObject start = ScriptHost.received("t_level_start");
		assertEquals(4, start.getJSONObject("param").getInt("level"));
		assertEquals("12", start.getJSONObject("user_property").getString("max_level"));
		// The account id travels as the user property learnings_account_id.
		assertEquals("acc-1", start.getJSONObject("user_property").getString("learnings_account_id"));
		assertEquals("B", start.getJSONObject("event_property").getString("ab_group"));
		assertFalse(start.has("value_to_sum"));
		JSONObject end = ScriptHost.received("t_level_end");
		assertEquals(1.5, end.getDouble("value_to_sum"), 0);
		assertTrue(end.getJSONObject("param").getBoolean("won"));

		// Only t_level_end named the firebase-analytics platform, so it is the first line of that
		// log, with the event property merged into params and the value under value.
		File firebase = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-analytics/events.jsonl");
		JSONObject logged = new JSONObject(Files.readAllLines(firebase.toPath()).get(0));
		assertEquals("t_level_end", logged.getString("name"));
		assertEquals("B", logged.getJSONObject("params").getString("ab_group"));
		assertEquals(1.5, logged.getJSONObject("params").getDouble("value"), 0);
		assertEquals("12", logged.getJSONObject("user_properties").getString("max_level"));
	}

	@Test
	public void malformedEventJsonDropsTheEventWithALogLine() throws Exception {
		// Two broken inputs: truncated params JSON and an unclosed platforms array.
		plugin.sendEvent("t_broken", "{\"level\":", "", 0.0);
		plugin.sendEvent("t_platforms_broken", "", "[\"Firebase\"", 0.0);
		plugin.sendEvent("t_after_bad", "", "", 0.0);
		// t_after_bad, sent last, is received before all service events are scanned for either
		// broken name.
		ScriptHost.received("t_after_bad");
		for (JSONObject event : AnalyticsService.events()) {
			assertFalse(event.optString("event_name").contains("broken"));
		}
		assertTrue(output(), output().contains("[sendEvent] 发送失败"));
	}

	@Test
	public void unknownPlatformNamesFallBackToLearnings() throws Exception {
		// An unknown platform name still reaches the analytics service, and no firebase-analytics
		// directory is made, so only the fallback platform got it.
		plugin.sendEvent("t_unknown_platform", "", "[\"Nowhere\"]", 0.0);
		assertNotNull(ScriptHost.received("t_unknown_platform"));
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-analytics").exists());
	}

	@Test
	public void learningsIdAndUuidAreStable() throws Exception {
		// Both ids must be non-empty and equal on repeated calls; events carry the id under
		// property.learnings_id.
		String learningsId = plugin.getLearningsId();
		String uuid = plugin.getUUID();
		assertFalse(learningsId.isEmpty());
		assertFalse(uuid.isEmpty());
		assertEquals(learningsId, plugin.getLearningsId());
		assertEquals(uuid, plugin.getUUID());
		plugin.sendEvent("t_ids", "", "", 0.0);
		assertEquals(learningsId, ScriptHost.received("t_ids").getJSONObject("property").getString("learnings_id"));
	}

	@Test
	public void deviceInfoComesFromTheInstalledPackageAndTheNetwork() {
		assertEquals("1.0.0", plugin.getVersionName());
		assertEquals(1L, plugin.getVersionCode());
		assertTrue(plugin.isOnline());
		// The device starts online; the script line network none takes it offline.
		host.play("network none");
		assertFalse(plugin.isOnline());
	}

	@Test
	public void crashReportsPutTheScriptFramesFirst() throws Exception {
		plugin.setCrashlyticsUserId("player-7");
		plugin.logCrashlyticsException("Invalid board",
				"[0] check_board (res://game/board.gd:88)\nnot a frame\n[1] _ready (res://main.gd:12)");
		File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashlytics").listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("user_id: player-7"));
		assertTrue(report, report.contains("key gd_top_frame: board.gd:88 check_board"));
		String[] lines = report.split("\n");
		// From the exception header, the next two lines must be the script frames in order, then
		// the plugin's own Java frame.
		int message = Arrays.asList(lines).indexOf("java.lang.Throwable: Msg:Invalid board");
		assertEquals("\tat game.board.check_board(board.gd:88)", lines[message + 1]);
		assertEquals("\tat main._ready(main.gd:12)", lines[message + 2]);
		assertTrue(lines[message + 3], lines[message + 3].contains("UniKitPlugin.logCrashlyticsException"));
	}
}
