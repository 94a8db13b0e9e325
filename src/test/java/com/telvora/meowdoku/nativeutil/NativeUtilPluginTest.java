/*
 * Checks NativeUtilPlugin, looked up through a ScriptHost under Robolectric: launch push extras,
 * manifest version, network state, first-open time and crash reports. Each test builds its own
 * host in start; new intents go through host.controller, network changes through host.play script
 * lines, and crash reports are read from the crashlytics folder in the activity's files directory.
 */
package com.telvora.meowdoku.nativeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvora.game.GodotApp;
import com.syvora.game.ScriptHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilPluginTest {
	private ScriptHost host;
	private NativeUtilPlugin plugin;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		plugin = host.plugin("NativeUtilPlugin");
	}

	@Test
	public void launchPushExtrasAreGivenOnce() {
		// A content id alone gives an empty string; with both ids the JSON lists event_id then
		// content_id, and a second read is empty again, so the extras are given once.
		host.controller.newIntent(new Intent(host.activity(), GodotApp.class).putExtra("local_push_content_id", "c1"));
		assertEquals("", plugin.getLaunchPushExtras());
		host.controller.newIntent(new Intent(host.activity(), GodotApp.class)
				.putExtra("local_push_event_id", "e1").putExtra("local_push_content_id", "c1"));
		assertEquals("{\"event_id\":\"e1\",\"content_id\":\"c1\"}", plugin.getLaunchPushExtras());
		assertEquals("", plugin.getLaunchPushExtras());
	}

	@Test
	public void versionComesFromManifest() {
		assertEquals("1.0.0", plugin.getVersionName());
		assertEquals(1L, plugin.getVersionCode());
	}

	@Test
	public void networkStateFollowsTheDevice() throws Exception {
		assertTrue(plugin.isOnline());
		// The device starts on wifi; the script switches to cellular, then to none, which reads as
		// not_connect and offline.
		assertEquals("wifi", plugin.getNetworkType());
		host.play("network cellular");
		assertEquals("cellular", plugin.getNetworkType());
		host.play("network none");
		assertFalse(plugin.isOnline());
		assertEquals("not_connect", plugin.getNetworkType());
	}

	@Test
	public void firstOpenTimeIsKept() {
		long first = plugin.getFirstOpenTimeMs();
		assertTrue(first > 0);
		// Two reads in one run return the same stored time.
		assertEquals(first, plugin.getFirstOpenTimeMs());
	}

	@Test
	public void crashReportCarriesScriptFramesAndKeys() throws Exception {
		plugin.setCrashlyticsUserId("player-42");
		// The noise line is not a frame and is skipped; gd_msg_head holds the message,
		// gd_top_frame the first frame as file:line then function, and the two script frames
		// appear as consecutive at-lines.
		plugin.logCrashlyticsException("Invalid index", "[0] _setup_on_tree (res://script/level_select.gd:108)\nnoise\n[1] _ready (res://main.gd:7)");
		File[] reports = new File(host.activity().getFilesDir(), "crashlytics").listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()));
		assertTrue(report, report.contains("user_id: player-42"));
		assertTrue(report, report.contains("key gd_msg_head: Invalid index"));
		assertTrue(report, report.contains("key gd_top_frame: level_select.gd:108 _setup_on_tree"));
		assertTrue(report, report.contains("at script.level_select._setup_on_tree(level_select.gd:108)\n\tat main._ready(main.gd:7)"));
	}
}
