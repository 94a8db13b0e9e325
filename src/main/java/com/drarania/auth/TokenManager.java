package com.drarania.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drarania.auth.utils.JWTDecoder;
import com.drarania.auth.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Token 存储管理器（SharedPreferences 持久化）。
 * <p>
 * 无状态：不缓存 token，每次从 SharedPreferences 直接读取。
 * <p>
 * 存储 Access Token 和 Refresh Token：
 * <ul>
 *   <li>Access Token — 用于 API 认证（Authorization: Bearer）</li>
 *   <li>Refresh Token — 用于刷新过期的 Access Token</li>
 * </ul>
 * <p>
 * <b>自动刷新策略：</b>
 * <ol>
 *   <li>{@link #startAutoRefresh(Application, RefreshCallback)} 启动自动刷新</li>
 *   <li>注册 ActivityLifecycleCallbacks 感知前后台</li>
 *   <li>前台：精确定时器（JWT 过期前 5 分钟触发刷新）</li>
 *   <li>后台：取消定时器</li>
 *   <li>重新进入前台：重新调度定时器</li>
 *   <li>刷新失败：指数退避重试（1min → 2min → 4min... 最多 16min）</li>
 * </ol>
 */

class TokenManager {

    // ─── SharedPreferences 键名 ───

    private static final String PREF_NAME = "LxAuth_Tokens";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    // ─── 单例 ───

    private static volatile TokenManager instance;

    /**
     * Only the first call creates the instance; later calls are ignored. The application context
     * is kept so no Activity is held by the singleton.
     */
    static void init(Context context) {
        if (instance == null) {
            // Double-checked locking relies on instance being volatile, so no thread sees a
            // half-built object.
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    static TokenManager getInstance() {
        return instance;
    }

    // ─── 实例字段（全部轻量，不缓存任何敏感数据） ───

    private final SharedPreferences prefs;
    /**
     * All timers and their runnables run on the main thread. Refresh results are posted back here,
     * so scheduledRefreshRunnable is only touched on that thread.
     */
    private final Handler refreshScheduler = new Handler(Looper.getMainLooper());

    /** 是否已启用自动刷新（startAutoRefresh 设为 true，stopAutoRefresh 设为 false） */
    private volatile boolean autoRefreshEnabled = false;

    /** Application 引用（用于注册/注销生命周期回调） */
    private Application registeredApp;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /** 当前前台（已 start 未 stop）的 Activity（用于区分前后台） */
    private final Set<Activity> startedActivities = new HashSet<>();

    /** 当前前台/后台状态 */
    private volatile boolean isAppInForeground = true;

    /** 当前的 token 刷新回调 */
    private RefreshCallback refreshCallback;

    /** 当前的调度 Runnable（用于取消） */
    private Runnable scheduledRefreshRunnable;

    // ─── 刷新参数 ───

    /** Access Token 过期前多少毫秒开始刷新（提前量，默认 5 分钟） */
    private static final long EXPIRY_BUFFER_MS = 5 * 60 * 1000;

    /** 初始重试间隔（60秒） */
    private static final long INITIAL_RETRY_DELAY_MS = 60 * 1000;

    /** 最大重试间隔（16分钟） */
    private static final long MAX_RETRY_DELAY_MS = 16 * 60 * 1000;

    // ─── 刷新回调接口 ───

    /**
     * token 刷新回调接口。
     * 调用方通过 {@link OnRefreshResult} 回传结果。
     */
    public interface RefreshCallback {
        void performRefresh(OnRefreshResult callback);
    }

    /**
     * 刷新结果回调。
     */
    public interface OnRefreshResult {
        void onResult(boolean success);
    }

    // ─── 构造 ───

    private TokenManager(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ─── 公开 API ───

    /**
     * 保存 token pair。
     * <p>
     * Access Token 始终被替换（必须携带最新值）。
     * Refresh Token：仅在传入非空值时更新，避免用空值覆盖已有的有效 refresh token。
     *
     * @param accessToken  Access Token（可为 null）
     * @param refreshToken Refresh Token（可为 null，仅在非空时更新）
     */
    public void save(String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null access token removes the stored value, since SharedPreferences treats a null
        // string as a removal.
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        // 未传入 refresh token 时不覆盖已有值
        if (refreshToken != null && !refreshToken.isEmpty()) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after save sees the new tokens.
        editor.apply();
    }

    /**
     * 获取当前的 Access Token。
     */
    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * 获取当前的 Refresh Token。
     */
    public String getRefreshToken() {
        String token = prefs.getString(KEY_REFRESH_TOKEN, null);
        // 空字符串视为无效
        if (token != null && token.isEmpty()) {
            return null;
        }
        return token;
    }

    /**
     * 获取格式化的 token 字符串（"Bearer {token}"）。
     * <p>
     * 格式化为 {@code "Bearer " + trimmedToken} 返回。
     * token 为空时返回 ""（空字符串，避免 "Bearer null" 污染 Authorization Header）。
     */
    public String getFormattedToken() {
        String token = getAccessToken();
        // A whitespace-only token counts as absent. For example, " abc " gives "Bearer abc".
        if (token == null || token.trim().isEmpty()) {
            return "";
        }
        return "Bearer " + token.trim();
    }

    /**
     * 检查当前 Access Token 是否 JWT payload 中 exp 未过期。
     * <p>
     * <ul>
     *   <li>exp 已过期 → false</li>
     *   <li>exp 未过期 → true</li>
     *   <li>payload 解不出 exp（Token 不存在或不是有效 JWT）→ false</li>
     * </ul>
     */
    public boolean isAccessTokenValid() {
        String token = getAccessToken();
        if (token == null || token.isEmpty()) {
            return false;
        }
        long expirationTimestamp = JWTDecoder.expirationTimestamp(token);
        // payload 解不出 exp → 视为无效
        if (expirationTimestamp <= 0) {
            return false;
        }
        // exp is in seconds and the clock in milliseconds, hence the factor 1000. A token counts
        // as valid right up to exp, without the refresh buffer.
        return expirationTimestamp * 1000 > System.currentTimeMillis();
    }

    // ─── 自动刷新生命周期 ───

    /**
     * 启动 token 自动刷新。
     *
     * @param app      Application（用于注册生命周期回调）
     * @param callback token 刷新回调
     */
    public void startAutoRefresh(Application app, RefreshCallback callback) {
        // Calling again replaces the callback and reschedules.
        this.refreshCallback = callback;
        this.autoRefreshEnabled = true;

        // 注册生命周期回调
        registerLifecycleCallbacks(app);

        // 立即尝试调度（当前 token 有 exp 时调度）
        scheduleAutoRefresh();
    }

    /**
     * 停止 token 自动刷新。
     */
    public void stopAutoRefresh() {
        this.autoRefreshEnabled = false;
        this.refreshCallback = null;
        cancelScheduledRefresh();
        // 不取消注册生命周期回调，停止后不再调度即可
    }

    // ─── 内部方法 ───

    /**
     * 从当前 token 的 exp 字段调度精确刷新定时器。
     * 仅前台时调度，后台取消。重新进入前台时由 lifecycle 回调重启。
     */
    void scheduleAutoRefresh() {
        if (!autoRefreshEnabled) return;

        String token = getAccessToken();
        if (token == null || token.isEmpty()) return;

        long expTimestamp = JWTDecoder.expirationTimestamp(token);
        if (expTimestamp <= 0) return;

        long nowMs = System.currentTimeMillis();
        long expiryTimeMs = expTimestamp * 1000;
        // A token expiring 30 minutes from now gives 30 - 5 = 25 minutes, i.e. 1,500,000 ms. One
        // expiring in 3 minutes gives a negative value.
        long delayMs = (expiryTimeMs - nowMs) - EXPIRY_BUFFER_MS;

        // 已过刷新窗口或已过期 → 立即刷新（由 Runnable 触发）
        delayMs = Math.max(delayMs, 0);

        // A schedule built from exp always begins a fresh backoff chain, so a success or a return
        // to the foreground resets retries to the 60 s step.
        scheduleAutoRefresh(delayMs, false);
    }

    /**
     * 调度一次刷新 Runnable（带递增重试逻辑）。
     *
     * @param delayMs  相对于当前时间的延迟（毫秒）
     * @param isRetry  是否为重试（重试时使用指数退避）
     */
    private void scheduleAutoRefresh(long delayMs, boolean isRetry) {
        // Cancelling first keeps at most one refresh pending at a time.
        cancelScheduledRefresh();
        if (!autoRefreshEnabled) return;

        scheduledRefreshRunnable = () -> {
            // A firing while in the background does nothing and schedules nothing. The next start
            // that brings the app to the foreground reschedules from exp.
            if (!autoRefreshEnabled || !isAppInForeground) return;

            RefreshCallback cb = refreshCallback;
            if (cb == null) return;

            LogUtil.d("[TokenManager] auto-refresh firing (delay=" + delayMs
                    + "ms, retry=" + isRetry + ")");

            // The result may arrive on any thread. Both branches post back to the main handler
            // before rescheduling.
            cb.performRefresh(success -> {
                if (!autoRefreshEnabled) return;

                if (success) {
                    // 成功：调度下一次精确刷新
                    LogUtil.d("[TokenManager] auto-refresh succeeded, scheduling next");
                    refreshScheduler.post(() -> scheduleAutoRefresh());
                } else {
                    // 失败：指数退避重试（60s → 120s → 240s → ... 最大 16min）
                    long nextDelay = isRetry
                            ? Math.min(delayMs * 2, MAX_RETRY_DELAY_MS)
                            : INITIAL_RETRY_DELAY_MS;
                    // The doubling uses the delay this runnable was posted with: 60 s, 120 s, 240
                    // s, 480 s, 960 s, then 960 s for every further retry.
                    LogUtil.d("[TokenManager] auto-refresh failed, retry in "
                            + nextDelay + "ms");
                    refreshScheduler.post(() -> scheduleAutoRefresh(nextDelay, true));
                }
            });
        };

        refreshScheduler.postDelayed(scheduledRefreshRunnable, delayMs);
    }

    /**
     * 取消已调度的刷新定时器。
     */
    private void cancelScheduledRefresh() {
        if (scheduledRefreshRunnable != null) {
            refreshScheduler.removeCallbacks(scheduledRefreshRunnable);
            scheduledRefreshRunnable = null;
        }
    }

    // ─── 生命周期回调（区分前台/后台） ───

    /**
     * 注册 ActivityLifecycleCallbacks，追踪前台/后台状态。
     * 前台时 startedActivities 非空，后台时为空。
     */
    private void registerLifecycleCallbacks(Application app) {
        // Registration happens once per instance. stopAutoRefresh keeps the callbacks, so a later
        // start reuses them and ignores the app passed then.
        if (lifecycleCallbacks != null) return;

        registeredApp = app;
        lifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities.add(activity);
                // Only the 0 to 1 transition counts as returning to the foreground, so moving
                // between activities does not reschedule.
                if (startedActivities.size() == 1) {
                    // 从后台回到前台
                    isAppInForeground = true;
                    LogUtil.d("[TokenManager] app foreground, rescheduling auto-refresh");
                    scheduleAutoRefresh();  // 重新评估是否需要刷新
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities.remove(activity);
                // An activity started before registration was never added, so its stop leaves the
                // activities started since then counted. isAppInForeground starts true, so the
                // first schedule is allowed before any start event.
                if (startedActivities.isEmpty()) {
                    isAppInForeground = false;
                    LogUtil.d("[TokenManager] app background, cancelling auto-refresh");
                    cancelScheduledRefresh();
                }
            }
        };

        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 注销 ActivityLifecycleCallbacks。
     */
    private void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null && registeredApp != null) {
            registeredApp.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
            registeredApp = null;
        }
    }

    /**
     * 清除所有存储的 token。
     */
    public void clear() {
        // 停止自动刷新
        stopAutoRefresh();

        // Auto refresh is stopped first so a pending timer cannot call performRefresh after the
        // tokens are gone. This removes every key in this preferences file.
        prefs.edit().clear().apply();
    }

    /**
     * 简化版 Activity 生命周期回调（子类只需实现 started/stopped）。
     */
    private static abstract class SimpleActivityLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
