package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's part for the screens the game starts for a result (such as the sign-in stand-ins'
 * screens): each one the manifest declares is created and shown over the game, which pauses; when
 * it finishes, its result goes back to the game's onActivityResult and the game resumes.
 */
final class Screens {
	private static final class Shown {
		final ActivityController<? extends Activity> controller;
		final Intent request;

		Shown(ActivityController<? extends Activity> controller, Intent request) {
			this.controller = controller;
			this.request = request;
		}
	}

	private final ScriptHost host;
	private final Deque<Shown> shown = new ArrayDeque<>();

	Screens(ScriptHost host) {
		this.host = host;
	}

	/** The screen in front of the game, or null. */
	Activity front() {
		return shown.isEmpty() ? null : shown.peek().controller.get();
	}

	/** Shows the screens started since the last call and answers the finished ones; true if any did. */
	boolean settle() {
		boolean changed = false;
		ShadowActivity game = shadowOf(host.activity());
		ShadowActivity.IntentForResult started;
		while ((started = game.peekNextStartedActivityForResult()) != null && started.intent.getComponent() != null
				&& RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0) != null) {
			game.getNextStartedActivityForResult();
			if (shown.isEmpty()) {
				host.controller.pause();
			}
			Class<? extends Activity> screen;
			try {
				screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shown.push(new Shown(Robolectric.buildActivity(screen, started.intent).setup(), started.intent));
			changed = true;
		}
		while (!shown.isEmpty() && shown.peek().controller.get().isFinishing()) {
			Shown done = shown.pop();
			ShadowActivity screen = shadowOf(done.controller.get());
			done.controller.pause().stop().destroy();
			game.receiveResult(done.request, screen.getResultCode(), screen.getResultIntent());
			if (shown.isEmpty()) {
				host.controller.resume();
			}
			changed = true;
		}
		return changed;
	}

	/** Closes every screen without answering (the process ends). */
	void closeAll() {
		while (!shown.isEmpty()) {
			shown.pop().controller.pause().stop().destroy();
		}
	}
}
