/*
 * Robolectric tests for the shortcut plugin. Added shortcuts become dynamic shortcuts, a launch
 * through one is kept as a key until cleared, and triggerAnr blocks the calling thread for the
 * given time.
 */
package com.lordavik.plugins.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;

import com.syvora.game.ScriptHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutPluginTest {
	private ScriptHost host;
	private ShortcutPlugin plugin;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		plugin = host.plugin("ShortcutPlugin");
	}

	@Test
	public void launchFromShortcutGivesItsKeyUntilCleared() {
		plugin.addShortcuts("Send feedback", "Important news");
		List<ShortcutInfo> shortcuts = host.activity().getSystemService(ShortcutManager.class).getDynamicShortcuts();
		assertEquals(2, shortcuts.size());
		// Shortcuts keep the order in which they were passed.
		assertEquals("Send feedback", shortcuts.get(0).getShortLabel());

		host.play("shortcut Feedback");
		// A launch by the Feedback shortcut sets the key the game reads, and clearing it leaves an
		// empty string.
		assertEquals("Feedback", plugin.getShortcutKey());
		plugin.clearShortcutKey();
		assertEquals("", plugin.getShortcutKey());
	}

	@Test
	public void triggerAnrBlocksTheUiThread() {
		long start = System.nanoTime();
		plugin.triggerAnr(250);
		// 250 ms is 250 000 000 ns, the least time the blocking call must take.
		assertTrue(System.nanoTime() - start >= 250_000_000L);
	}
}
