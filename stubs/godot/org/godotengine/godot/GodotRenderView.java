// Stand-in for the Godot engine's Android library: the view Godot renders into.
package org.godotengine.godot;

import android.view.SurfaceView;

public interface GodotRenderView {
	SurfaceView getView();
}
