/*
 * Application lifecycle hook that does its work only in the app's main process. There it sets the
 * log switch from whether the APK is a debug build, calls PrivacyManager.isFirstSession, and then
 * starts the analytics and push bridges unless SanctionsChecker reports the app as blocked. Every
 * other lifecycle callback is empty. The main-process test compares the package name with the name
 * the activity manager reports for the current pid.
 */
package com.drarania.godot.unikit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.beatles.unity.delegate.IAppDelegate;
import com.drarania.godot.unikit.module.AnalyzeModuleBridge;
import com.drarania.godot.unikit.module.PushModuleBridge;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.unikit.compliance.SanctionsChecker;
import com.drarania.unikit.privacy.PrivacyManager;
import com.drarania.unikit.util.KitUtil;

import java.util.List;

public class AppDelegate implements IAppDelegate {

    @Override
    public void onCreate(Application application) {
        // Processes whose name differs from the package name return here, so this setup runs in
        // the main process and not again in each extra process.
        if (!isMainProcess(application.getApplicationContext())) {
            return;
        }

        // 日志开关先于条件分支设置，确保被屏蔽时的日志也能输出
        GodotLogUtil.setShowLog(KitUtil.isDebugApk(application));

        // Runs before the sanctions check, so it happens even when the app is blocked; its return
        // value is ignored.
        PrivacyManager.isFirstSession(application);

        // 被国家限制屏蔽时不初始化分析与推送 SDK
        if (SanctionsChecker.isBlocked(application)) {
            GodotLogUtil.i("Bridge_UnikitPlugin", "AnalyzeSDK、PushSDK not init, blocked by country");
            return;
        }
        // Analytics is initialised before push, and both are skipped together when blocked.
        AnalyzeModuleBridge.init(application);
        PushModuleBridge.init(application);
    }

    @Override
    public void onAttachBaseContext(Context base) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration config) {
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int level) {
    }


    /**
     * When no name is found, getCurrentProcessName returns an empty string, which never equals a
     * package name, so the process counts as non-main.
     */
    private boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        return context.getPackageName().equals(currentProcessName);
    }

    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the system service is unavailable, returning the package name makes the process count
        // as main, so initialisation still runs.
        if (manager == null) {
            return context.getPackageName();
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
                manager.getRunningAppProcesses();
        // The same fallback applies when the running-process list is null.
        if (runningAppProcessInfos == null) {
            return context.getPackageName();
        }
        // The loop does not break, so the last matching entry wins; with no match, processName
        // stays empty.
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcessInfos) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }
}
