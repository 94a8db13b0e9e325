/*
 * Samples app memory, free system memory, process CPU share and device thermal status around an
 * ad's display and close, and passes each sample to Stats.statsAdPerformance.
 * schedulePerformanceStat and onAdClose first check that the unit is known and that its placement
 * is sample-chosen. Each then posts one immediate sample and one 5-second-delayed sample to the
 * performance thread. The single shared instance keeps the previous CPU and wall-clock readings,
 * so each CPU figure covers the time since the sample taken before it. schedulePerformanceStat
 * resets that baseline to the moment it is called.
 */
package com.minovex.adsdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdLifecycleManager;

/**
 * 广告播放性能监控：监听广告播放生命周期，记录内存、CPU、热指数并上报。
 */
public class PerformanceMonitor {

    private static final String TAG = "PerformanceMonitor";

    /**
     * Volatile so that the double-checked locking in get publishes a fully built instance.
     */
    private static volatile PerformanceMonitor sInstance;

    /**
     * 触发时机：展示前（播放前瞬时值）
     */
    private static final String TRIGGER_BEFORE_SHOW = "before_show";
    /**
     * 触发时机：展示后 5s
     */
    private static final String TRIGGER_SHOW_5S = "show_5s";
    /**
     * 触发时机：关闭时
     */
    private static final String TRIGGER_CLOSE = "close";
    /**
     * 触发时机：关闭后 5s
     */
    private static final String TRIGGER_CLOSE_5S = "close_5s";


    /* CPU 增量计算所需的上一次采样数据 */
    private long mLastCpuTime = -1;
    /**
     * Paired with mLastCpuTime, and both are always written together; a CPU value of -1 marks that
     * no baseline exists yet.
     */
    private long mLastWallTime = -1;

    private PerformanceMonitor() {
    }

    public static PerformanceMonitor get() {
        if (sInstance == null) {
            synchronized (PerformanceMonitor.class) {
                if (sInstance == null) {
                    sInstance = new PerformanceMonitor();
                }
            }
        }
        return sInstance;
    }
    /**
     * Returns true, which blocks the report, when DataRepository does not know the unit id or the
     * unit's placement is not sample-chosen; false lets reporting go ahead.
     */
    private boolean forbiddenReportPerformance(String mediationUnitId){
        MediationUnit unit = DataRepository.get().getMediationUnit(mediationUnitId);
        if(unit == null){
            return true;
        }
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(unit.getPlacementName());
        if(!placementAdUnit.isSampleChoose()){
            return true;
        }
        return false;
    }
    /**
     * 展示前调用：上报 before_show 性能数据，并 5s 后上报 show_5s
     */
    public void schedulePerformanceStat(String mediationUnitId, TrackingContext trackingContext, Bundle rawData) {
        if(forbiddenReportPerformance(mediationUnitId)){
            LogUtil.i(TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + mediationUnitId);
            return;
        }
        // Readings are taken on the caller's thread at call time and stored only on the
        // performance thread, so the before_show CPU figure spans from this call to when the task
        // runs, and show_5s spans the interval after that.
        final long cpuTime = Process.getElapsedCpuTime();
        final long wallTime = SystemClock.elapsedRealtime();
        ThreadUtils.runOnPerformanceThread(() -> {
            mLastCpuTime = cpuTime;
            mLastWallTime = wallTime;
            collectAndReport(mediationUnitId, trackingContext, TRIGGER_BEFORE_SHOW, rawData);
        });
        // Posted with a 5000 ms delay; both tasks get the same rawData bundle.
        ThreadUtils.runOnPerformanceThreadDelayed(
                () -> collectAndReport(mediationUnitId, trackingContext, TRIGGER_SHOW_5S, rawData),
                5000L);
    }

    /**
     * 关闭时调用：上报 close 性能数据，并 5s 后上报 close_5s
     */
    public void onAdClose(String mediationUnitId, TrackingContext trackingContext, Bundle data) {
        if(forbiddenReportPerformance(mediationUnitId)){
            LogUtil.i(TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + mediationUnitId);
            return;
        }

        // The baseline is not reset here, so the close CPU figure covers the interval since the
        // last sample taken for any unit.
        ThreadUtils.runOnPerformanceThread(() ->
                collectAndReport(mediationUnitId, trackingContext, TRIGGER_CLOSE, data));
        ThreadUtils.runOnPerformanceThreadDelayed(
                () -> collectAndReport(mediationUnitId, trackingContext, TRIGGER_CLOSE_5S, data),
                5000L);
    }

    /**
     * 采集所需性能指标并发送埋点上报
     */
    private void collectAndReport(String mediationUnitId, TrackingContext trackingContext,
                                  String trigger,Bundle data) {
        // Each collector returns -1 when its reading fails, and that value is reported as it is.
        double memoryUsedMb = collectMemoryUsedMb();
        double memoryAvailableMb = collectMemoryAvailableMb();
        double cpuCurrentStat = collectCpuPercent();
        int thermalState = collectThermalState();

        Stats.statsAdPerformance(mediationUnitId, trackingContext, trigger,
                memoryUsedMb, memoryAvailableMb, cpuCurrentStat, thermalState, data);
    }


    // ===================== 内存 =====================

    /**
     * 当前应用已使用内存（MB）
     */
    private double collectMemoryUsedMb() {
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            // Total PSS is in kilobytes, so 51200 KB is reported as 50.0 MB.
            return memInfo.getTotalPss()/1024.0;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * 系统可用内存（MB）
     */
    private double collectMemoryAvailableMb() {
        try {
            ActivityManager am = (ActivityManager) AdLifecycleManager.get()
                    .getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return -1;
            }
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            // availMem is in bytes: 2147483648 bytes is reported as 2048.0 MB.
            return outInfo.availMem / (1024.0 * 1024.0);
        } catch (Throwable e) {
            return -1;
        }
    }

    // ===================== CPU =====================

    /**
     * 当前进程 CPU 占用率:  增量 CPU 时间 / 增量墙钟时间，并按可用核数归一化。
     */
    private double collectCpuPercent() {
        try {
            long currentCpu = Process.getElapsedCpuTime();
            long currentWall = SystemClock.elapsedRealtime();

            long lastCpu = mLastCpuTime;
            // With no baseline yet, this only seeds both fields and reports 0.
            if (lastCpu < 0) {
                mLastCpuTime = currentCpu;
                mLastWallTime = currentWall;
                // 首次采样没有基准，返回 0
                return 0;
            }

            long cpuDelta = currentCpu - lastCpu;
            long wallDelta = currentWall - mLastWallTime;
            mLastCpuTime = currentCpu;
            mLastWallTime = currentWall;

            // A zero or negative interval, such as two samples in the same millisecond, gives 0 so
            // that nothing is divided by it.
            if (wallDelta <= 0) {
                return 0;
            }
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            // Worked example: 500 ms of CPU time over 5000 ms of wall time on 4 cores gives
            // 500*100/5000/4 = 2.5; the result is then clamped to the range 0 to 100.
            double percent = (cpuDelta * 100.0) / wallDelta / cores;
            return Math.min(100.0, Math.max(0.0, percent));

        } catch (Throwable e) {
            return -1;
        }
    }

    // ===================== 热指数 =====================

    /**
     * 热指数: Android 10（API 29）及以上支持，返回 PowerManager 的热状态枚举值。
     * <p>取值含义（参考 PowerManager 的 THERMAL_STATUS_* 常量）：
     * <ul>
     *   <li>0 NONE / 1 LIGHT / 2 MODERATE / 3 SEVERE / 4 CRITICAL / 5 EMERGENCY / 6 SHUTDOWN</li>
     * </ul>
     * 不支持或取不到 → -1。
     * </p>
     */
    private int collectThermalState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10 以下无系统级热指数，返回不支持
            return -1;
        }
        try {
            // Uses the application from AdLifecycleManager; a null service or any exception gives
            // -1.
            PowerManager pm = (PowerManager) AdLifecycleManager.get()
                    .getApplication().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return -1;
            }
            return pm.getCurrentThermalStatus();
        } catch (Throwable e) {
            return -1;
        }
    }
}
