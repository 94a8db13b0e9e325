// Stand-in for the Godot engine's Android library: a signal a plugin declares, with its name and
// the types of its arguments.
package org.godotengine.godot.plugin;

import java.util.Arrays;

public final class SignalInfo {
	private final String name;
	private final Class<?>[] paramTypes;

	public SignalInfo(String signalName, Class<?>... paramTypes) {
		if (signalName == null || signalName.isEmpty()) {
			throw new IllegalArgumentException("Invalid signal name: " + signalName);
		}
		this.name = signalName;
		this.paramTypes = paramTypes == null ? new Class<?>[0] : paramTypes;
	}

	public String getName() {
		return name;
	}

	public Class<?>[] getParamTypes() {
		return paramTypes;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SignalInfo && ((SignalInfo) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + Arrays.toString(paramTypes);
	}
}
