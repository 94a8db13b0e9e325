/*
 * Checks VibratePlugin against Robolectric's vibrator shadow on a ScriptHost device that has
 * amplitude control and 4 GB of memory. Effects are compared by their segment lists: the expected
 * effect is built with the platform's factory methods and matched against the segments the shadow
 * recorded last.
 */
package com.lordavik.plugins.vibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.VibrationEffect;
import android.os.Vibrator;

import com.syvora.game.ScriptHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VibratePluginTest {
	private VibratePlugin plugin;
	private ShadowVibrator vibrator;

	@Before
	public void start() throws Exception {
		ScriptHost host = new ScriptHost();
		plugin = host.plugin("VibratePlugin");
		vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
	}

	private static List<?> segments(VibrationEffect effect) {
		return ((VibrationEffect.Composed) effect).getSegments();
	}

	private static List<?> lastEffect() {
		// The shadow keeps the last effect's segments in a private static field, which is read
		// here through reflection.
		return ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
	}

	@Test
	public void reportsTheDevice() {
		assertTrue(plugin.hasVibrator());
		assertTrue(plugin.hasAmplitudeControl());
		assertEquals(4096, plugin.getTotalRamMb());
	}

	@Test
	public void vibrateClampsAmplitudeAndKeepsDefault() {
		// Amplitudes above 255 are clamped to 255 and 0 is raised to 1, while -1 passes through as
		// DEFAULT_AMPLITUDE.
		plugin.vibrate(200, 300);
		assertEquals(segments(VibrationEffect.createOneShot(200, 255)), lastEffect());
		plugin.vibrate(200, 0);
		assertEquals(segments(VibrationEffect.createOneShot(200, 1)), lastEffect());
		plugin.vibrate(100, -1);
		assertEquals(segments(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE)), lastEffect());
	}

	@Test
	public void patternNeedsMatchingArrays() {
		// Arrays of different lengths, and empty arrays, vibrate nothing and leave the recorded
		// segments empty.
		plugin.vibratePattern(new int[] {100, 200}, new int[] {0});
		plugin.vibratePattern(new int[0], new int[0]);
		assertTrue(lastEffect().isEmpty());
		// With matching arrays, each amplitude is clamped into 0 to 255, so -5 becomes 0 and 300
		// becomes 255; the repeat index -1 means the waveform plays once.
		plugin.vibratePattern(new int[] {100, 200, 50}, new int[] {-5, 128, 300});
		assertEquals(segments(VibrationEffect.createWaveform(new long[] {100, 200, 50}, new int[] {0, 128, 255}, -1)),
				lastEffect());
	}

	@Test
	public void cancelStopsVibration() {
		// A 5-second vibration is still running when cancel stops it.
		plugin.vibrate(5000, 128);
		assertTrue(vibrator.isVibrating());
		plugin.cancel();
		assertFalse(vibrator.isVibrating());
	}
}
