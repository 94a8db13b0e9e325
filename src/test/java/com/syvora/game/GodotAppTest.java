/*
 * Checks GodotApp's splash screen, the watchdog that logs under GlThreadWatchdog while the splash
 * is up, and how the activity handles resume and new intents. Each test uses a fresh ScriptHost
 * and its activity controller, and host.waitFor moves app time forward so that delayed hides take
 * effect.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GodotAppTest {
	private ScriptHost host;
	private GodotApp app;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		app = host.activity();
	}

	private ViewGroup content() {
		return app.findViewById(android.R.id.content);
	}

	private boolean logged(String text) {
		return ShadowLog.getLogsForTag("GlThreadWatchdog").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void splashCoversGodotViewUntilHiddenOnce() throws Exception {
		ViewGroup content = content();
		// At the start the content view holds two children, and the second one contains the splash
		// layout.
		assertEquals(2, content.getChildCount());
		assertNotNull(content.getChildAt(1).findViewById(R.id.splash_image_layout));
		assertSame(app, GodotApp.getInstance());

		// A hide with a 300 ms delay is finished within a 400 ms wait; a second hide finds no
		// splash, logs splashView=false and changes nothing.
		app.hideSplashFromPlugin(300);
		host.waitFor(400);
		assertEquals(1, content.getChildCount());
		assertNull(app.findViewById(R.id.splash_image_layout));

		app.hideSplashFromPlugin(300);
		host.waitFor(400);
		assertEquals(1, content.getChildCount());
		assertTrue(logged("splashView=false"));
	}

	@Test
	public void watchdogPollsOnlyWhileSplashIsUp() throws Exception {
		// The first poll is logged within 1200 ms of the start; hiding the splash stops the
		// polling, and a later resume does not start it again.
		host.waitFor(1200);
		assertTrue(logged("poll#1"));
		app.hideSplash(0);
		host.waitFor(700);
		assertTrue(logged("stop: splash gone"));
		host.controller.pause().resume();
		assertTrue(logged("start skipped: splash already gone"));
	}

	@Test
	public void resumeReappliesGodotWindowSettings() {
		WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(app.getWindow(), app.getWindow().getDecorView());
		// Resume overwrites the light status bar setting made in between, so the bar's appearance
		// goes back to the game's setting.
		bars.setAppearanceLightStatusBars(true);
		host.controller.pause().resume();
		assertFalse(bars.isAppearanceLightStatusBars());
	}

	@Test
	public void newIntentBecomesGetIntent() {
		Intent intent = new Intent(app, GodotApp.class).putExtra("k", "v");
		// The intent passed to newIntent replaces what getIntent returns.
		host.controller.newIntent(intent);
		assertEquals("v", app.getIntent().getStringExtra("k"));
	}
}
