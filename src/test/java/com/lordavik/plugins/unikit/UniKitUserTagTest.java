/*
 * Checks UniKitPlugin's user-tag data: the inner tags built from the device and the app, the local
 * tags the game sets, the remote tags read from a bundled asset, and the LUID made after the
 * start. Each test starts a new ScriptHost, whose device has 4 GB of memory, and reads the
 * plugin's JSON getters directly.
 */
package com.lordavik.plugins.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.syvora.game.ScriptHost;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniKitUserTagTest {
	private ScriptHost host;
	private UniKitPlugin plugin;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		plugin = host.plugin("UniKitPlugin");
	}

	@Test
	public void theKitStartsUserTags() throws Exception {
		// Looks for usertag_init_success among the signals recorded since the start.
		host.signals.next("UniKitPlugin.usertag_init_success");
	}

	@Test
	public void innerTagsComeFromTheDeviceAndTheApp() throws Exception {
		// The SIM country is set in lower case and read back in upper case; device_ram 4096 is the
		// host's 4 GB in megabytes ((4 << 30) / 2^20), and living_days is 0 on a new start.
		shadowOf(host.activity().getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
		JSONObject inner = new JSONObject(plugin.getInnerTagJson());
		assertEquals("FR", inner.getString("country"));
		assertEquals(4096, inner.getLong("device_ram"));
		assertEquals("1.0.0", inner.getString("app_version"));
		assertEquals(Build.VERSION.RELEASE, inner.getString("os_version"));
		assertEquals(Build.BRAND, inner.getString("device_brand"));
		assertEquals(0, inner.getInt("living_days"));
	}

	@Test
	public void addLocalListTagWithoutAnArrayAddsNothing() {
		// The list value must be a JSON array; comma-separated text leaves the local tags empty.
		plugin.addLocalListTag("themes", "classic,night");
		assertEquals("{}", plugin.getLocalTagJson());
	}

	@Test
	public void removeLocalTagRemovesOnlyThatTag() {
		plugin.addLocalTag("difficulty", "hard");
		assertEquals("{\"difficulty\":\"hard\"}", plugin.getLocalTagJson());
		// Removing difficulty keeps themes, and adding themes again replaces its list rather than
		// merging the two.
		plugin.addLocalListTag("themes", "[\"night\"]");
		plugin.removeLocalTag("difficulty");
		assertEquals("{\"themes\":[\"night\"]}", plugin.getLocalTagJson());
		plugin.addLocalListTag("themes", "[\"classic\",\"night\"]");
		assertEquals("{\"themes\":[\"classic\",\"night\"]}", plugin.getLocalTagJson());
	}

	@Test
	public void remoteTagsComeFromTheDataFile() throws Exception {
		// The expected text is the asset reparsed and reprinted by JSONObject, so whitespace in
		// the file does not matter.
		try (InputStream in = host.activity().getAssets().open("usertag/remote_tags.json")) {
			String file = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(new JSONObject(file).toString(), plugin.getRemoteTagJson());
		}
	}

	@Test
	public void eachLuidListenerHearsTheLuidThatExists() throws Exception {
		String luid = awaitLuid();
		assertTrue(luid, luid.matches("[0-9a-f]{32}"));
		assertEquals(luid, plugin.getLuid());
		// Each of the two addLuidListener calls must hear the existing LUID exactly once; split
		// with limit -1 keeps trailing empty parts, so the number of pieces minus one counts the
		// occurrences.
		String output = host.play("UniKitPlugin.addLuidListener()", "UniKitPlugin.addLuidListener()");
		String signal = "signal UniKitPlugin.luid_ready(\"" + luid + "\")";
		assertEquals(2, output.split(Pattern.quote(signal), -1).length - 1);
	}

	/** The LUID is made on the user-tag SDK's thread after the start. */
	private String awaitLuid() throws Exception {
		// Polls up to 100 times, passing 20 ms of app time each round, and stops as soon as the
		// LUID is set; if it never is, the empty string fails the caller's check for 32 hex
		// digits.
		for (int i = 0; i < 100 && plugin.getLuid().isEmpty(); i++) {
			host.waitFor(20);
		}
		return plugin.getLuid();
	}
}
