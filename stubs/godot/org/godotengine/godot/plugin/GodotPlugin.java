// Stand-in for the Godot engine's Android library: the base class of a Godot Android plugin.
// The stand-in host (GodotActivity) creates each plugin the manifest names through its (Godot)
// constructor, registers the signals it declares and forwards the host's callbacks to it.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
	private static final String TAG = "GodotPlugin";
	private final Godot godot;

	public GodotPlugin(Godot godot) {
		this.godot = godot;
	}

	protected Godot getGodot() {
		return godot;
	}

	protected Activity getActivity() {
		return godot.getActivity();
	}

	public abstract String getPluginName();

	public Set<SignalInfo> getPluginSignals() {
		return Collections.emptySet();
	}

	public void onGodotSetupCompleted() {
	}

	public void onGodotMainLoopStarted() {
	}

	public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	protected void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	/**
	 * Emits a signal to GDScript. As in the engine, a name that getPluginSignals() did not declare,
	 * or arguments that do not match the declared types, are refused with a warning.
	 */
	protected void emitSignal(String signalName, Object... signalArgs) {
		try {
			godot.emitSignal(this, signalName, signalArgs == null ? new Object[0] : signalArgs);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, e.getMessage());
		}
	}
}
