package com.syvora.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotActivity;
import org.godotengine.godot.GodotRenderView;

public class GodotApp extends GodotActivity {

	static {
		// .NET libraries, only needed by the mono flavor.
		if ("standard".equals("mono")) {
			try {
				Log.v("GODOT", "Loading System.Security.Cryptography.Native.Android library");
				System.loadLibrary("System.Security.Cryptography.Native.Android");
			} catch (UnsatisfiedLinkError e) {
				Log.e("GODOT", "Unable to load System.Security.Cryptography.Native.Android library");
			}
		}
	}

	private static WeakReference<GodotApp> sInstance = new WeakReference<>(null);

	public static GodotApp getInstance() {
		return sInstance.get();
	}

	private View splashView;

	private final Runnable updateWindowAppearance = () -> {
		Godot godot = getGodot();
		if (godot != null) {
			godot.enableImmersiveMode(godot.isInImmersiveMode(), true);
			godot.enableEdgeToEdge(godot.isInEdgeToEdgeMode(), true);
			godot.setSystemBarsAppearance();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enable edge to edge
		EdgeToEdge.enable(this);

		super.onCreate(savedInstanceState);

		// Inflate splash view from XML resource
		LayoutInflater inflater = LayoutInflater.from(this);
		// No parent is given because the layout params are supplied by addContentView() below.
		splashView = inflater.inflate(R.layout.splash_image, null);

		// Add splash view on top without replacing Godot's content view
		getWindow().addContentView(splashView, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		));
		// This keeps the splash above Godot's render view, which is in the same content frame.
		splashView.bringToFront();

		// A weak reference keeps the static field from holding the activity alive. getInstance()
		// returns null before onCreate or after the activity is collected.
		sInstance = new WeakReference<>(this);
	}

	public void hideSplashFromPlugin(long fadeDurationMs) {
		// Callers may be on any thread; the view animation is started on the UI thread.
		runOnUiThread(() -> hideSplash(fadeDurationMs));
	}

	public void hideSplash(long fadeDurationMs) {
		Log.i(WATCHDOG_TAG, "hideSplash: called, fade=" + fadeDurationMs
				+ " splashView=" + (splashView != null));
		// A null splashView means the splash was already removed, so repeat calls do nothing.
		if (splashView == null) {
			return;
		}

		splashView.animate()
			.alpha(0f)
			.setDuration(fadeDurationMs)
			.withEndAction(() -> {
				// This end action may run after an earlier one already detached and nulled the
				// view, for example when hideSplash is called twice during the fade.
				if (splashView != null && splashView.getParent() instanceof ViewGroup) {
					((ViewGroup) splashView.getParent()).removeView(splashView);
					splashView = null;
					Log.i(WATCHDOG_TAG, "hideSplash: splashView detached and nulled");
				}
			})
			.start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Immersive mode, edge-to-edge mode and the system bar appearance are reapplied from
		// Godot's current settings each time the activity resumes.
		updateWindowAppearance.run();

		Log.i(WATCHDOG_TAG, "onResume: activity="
				+ Integer.toHexString(System.identityHashCode(this))
				+ " splashUp=" + (splashView != null)
				+ " running=" + watchdogRunning + " bounces=" + watchdogBounceCount);
		// This is called on every resume and is a no-op if the splash is gone or polling is
		// already running.
		startGlThreadWatchdog();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(WATCHDOG_TAG, "onPause: activity="
				+ Integer.toHexString(System.identityHashCode(this))
				+ " splashUp=" + (splashView != null)
				+ " running=" + watchdogRunning + " polls=" + watchdogPollCount);
		stopGlThreadWatchdog();
	}

	// Diagnostics: log activity lifecycle edges.
	@Override
	public void onStop() {
		super.onStop();
		Log.i(WATCHDOG_TAG, "onStop: activity="
				+ Integer.toHexString(System.identityHashCode(this))
				+ " splashUp=" + (splashView != null));
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(WATCHDOG_TAG, "onStart: activity="
				+ Integer.toHexString(System.identityHashCode(this))
				+ " splashUp=" + (splashView != null));
	}

	// GLThread watchdog: while the splash is up, samples the GLThread's kernel
	// CPU ticks from /proc. If two consecutive samples are equal the GLThread is
	// considered stalled and recovery is attempted by cycling its surface flag
	// through surfaceDestroyed()/surfaceCreated(), up to WATCHDOG_MAX_BOUNCE times.

	private static final String WATCHDOG_TAG = "GlThreadWatchdog";

	// How often the watchdog samples the GLThread CPU time.
	private static final long WATCHDOG_POLL_INTERVAL_MS = 600;

	// Cap on how long we keep watching in case hideSplash is never called.
	private static final long WATCHDOG_MAX_WATCH_MS = 60_000;

	// Delay before the first sample, delay between surfaceDestroyed() and
	// surfaceCreated(), delay before polling again after a recovery attempt,
	// and the maximum number of recovery attempts.
	private static final long WATCHDOG_FIRST_SAMPLE_DELAY_MS = 500;
	private static final long RECOVER_RESUME_DELAY_MS = 250;
	private static final long WATCHDOG_BOUNCE_COOLDOWN_MS = 2500;
	private static final int WATCHDOG_MAX_BOUNCE = 2;

	/**
	 * All watchdog state is read and written only on the main looper, which is why the fields need
	 * no synchronization.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Runnable watchdogTick = this::pollGlThreadOnce;

	private boolean watchdogRunning = false;
	private long watchdogLastSample = -1;
	private long watchdogStartedAtMs = 0;
	private int watchdogBounceCount = 0;
	private int watchdogPollCount = 0;
	private boolean watchdogThreadsDumped = false;

	// Diagnostic: how many stack frames to log when the GLThread stalls.
	private static final int WATCHDOG_STACK_FRAMES = 12;

	// Pending surfaceCreated() call of a recovery attempt that is in flight.
	private Runnable pendingRecoverResume = null;

	private void startGlThreadWatchdog() {
		// Once the splash is gone the watchdog never starts again for this activity.
		if (splashView == null) {
			Log.i(WATCHDOG_TAG, "start skipped: splash already gone"
					+ " (watchdog is off for the rest of this launch)");
			return;
		}
		if (watchdogRunning) {
			Log.i(WATCHDOG_TAG, "start skipped: already running");
			return;
		}
		watchdogRunning = true;
		watchdogLastSample = -1;
		watchdogStartedAtMs = SystemClock.uptimeMillis();
		Log.i(WATCHDOG_TAG, "start polling, first sample in "
				+ WATCHDOG_FIRST_SAMPLE_DELAY_MS + "ms");
		// The first sample only sets a baseline, so the earliest possible stall is detected one
		// interval later (500 + 600 ms).
		uiHandler.postDelayed(watchdogTick, WATCHDOG_FIRST_SAMPLE_DELAY_MS);
	}

	/**
	 * The flag must be cleared before the flush. The flushed runnable then sees watchdogRunning ==
	 * false and does not repost the tick.
	 */
	private void stopGlThreadWatchdog() {
		watchdogRunning = false;
		uiHandler.removeCallbacks(watchdogTick);
		// Run any pending surfaceCreated() now so a recovery attempt that is
		// mid-flight does not leave the GLThread without a surface.
		flushPendingRecoverResume();
	}

	private void flushPendingRecoverResume() {
		Runnable r = pendingRecoverResume;
		if (r == null) return;
		// The delayed post is removed before running it by hand, so surfaceCreated() is invoked
		// once, not twice.
		uiHandler.removeCallbacks(r);
		Log.i(WATCHDOG_TAG, "flushing pending GLThread.surfaceCreated() early"
				+ " (watchdog stopping)");
		r.run();
	}

	private void pollGlThreadOnce() {
		// The counter also counts polls that are ignored, so the poll numbers in the logs stay
		// unique.
		watchdogPollCount++;
		if (!watchdogRunning) {
			Log.i(WATCHDOG_TAG, "poll#" + watchdogPollCount + " ignored: not running");
			return;
		}
		// Stop polling once the splash has been hidden.
		if (splashView == null) {
			Log.i(WATCHDOG_TAG, "poll#" + watchdogPollCount + " stop: splash gone");
			stopGlThreadWatchdog();
			return;
		}
		// The 60 s window is measured from the latest start, and every onResume that starts the
		// watchdog resets it.
		if (SystemClock.uptimeMillis() - watchdogStartedAtMs > WATCHDOG_MAX_WATCH_MS) {
			Log.w(WATCHDOG_TAG, "poll#" + watchdogPollCount
					+ " stop: watch window elapsed while splash still up");
			stopGlThreadWatchdog();
			return;
		}

		// Log the process-wide thread census once, while the splash is still up.
		if (!watchdogThreadsDumped) {
			watchdogThreadsDumped = true;
			dumpThreadSnapshot();
		}

		long sample = readGlThreadCpuTicks();
		// A -1 (no GLThread, or /proc unreadable) and a 0 (no ticks yet) both reschedule at the
		// normal interval without touching the baseline. So a zero is never compared against later
		// samples.
		if (sample <= 0) {
			Log.i(WATCHDOG_TAG, "poll#" + watchdogPollCount + " skip: sample=" + sample
					+ (sample < 0 ? " (no GLThread found / proc unreadable)"
								  : " (thread has not run a frame yet)"));
			uiHandler.postDelayed(watchdogTick, WATCHDOG_POLL_INTERVAL_MS);
			return;
		}

		// A stall needs a real baseline. watchdogLastSample is -1 after a start or a recovery, so
		// the first sample after either only sets the baseline. For example, samples 40 then 40
		// count as stalled, while 40 then 52 count as healthy.
		boolean stalled = (watchdogLastSample >= 0) && (sample == watchdogLastSample);
		Log.i(WATCHDOG_TAG, "poll#" + watchdogPollCount + " sample=" + sample
				+ " prev=" + watchdogLastSample + " stalled=" + stalled);
		watchdogLastSample = sample;

		if (!stalled) {
			// Healthy: GLThread kernel CPU advanced this interval.
			uiHandler.postDelayed(watchdogTick, WATCHDOG_POLL_INTERVAL_MS);
			return;
		}

		// Stall: GLThread CPU time stopped advancing. Bounce again or give up
		// depending on how many recovery attempts were made.
		if (watchdogBounceCount >= WATCHDOG_MAX_BOUNCE) {
			Log.e(WATCHDOG_TAG, "GLThread still stalled after " + watchdogBounceCount
					+ " bounce(s), giving up");
			stopGlThreadWatchdog();
			return;
		}

		watchdogBounceCount++;
		Log.w(WATCHDOG_TAG, "GLThread stalled (cpu ticks frozen at " + sample
				+ "), attempting recovery, attempt " + watchdogBounceCount);
		dumpGlThreadState();
		recoverByRecyclingSurfaceFlag();
	}

	// Reflect mGLThread out of the active render view. Returns the GLThread
	// instance or null on any failure (logged).
	private Object findGlThreadObject() {
		Godot godot = getGodot();
		if (godot == null) {
			Log.w(WATCHDOG_TAG, "recover: getGodot() == null");
			return null;
		}
		GodotRenderView renderView = godot.getRenderView();
		if (renderView == null) {
			Log.w(WATCHDOG_TAG, "recover: renderView == null");
			return null;
		}

		// Walk the concrete class chain looking for mGLThread rather than
		// assuming the static type.
		SurfaceView view = renderView.getView();
		if (view == null) {
			Log.w(WATCHDOG_TAG, "recover: renderView.getView() == null");
			return null;
		}
		Class<?> viewClass = view.getClass();
		Field mGLThreadField = null;
		// getDeclaredField() only sees fields declared on that exact class, so each superclass is
		// tried in turn until one declares mGLThread.
		for (Class<?> c = viewClass; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("mGLThread");
				// The field is not assumed to be public, so access is forced before reading it.
				f.setAccessible(true);
				mGLThreadField = f;
				break;
			} catch (NoSuchFieldException e) {
				// keep walking up
			} catch (Throwable t) {
				Log.e(WATCHDOG_TAG, "recover: reading mGLThread failed", t);
				return null;
			}
		}
		if (mGLThreadField == null) {
			Log.w(WATCHDOG_TAG, "recover: no mGLThread field on " + view.getClass().getName()
					+ " (not a GLSurfaceView? vulkan backend?)");
			return null;
		}

		try {
			// A null return here is treated as failure by every caller.
			Object glThread = mGLThreadField.get(view);
			if (glThread == null) {
				Log.w(WATCHDOG_TAG, "recover: mGLThread field is null (renderer not set yet?)");
			}
			return glThread;
		} catch (Throwable t) {
			Log.e(WATCHDOG_TAG, "recover: reading mGLThread failed", t);
			return null;
		}
	}

	// Simulate a brief surface loss then restoration by calling the GLThread's
	// own surfaceDestroyed() / surfaceCreated() pair, RECOVER_RESUME_DELAY_MS
	// apart. If the GLThread is still frozen, the next poll detects it and we
	// retry, up to WATCHDOG_MAX_BOUNCE.
	private void recoverByRecyclingSurfaceFlag() {
		// Every failure path below still calls scheduleWatchdogAfterRecovery(), so polling resumes
		// after the cooldown even when recovery could not be attempted.
		final Object glThread = findGlThreadObject();
		if (glThread == null) {
			Log.e(WATCHDOG_TAG, "recover: aborted, no GLThread instance");
			scheduleWatchdogAfterRecovery();
			return;
		}

		final Method surfaceDestroyed;
		final Method surfaceCreated;
		try {
			// getMethod() only finds public methods, searching the class and its supertypes.
			surfaceDestroyed = glThread.getClass().getMethod("surfaceDestroyed");
			surfaceCreated = glThread.getClass().getMethod("surfaceCreated");
		} catch (Throwable t) {
			Log.e(WATCHDOG_TAG, "recover: GLThread.surfaceDestroyed() FAILED", t);
			scheduleWatchdogAfterRecovery();
			return;
		}

		try {
			surfaceDestroyed.invoke(glThread);
			Log.i(WATCHDOG_TAG, "recover: GLThread.surfaceDestroyed() invoked"
					+ " (mHasSurface -> false)");
		} catch (Throwable t) {
			Log.e(WATCHDOG_TAG, "recover: GLThread.surfaceDestroyed() FAILED", t);
			scheduleWatchdogAfterRecovery();
			return;
		}

		// Clearing the field first lets a later flushPendingRecoverResume() find nothing to run,
		// whether this runnable was fired by the handler or by the flush.
		pendingRecoverResume = () -> {
			pendingRecoverResume = null;
			try {
				surfaceCreated.invoke(glThread);
				Log.i(WATCHDOG_TAG, "recover: GLThread.surfaceCreated() invoked"
						+ " (mHasSurface -> true)");
			} catch (Throwable t) {
				Log.e(WATCHDOG_TAG, "recover: GLThread.surfaceCreated() FAILED", t);
			}
			dumpGlThreadState();
			scheduleWatchdogAfterRecovery();
		};
		uiHandler.postDelayed(pendingRecoverResume, RECOVER_RESUME_DELAY_MS);
	}

	private void scheduleWatchdogAfterRecovery() {
		// Reset the stall-detection state so the recovered GLThread gets a fresh
		// baseline, and wait longer than a normal interval before the next poll.
		watchdogLastSample = -1;
		// No tick is reposted after a recovery that finished while stopped. A stopped watchdog
		// stays stopped until startGlThreadWatchdog().
		if (watchdogRunning) {
			uiHandler.postDelayed(watchdogTick, WATCHDOG_BOUNCE_COOLDOWN_MS);
		}
	}

	private static final String[] GLTHREAD_DUMP_FIELDS = {
		"mShouldExit",
		"mExited",
		"mRequestPaused",
		"mPaused",
		"mHasSurface",
		"mSurfaceIsBad",
		"mWaitingForSurface",
		"mHaveEglContext",
		"mHaveEglSurface",
		"mFinishedCreatingEglSurface",
		"mWidth",
		"mHeight",
		"mRequestRender",
		"mRenderComplete",
		"mRenderMode",
	};

	// Reflective dump of the GLThread's current field state. Each read is
	// guarded so one absent/renamed field cannot abort the dump.
	private void dumpGlThreadState() {
		Object glThread = findGlThreadObject();
		if (glThread == null) return;

		StringBuilder sb = new StringBuilder("glthread state:");
		for (String name : GLTHREAD_DUMP_FIELDS) {
			sb.append(' ').append(name).append('=').append(readFieldValue(glThread, name));
		}
		Log.i(WATCHDOG_TAG, sb.toString());
		dumpGlThreadStackTrace(glThread);
	}

	private String readFieldValue(Object target, String fieldName) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return String.valueOf(f.get(target));
			} catch (NoSuchFieldException e) {
				// keep walking up
			} catch (Throwable t) {
				return "<err>";
			}
		}
		return "<absent>";
	}

	// The GLThread instance is a Thread, so getStackTrace() returns its live
	// call stack; log its top frames.
	private void dumpGlThreadStackTrace(Object glThread) {
		// Without a Thread instance there is no stack to read, so the state dump alone is logged.
		if (!(glThread instanceof Thread)) return;
		StackTraceElement[] trace = ((Thread) glThread).getStackTrace();
		if (trace == null || trace.length == 0) {
			Log.i(WATCHDOG_TAG, "glthread stack: <empty>");
			return;
		}
		// Only the top WATCHDOG_STACK_FRAMES (12) frames are logged; shorter stacks are logged
		// whole.
		int n = Math.min(trace.length, WATCHDOG_STACK_FRAMES);
		StringBuilder sb = new StringBuilder("glthread stack (top " + n + "):");
		for (int i = 0; i < n; i++) {
			sb.append("\n    at ").append(trace[i]);
		}
		Log.i(WATCHDOG_TAG, sb.toString());
	}

	// Process-wide thread census. Walks /proc/self/task, counts GLThread
	// threads and logs the comm name and cpu_ticks of every GLThread and of
	// every thread with more than 20 ticks, in one line.
	private void dumpThreadSnapshot() {
		File taskDir = new File("/proc/self/task");
		File[] tids = taskDir.listFiles();
		if (tids == null) {
			Log.e(WATCHDOG_TAG, "threads: /proc/self/task listFiles() returned NULL"
					+ " \u2014 watchdog can never sample, this alone explains a silent watchdog");
			return;
		}
		StringBuilder sb = new StringBuilder();
		int matching = 0;
		for (File tidDir : tids) {
			String comm = readFirstLine(new File(tidDir, "comm"));
			String stat = readFirstLine(new File(tidDir, "stat"));
			long cpu = parseCpuTicks(stat);
			if (comm != null && comm.startsWith("GLThread")) {
				matching++;
			}
			// Threads whose stat could not be read show -1 here. They are listed only if their
			// comm starts with "GLThread".
			if (cpu > 20 || (comm != null && comm.startsWith("GLThread"))) {
				sb.append(" [").append(comm).append(" ").append(cpu).append("]");
			}
		}
		Log.i(WATCHDOG_TAG, "threads: total=" + tids.length + " matchingGLThread="
				+ matching + " busy:" + sb);
	}

	// Reads /proc/self/task/<tid>/stat only for threads whose comm starts with
	// "GLThread" and returns the highest cpu_ticks among them.
	// Returns -1 if nothing matches or /proc is unreadable.
	private long readGlThreadCpuTicks() {
		File taskDir = new File("/proc/self/task");
		File[] tids = taskDir.listFiles();
		if (tids == null) return -1;

		// Starting at -1 makes "no GLThread matched" return -1. The result is the largest tick
		// count among matching threads, not a sum.
		long highest = -1;
		for (File tidDir : tids) {
			String comm = readFirstLine(new File(tidDir, "comm"));
			if (comm == null || !comm.startsWith("GLThread")) {
				continue;
			}
			String stat = readFirstLine(new File(tidDir, "stat"));
			long cpu = parseCpuTicks(stat);
			if (cpu > highest) {
				highest = cpu;
			}
		}
		return highest;
	}

	// stat format after the closing ')' of the comm field:
	//   0:state 1:ppid 2:pgrp 3:session 4:tty_nr 5:tpgid 6:flags 7:minflt
	//   8:cminflt 9:majflt 10:cmajflt 11:utime 12:stime ...
	// Returns utime + stime, or -1 if the line cannot be parsed.
	private long parseCpuTicks(String stat) {
		if (stat == null) return -1;
		int closeParen = stat.lastIndexOf(')');
		// The line is split after the last ')' because the comm field may itself contain spaces or
		// parentheses. The +2 skips ") ". For "123 (GLThread 45) S 1 ...", f[0] is "S", f[11] is
		// utime and f[12] is stime.
		if (closeParen < 0 || closeParen + 2 >= stat.length()) return -1;
		String[] f = stat.substring(closeParen + 2).split(" ");
		// At least 13 tokens are needed to reach stime at f[12].
		if (f.length < 13) return -1;
		try {
			long utime = Long.parseLong(f[11]);
			long stime = Long.parseLong(f[12]);
			return utime + stime;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String readFirstLine(File f) {
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			return br.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() then returns the newest intent rather than the one that launched the
		// activity.
		setIntent(intent);
	}

	@Override
	public void onGodotMainLoopStarted() {
		super.onGodotMainLoopStarted();

		// updateWindowAppearance touches the window, so it is posted to the UI thread whatever
		// thread this callback arrives on.
		runOnUiThread(updateWindowAppearance);
	}

	@Override
	public void onGodotForceQuit(Godot instance) {
		// Instrumented builds skip the base force-quit handling.
		if ("instrumented".equals("standard")) {
			return;
		}
		super.onGodotForceQuit(instance);
	}
}
