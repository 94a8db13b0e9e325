// Stand-in for the Godot engine's Android library: the activity that hosts Godot. It creates the
// Godot object and its (plain) render view, loads the plugins the manifest names, tells them and
// itself that setup completed and that the main loop started, and forwards activity and
// permission results to the plugins.
package org.godotengine.godot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import org.godotengine.godot.plugin.GodotPlugin;

public abstract class GodotActivity extends ComponentActivity {
	private static final String TAG = "GodotActivity";
	private Godot godot;

	public Godot getGodot() {
		return godot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		godot = new Godot(this);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(godot.createRenderView(this).getView());
		setContentView(frame);
		try {
			godot.loadPlugins();
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load the Godot plugins", e);
		}
		for (GodotPlugin plugin : godot.getPlugins()) {
			plugin.onGodotSetupCompleted();
		}
		onGodotSetupCompleted();
		// The engine starts its main loop on the render thread once the first frame is ready.
		new Handler(Looper.getMainLooper()).post(() -> {
			for (GodotPlugin plugin : godot.getPlugins()) {
				plugin.onGodotMainLoopStarted();
			}
			onGodotMainLoopStarted();
		});
	}

	public void onGodotSetupCompleted() {
		Log.i(TAG, "Godot setup completed");
	}

	public void onGodotMainLoopStarted() {
		Log.i(TAG, "Godot main loop started");
	}

	public void onGodotForceQuit(Godot instance) {
		if (instance == godot) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (GodotPlugin plugin : godot.getPlugins()) {
			plugin.onMainActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (GodotPlugin plugin : godot.getPlugins()) {
			plugin.onMainRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
