/*
 * Tracks whether the app is in the foreground or the background by counting started activities
 * through lifecycle callbacks registered on an Application. It passes those changes, and each
 * activity creation, on to registered listeners. A single lazily created instance holds the
 * counter, the background flag and the current activity. The callbacks change that state and then
 * notify listeners from a copy of the listener list. Nothing is tracked or notified until
 * observeActivityLifeCycle has been called with a non-null application.
 */
package com.drarania.purchase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppStatus {

    private static final String TAG = "AppStatus";

    private AppStatus() {
    }

    private boolean isAppInBackground;
    private int mActivityCount;
    private Application mApplication;
    private Activity mCurrentActivity;

    /**
     * The nested holder class is initialised on the first call, so the JVM creates the single
     * instance lazily and only once.
     */
    public static AppStatus getInstance() {
        return AppStatusInstance.INSTANCE;
    }

    private static class AppStatusInstance {
        private static final AppStatus INSTANCE = new AppStatus();
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * A null argument is ignored and the earlier application is kept, whereas
     * observeActivityLifeCycle stores even null.
     */
    public void setApplication(Application application) {
        if (application == null) {
            return;
        }
        this.mApplication = application;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    /**
     * Holds the hash codes of applications already observed, so repeated calls do not register a
     * second set of callbacks that would count every start and stop twice.
     */
    private final Set<Integer> mApplicationSet = new HashSet<>();
    private final List<AppStatusListener> mAppStatusListenerList = new ArrayList<>();

    public void addAppStatusListener(AppStatusListener appStatusListener) {
        synchronized (mAppStatusListenerList) {
            // Duplicates are detected with equals, so a listener added twice still receives each
            // event once.
            if (mAppStatusListenerList.contains(appStatusListener)) return;
            mAppStatusListenerList.add(appStatusListener);
        }
    }

    public void removeAppStatusListener(AppStatusListener appStatusListener) {
        synchronized (mAppStatusListenerList) {
            mAppStatusListenerList.remove(appStatusListener);
        }
    }

    public void observeActivityLifeCycle(final Application application) {
        this.mApplication = application;
        if (application == null) return;
        int hashCode = application.hashCode();
        if (mApplicationSet.contains(hashCode)) {
            return;
        }
        mApplicationSet.add(hashCode);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Follows the most recently created activity, not the resumed one; on destroy it
                // is cleared only if it still points to that same activity.
                mCurrentActivity = activity;
                notifyActivityCreated(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The flag starts false, so the first start after registration sends no
                // notification; only a start that follows a stop which brought the count to zero
                // does. Example: count 1, stop gives 0 and background true; the next start gives
                // 1, sees the flag and notifies a return to foreground.
                if (mActivityCount++ >= 0) {
                    if (isAppInBackground) {
                        PurchaseLogUtil.log(TAG, "onActivityStarted mActivityCount :" + mActivityCount + " BackToForeground");
                        isAppInBackground = false;
                        notifyBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: switching from activity A to B, B starts first (count 2) and then A
                // stops (count 1), so the app stays in the foreground. The clamp keeps the count
                // at zero when a stop arrives without a matching start.
                mActivityCount--;
                isAppInBackground = mActivityCount <= 0;
                if (mActivityCount < 0) {
                    mActivityCount = 0;
                }
                PurchaseLogUtil.log(TAG, "onActivityStopped mActivityCount :" + mActivityCount + " isAppInBackground :" + isAppInBackground);
                if (isAppInBackground) {
                    notifyBackground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }
        });

    }

    private void notifyBackground() {
        // Listeners are called on a copy made under the lock, so a listener can add or remove
        // listeners during the loop without disturbing it.
        Object[] list = collectAppStatusListeners();
        if (list != null) {
            for (Object obj : list) {
                ((AppStatusListener) obj).onBackground();
            }
        }
    }

    private void notifyActivityCreated(Activity activity) {
        Object[] list = collectAppStatusListeners();
        if (list != null) {
            for (Object obj : list) {
                ((AppStatusListener) obj).onActivityCreated(activity);
            }
        }
    }

    private void notifyBackToForeground() {
        Object[] list = collectAppStatusListeners();
        if (list != null) {
            for (Object obj : list) {
                ((AppStatusListener) obj).onBackToForeground();
            }
        }
    }

    /**
     * Returns null rather than an empty array when there are no listeners, which is why every
     * caller checks for null.
     */
    private Object[] collectAppStatusListeners() {
        synchronized (mAppStatusListenerList) {
            if (!mAppStatusListenerList.isEmpty()) {
                return mAppStatusListenerList.toArray();
            }
        }
        return null;
    }


    public interface AppStatusListener {
        void onActivityCreated(Activity activity);

        void onBackground();

        void onBackToForeground();
    }

    /**
     * Empty implementations let a subclass override only the events it needs.
     */
    public static abstract class DefaultAppStatusListener implements AppStatusListener {
        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onBackground() {
        }

        @Override
        public void onBackToForeground() {
        }
    }

}
