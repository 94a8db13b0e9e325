// Stand-in for the Godot engine's Android library (org.godotengine.godot): marks the plugin
// methods that GDScript may call. The script runner (GodotScriptRunner) calls only these.
package org.godotengine.godot.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UsedByGodot {
}
