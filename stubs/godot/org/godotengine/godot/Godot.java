// Stand-in for the Godot engine's Android library. The engine's native library cannot run here,
// so this object does the host's part only: it keeps the plugins the manifest names, checks and
// delivers their signals, owns a plain render view and applies the window settings (immersive
// mode, edge-to-edge, system bar appearance) to the activity's window.
package org.godotengine.godot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.plugin.AndroidRuntimePlugin;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;

/**
 * loadPlugins registers the built-in AndroidRuntime plugin first, then each class named by a
 * manifest meta-data key under PLUGIN_PREFIX, in sorted key order; a key suffix that differs from
 * the plugin's name, or a repeated name, throws IllegalStateException. emitSignal accepts a signal
 * only if that plugin declared it, with exactly the declared number of arguments, and only if each
 * non-null argument is an instance of its declared type.
 */
public class Godot {
	private static final String TAG = "Godot";
	static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

	/** Receives every signal the plugins emit, on the thread that emitted it. */
	public interface SignalListener {
		void onSignal(String pluginName, String signalName, Object[] args);
	}

	private static volatile SignalListener signalListener;

	private final Activity activity;
	private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
	private final Map<GodotPlugin, Map<String, SignalInfo>> signals = new HashMap<>();
	private GodotRenderView renderView;
	private boolean immersive = true;
	private boolean edgeToEdge = true;

	public Godot(Activity activity) {
		this.activity = activity;
	}

	public static void setSignalListener(SignalListener listener) {
		signalListener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public GodotRenderView getRenderView() {
		return renderView;
	}

	GodotRenderView createRenderView(Context context) {
		SurfaceView view = new SurfaceView(context);
		renderView = () -> view;
		return renderView;
	}

	/** Loads the AndroidRuntime singleton and each plugin named by the manifest's meta-data. */
	void loadPlugins() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
		register(new AndroidRuntimePlugin(this));
		ApplicationInfo info = activity.getPackageManager()
				.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		Bundle meta = info.metaData;
		if (meta == null) {
			return;
		}
		List<String> keys = new ArrayList<>(meta.keySet());
		Collections.sort(keys);
		for (String key : keys) {
			if (!key.startsWith(PLUGIN_PREFIX)) {
				continue;
			}
			Class<?> cls = Class.forName(meta.getString(key));
			GodotPlugin plugin = (GodotPlugin) cls.getConstructor(Godot.class).newInstance(this);
			if (!key.substring(PLUGIN_PREFIX.length()).equals(plugin.getPluginName())) {
				throw new IllegalStateException(key + " names a plugin called " + plugin.getPluginName());
			}
			register(plugin);
		}
	}

	private void register(GodotPlugin plugin) {
		if (plugins.containsKey(plugin.getPluginName())) {
			throw new IllegalStateException("Plugin " + plugin.getPluginName() + " is already registered");
		}
		Map<String, SignalInfo> declared = new HashMap<>();
		for (SignalInfo info : plugin.getPluginSignals()) {
			declared.put(info.getName(), info);
		}
		plugins.put(plugin.getPluginName(), plugin);
		signals.put(plugin, declared);
		Log.i(TAG, "Loaded plugin " + plugin.getPluginName() + " with " + declared.size() + " signal(s)");
	}

	public List<GodotPlugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	public GodotPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	/** Checks a signal as the engine does, then hands it to GDScript (the signal listener). */
	public void emitSignal(GodotPlugin plugin, String name, Object[] args) {
		SignalInfo info = signals.getOrDefault(plugin, Collections.emptyMap()).get(name);
		if (info == null) {
			throw new IllegalArgumentException("Signal " + name + " is not registered for plugin "
					+ plugin.getPluginName());
		}
		Class<?>[] types = info.getParamTypes();
		if (types.length != args.length) {
			throw new IllegalArgumentException("Signal " + name + " expects " + types.length
					+ " argument(s), got " + args.length);
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				throw new IllegalArgumentException("Signal " + name + " argument " + i + " must be "
						+ types[i].getSimpleName() + ", got " + args[i].getClass().getSimpleName());
			}
		}
		Log.d(TAG, "signal " + plugin.getPluginName() + "." + name + Arrays.toString(args));
		// Signals that pass these checks go only to this static listener, unlike the engine, which
		// hands them to the game's scripts; with no listener set they are only logged.
		SignalListener listener = signalListener;
		if (listener != null) {
			listener.onSignal(plugin.getPluginName(), name, args);
		}
	}

	public boolean isInImmersiveMode() {
		return immersive;
	}

	public boolean isInEdgeToEdgeMode() {
		return edgeToEdge;
	}

	public void enableImmersiveMode(boolean enabled, boolean override) {
		if (!override && enabled == immersive) {
			return;
		}
		immersive = enabled;
		Window window = activity.getWindow();
		WindowInsetsControllerCompat controller =
				WindowCompat.getInsetsController(window, window.getDecorView());
		if (enabled) {
			controller.hide(WindowInsetsCompat.Type.systemBars());
			controller.setSystemBarsBehavior(
					WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			controller.show(WindowInsetsCompat.Type.systemBars());
		}
		Log.i(TAG, "immersive mode " + (enabled ? "on" : "off"));
	}

	public void enableEdgeToEdge(boolean enabled, boolean override) {
		if (!override && enabled == edgeToEdge) {
			return;
		}
		edgeToEdge = enabled;
		WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), !enabled);
		Log.i(TAG, "edge-to-edge " + (enabled ? "on" : "off"));
	}

	/** Light system bar icons over the game's dark frame. */
	public void setSystemBarsAppearance() {
		Window window = activity.getWindow();
		WindowInsetsControllerCompat controller =
				WindowCompat.getInsetsController(window, window.getDecorView());
		controller.setAppearanceLightStatusBars(false);
		controller.setAppearanceLightNavigationBars(false);
		Log.i(TAG, "system bars appearance set");
	}
}
