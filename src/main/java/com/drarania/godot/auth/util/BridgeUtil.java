/*
 * Holds three pluggable hooks (a signal emitter, an Activity supplier and a host-thread runner) in
 * static volatile fields that outside code binds in any order. fireSignal, getActivity and
 * runOnHost each read their hook once and fall back to doing nothing, returning null or running
 * directly when it is unbound. Any hook can be replaced or cleared with null at any time.
 */
package com.drarania.godot.auth.util;

import android.app.Activity;

/**
 * 桥接依赖解耦：外部绑定 emitter、activity、HostRunner。
 */
public class BridgeUtil {

    // ---------- 接口定义 ----------

    public interface SignalEmitter {
        /**
         * Arguments arrive as a varargs array and are forwarded unchanged.
         */
        void emit(String signal, Object... args);
    }

    public interface ActivityProvider {
        Activity get();
    }

    /** 在宿主线程执行任务。 */
    public interface HostRunner {
        void run(Runnable task);
    }

    // ---------- 绑定 ----------

    private static volatile SignalEmitter sEmitter;
    private static volatile ActivityProvider sActivityProvider;
    private static volatile HostRunner sHostRunner;

    // ---------- 初始化 ----------

    private BridgeUtil() {
    }

    /**
     * 绑定信号发射器。
     * emitter=null 时，fireSignal 静默不执行。
     */
    public static void bindEmitter(SignalEmitter emitter) {
        sEmitter = emitter;
    }

    public static void bindActivityProvider(ActivityProvider provider) {
        sActivityProvider = provider;
    }

    public static void bindHostRunner(HostRunner runner) {
        sHostRunner = runner;
    }

    // ---------- 核心方法 ----------

    /**
     * 触发回调信号。emitter 未绑定时静默忽略，不抛异常。
     */
    public static void fireSignal(String signalName, Object... args) {
        // Copying the volatile field to a local means a concurrent bindEmitter(null) between the
        // null check and the call cannot cause a NullPointerException.
        SignalEmitter emitter = sEmitter;
        if (emitter != null) {
            emitter.emit(signalName, args);
        }
        // Emitter 为 null 时：未绑定或已清除，静默忽略，不触发信号
    }

    /**
     * 获取当前 Activity，未绑定时返回 null。
     */
    public static Activity getActivity() {
        // The provider is read once for the same reason; a bound provider may still return null.
        ActivityProvider provider = sActivityProvider;
        return provider != null ? provider.get() : null;
    }

    /**
     * 在宿主线程执行任务。未绑定 HostRunner 时退化为当前线程直接执行。
     */
    public static void runOnHost(Runnable task) {
        HostRunner runner = sHostRunner;
        if (runner != null) {
            runner.run(task);
        } else {
            // With no runner bound, the task runs synchronously on the caller's own thread, so
            // callers cannot count on a particular thread.
            task.run();
        }
    }
}
