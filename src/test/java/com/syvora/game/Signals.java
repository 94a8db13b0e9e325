package com.syvora.game;

import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.godotengine.godot.Godot;

/** Records the signals the plugins emit from the host's start on (and still hands them to the host's runner). */
public final class Signals {
	private static final long TIMEOUT_MS = 10_000;

	private static final class Emitted {
		final String name;
		final Object[] args;
		boolean taken;

		Emitted(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}
	}

	private final ScriptHost host;
	private final List<Emitted> emitted = new CopyOnWriteArrayList<>();

	Signals(ScriptHost host) {
		this.host = host;
		Godot.setSignalListener((plugin, name, args) -> {
			emitted.add(new Emitted(plugin + "." + name, args));
			host.runner.onSignal(plugin, name, args);
		});
	}

	/** The arguments of the next signal Plugin.name not taken yet; waits for it. */
	public Object[] next(String pluginDotName) throws InterruptedException {
		long end = System.nanoTime() + TIMEOUT_MS * 1_000_000;
		while (true) {
			host.idle();
			for (Emitted e : emitted) {
				if (!e.taken && e.name.equals(pluginDotName)) {
					e.taken = true;
					return e.args;
				}
			}
			if (System.nanoTime() > end) {
				fail("No signal " + pluginDotName + " came");
			}
			Thread.sleep(20);
		}
	}

	/** The first argument of the next signal Plugin.name. */
	public String first(String pluginDotName) throws InterruptedException {
		return String.valueOf(next(pluginDotName)[0]);
	}

	/** Whether the first signal a came before the first signal b. */
	public boolean before(String a, String b) {
		return index(a) >= 0 && index(b) > index(a);
	}

	private int index(String pluginDotName) {
		for (int i = 0; i < emitted.size(); i++) {
			if (emitted.get(i).name.equals(pluginDotName)) {
				return i;
			}
		}
		return -1;
	}

	/** Lets app time pass and checks that no further signal Plugin.name came. */
	public void none(String pluginDotName) throws InterruptedException {
		host.waitFor(500);
		host.idle();
		for (Emitted e : emitted) {
			if (!e.taken && e.name.equals(pluginDotName)) {
				fail("Unexpected signal " + pluginDotName + " " + java.util.Arrays.toString(e.args));
			}
		}
	}
}
