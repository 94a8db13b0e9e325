package com.syvora.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/**
 * The start: runs the script named by -Dgodot.script (README), or else each script in scripts/,
 * against the started program, printing each call, its result, the signals and the log.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GodotStartTest {
	private final String script;

	public GodotStartTest(String script) {
		this.script = script;
	}

	@Parameters(name = "{0}")
	public static List<Object[]> scripts() {
		String given = System.getProperty("godot.script", "");
		List<Object[]> scripts = new ArrayList<>();
		if (!given.isEmpty() && !given.startsWith("${")) {
			scripts.add(new Object[] {given});
			return scripts;
		}
		File[] files = new File("scripts").listFiles((dir, name) -> name.endsWith(".gd"));
		Arrays.sort(files);
		for (File file : files) {
			scripts.add(new Object[] {file.getPath()});
		}
		return scripts;
	}

	@Test
	public void scriptRunsWithoutErrors() throws Exception {
		System.out.println("Running " + script);
		ScriptHost host = new ScriptHost(System.out);
		assertEquals("lines that failed", 0, host.run(Files.readAllLines(new File(script).toPath())));
	}
}
