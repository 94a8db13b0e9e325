package com.drarania.unikit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.drarania.purchase.util.AppStatus;
import com.drarania.purchase.util.PurchaseLogUtil;
import com.drarania.unikit.module.AbTestModule;
import com.drarania.unikit.module.AdModule;
import com.drarania.unikit.module.AnalyzeModule;
import com.drarania.unikit.module.GrtModule;
import com.drarania.unikit.module.PurchaseModule;
import com.drarania.unikit.module.PushModule;
import com.drarania.unikit.module.UserTagModule;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.privacy.UMPManager;
import com.drarania.unikit.util.KitLogUtil;

import java.util.Locale;

/**
 * The kit's entry point: starts its parts with the params the app gives, and keeps the user's
 * privacy agreement and account id.
 */
public class LearningsKit {
    private static final String TAG = "LearningsKit";
    private static final String PREFS_NAME = "learnings_kit";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String USER_PROPERTY_ACCOUNT_ID = "learnings_account_id";
    private static final String PARAM_LANGUAGE = "lang";

    private static volatile KitInitParams sParams;
    /**
     * AppsFlyer starts once per initialize: at once when the privacy policy is agreed, else when
     * the user agrees to it.
     */
    private static volatile boolean sAppsFlyerStarted;
    /**
     * Starts the purchase SDK when the first activity is created (setLateInitPurchase).
     */
    private static AppStatus.AppStatusListener sLatePurchaseStarter;

    /**
     * Starts the kit's parts; each reports through the params' init listener. The purchase SDK
     * starts after start-up, with the first activity, when the params ask for a late start.
     *
     * @param privacyAgreed whether the user has agreed to the privacy policy (isPrivacyPolicyAgreed);
     *                      AppsFlyer waits for the agreement
     */
    public static void initialize(KitInitParams params, boolean privacyAgreed) {
        sParams = params;
        KitLogUtil.setShowLog(params.isShowLog());
        PurchaseLogUtil.setShowLog(params.isShowLog());
        KitLogUtil.i(TAG, "initialize productionId=" + params.getProductionId() + ", privacyAgreed=" + privacyAgreed);
        Context context = params.getContext().getApplicationContext();
        AnalyzeModule.init(params);
        AdModule.init(params);
        PushModule.init(params);
        UserTagModule.init(params);
        AbTestModule.init(params);
        sAppsFlyerStarted = false;
        if (privacyAgreed) {
            startAppsFlyer(params);
        }
        GrtModule.init(params);
        if (params.isLateInitPurchase()) {
            startPurchaseWithFirstActivity(params, (Application) context);
        } else {
            PurchaseModule.init(params);
        }
    }

    private static synchronized void startAppsFlyer(KitInitParams params) {
        if (!sAppsFlyerStarted) {
            sAppsFlyerStarted = true;
            AnalyzeModule.startAppsFlyer(params);
        }
    }

    private static synchronized void startPurchaseWithFirstActivity(KitInitParams params, Application application) {
        AppStatus appStatus = AppStatus.getInstance();
        if (sLatePurchaseStarter != null) {
            appStatus.removeAppStatusListener(sLatePurchaseStarter);
        }
        sLatePurchaseStarter = new AppStatus.DefaultAppStatusListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                appStatus.removeAppStatusListener(this);
                KitLogUtil.i(TAG, "late purchase start with " + activity.getClass().getSimpleName());
                PurchaseModule.init(params);
            }
        };
        appStatus.addAppStatusListener(sLatePurchaseStarter);
        appStatus.observeActivityLifeCycle(application);
    }

    public static boolean isPrivacyPolicyAgreed(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * The privacy policy must be shown while the user has not agreed to it.
     */
    public static boolean checkPrivacyUiRequired(Context context) {
        return !isPrivacyPolicyAgreed(context);
    }

    /**
     * Keeps the agreement; a kit that started without it starts AppsFlyer now.
     */
    public static void agreePrivacyPolicy(Context context) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
        KitInitParams params = sParams;
        if (params != null) {
            startAppsFlyer(params);
        }
    }

    public static void checkCMP(UMPManager.OnCMPFinishListener listener) {
        KitInitParams params = sParams;
        if (params == null) {
            KitLogUtil.e(TAG, "checkCMP: the kit is not initialized");
            listener.onFinish();
            return;
        }
        UMPManager.checkCMP(params.getContext(), listener);
    }

    public static boolean checkCMPUiRequired() {
        KitInitParams params = sParams;
        return params != null && UMPManager.checkCMPUiRequired(params.getContext());
    }

    public static void showCMPUi(Activity activity, UMPManager.OnCMPShowListener listener) {
        UMPManager.showCMPUi(activity, listener);
    }

    /**
     * Gives the account id to analytics as the user property learnings_account_id ("unset" when
     * empty), as the auth SDK does after sign-in.
     */
    public static void setAccountId(Context context, String accountId) {
        AnalyzeModule.setUserProperty(USER_PROPERTY_ACCOUNT_ID, TextUtils.isEmpty(accountId) ? "unset" : accountId);
    }

    /**
     * The privacy page for the device language: the url with lang=<language> (replacing a lang
     * it had). An empty url comes back as it is.
     */
    public static String getLocalizedPrivacyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!PARAM_LANGUAGE.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.appendQueryParameter(PARAM_LANGUAGE, Locale.getDefault().getLanguage()).build().toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
