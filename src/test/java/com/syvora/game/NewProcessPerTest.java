package com.syvora.game;

import com.drarania.unikit.module.AdModule;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts each test's program as a new process: Robolectric gives every test a new Application but
 * keeps the static fields of app classes from the tests before it, while a device starts each
 * process with the kit's AdModule not yet initialized, so that the Application's onCreate starts
 * the ads. Robolectric calls this (META-INF/services) before it creates each test's Application.
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			Field initialized = AdModule.class.getDeclaredField("isInitialized");
			initialized.setAccessible(true);
			initialized.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
