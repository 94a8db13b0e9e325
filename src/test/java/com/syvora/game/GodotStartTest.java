package com.syvora.game;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the script named by -Dgodot.script (README), or the example script, against the
 * started program, printing each call, its result, the signals and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class GodotStartTest {
	@Test
	public void scriptRunsWithoutErrors() throws Exception {
		String script = System.getProperty("godot.script", "");
		if (script.isEmpty() || script.startsWith("${")) {
			script = "scripts/example.gd";
		}
		System.out.println("Running " + script);
		ScriptHost host = new ScriptHost(System.out);
		assertEquals("lines that failed", 0, host.run(Files.readAllLines(Paths.get(script))));
	}
}
