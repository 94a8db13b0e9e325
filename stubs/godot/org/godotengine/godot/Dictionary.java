// Stand-in for the Godot engine's Android library: a GDScript Dictionary as plugins receive it.
package org.godotengine.godot;

import java.util.HashMap;

public class Dictionary extends HashMap<String, Object> {
}
