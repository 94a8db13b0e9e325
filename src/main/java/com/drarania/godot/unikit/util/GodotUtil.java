/*
 * Static registry for three host-supplied callbacks: a signal emitter, an activity provider and a
 * runner for host-side work. Each is installed through its bind method. Each accessor reads the
 * volatile field once into a local, so the null check and the call use the same instance even if
 * another thread rebinds it meanwhile. With no callback bound, getActivity returns null and
 * runOnHost drops the runnable.
 */
package com.drarania.godot.unikit.util;

import android.app.Activity;

public class GodotUtil {
    private static final String TAG = "Bridge_GodotUtil";

    /**
     * Emits a signal through the bound emitter; does nothing if no emitter is bound.
     *
     * @param signal Signal Name
     * @param args   Signal Params
     */
    public static void fireSignal(String signal, Object... args) {
        // Single read of the volatile field; reading it twice could see a binding cleared between
        // the check and the emit.
        SignalEmitter emitter = sEmitter;
        if (emitter != null) {
            emitter.emit(signal, args);
        }
    }

    public static Activity getActivity() {
        ActivityProvider provider = sActivityProvider;
        if (provider != null) {
            return provider.get();
        }
        return null;
    }

    /**
     * When no runner is bound, the runnable is never executed and the caller gets no signal of
     * this.
     */
    public static void runOnHost(Runnable runnable) {
        HostRunner runner = sHostRunner;
        if (runner != null) {
            runner.run(runnable);
        }
    }

    private static volatile SignalEmitter sEmitter;
    private static volatile ActivityProvider sActivityProvider;
    private static volatile HostRunner sHostRunner;

    /**
     * Passing null unbinds, after which fireSignal becomes a no-op.
     */
    public static void bindEmitter(SignalEmitter emitter) {
        GodotUtil.sEmitter = emitter;
    }

    public static void bindActivityProvider(ActivityProvider activityProvider) {
        GodotUtil.sActivityProvider = activityProvider;
    }

    public static void bindHostRunner(HostRunner hostRunner) {
        GodotUtil.sHostRunner = hostRunner;
    }

    public interface SignalEmitter {
        void emit(String signal, Object... args);
    }

    public interface ActivityProvider {
        Activity get();
    }

    public interface HostRunner {
        void run(Runnable runnable);
    }
}
