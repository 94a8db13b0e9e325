// Stand-in for the Godot engine's Android library: the built-in "AndroidRuntime" singleton through
// which GDScript reaches the Android activity and context (Godot 4).
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.content.Context;

import org.godotengine.godot.Godot;

public class AndroidRuntimePlugin extends GodotPlugin {
	public AndroidRuntimePlugin(Godot godot) {
		super(godot);
	}

	@Override
	public String getPluginName() {
		return "AndroidRuntime";
	}

	@UsedByGodot
	@Override
	public Activity getActivity() {
		return super.getActivity();
	}

	@UsedByGodot
	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}
}
