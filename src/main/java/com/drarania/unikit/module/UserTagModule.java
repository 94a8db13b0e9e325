/*
 * Starts the user-tag SDK and forwards tag reads, tag edits and luid calls to UserTagManager. Only
 * init catches failures. The other methods pass UserTagManager's exceptions, including the checked
 * JSONException of tag edits, straight to the caller.
 */
package com.drarania.unikit.module;

import android.content.Context;

import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.UserTagManager;
import com.drarania.usertag.data.UserTagData;
import com.drarania.usertag.luid.LuidListener;

import java.util.List;

import org.json.JSONException;

/**
 * Static wrapper over the user-tag SDK (UserTagManager).
 */
public class UserTagModule {
    private static final String TAG = "UserTagModule";

    /**
     * Starts user tags with the kit's first open time (the users' living days count from it).
     */
    public static void init(KitInitParams params) {
        try {
            // Read before init so the success lambda can use it. Success is reported only when
            // UserTagManager calls the lambda; a throw from init is logged and nothing is
            // reported.
            KitInitListener listener = params.getInitListener();
            UserTagManager.init(params.getContext(), params.getFirstOpenTime(), () -> {
                KitLogUtil.i(TAG, "onUserTagInitSuccess");
                if (listener != null) {
                    listener.onUserTagInitSuccess();
                }
            });
        } catch (Throwable throwable) {
            KitLogUtil.e(TAG, "init UserTagModule error", throwable);
        }
    }

    /**
     * Declared as throws Exception, so every caller must handle any checked exception
     * UserTagManager.getUserTagData raises.
     */
    public static UserTagData getUserTagData() throws Exception {
        return UserTagManager.getUserTagData();
    }

    public static void addLocalTag(String key, String value) throws JSONException {
        UserTagManager.addLocalTag(key, value);
    }

    public static void addLocalTag(String key, List<String> values) throws JSONException {
        UserTagManager.addLocalTag(key, values);
    }

    public static void removeLocalTag(String key) throws JSONException {
        UserTagManager.removeLocalTag(key);
    }

    public static String getLuid(Context context) {
        return UserTagManager.getLuid(context);
    }

    public static void addLuidListener(Context context, LuidListener listener) {
        UserTagManager.addLuidListener(context, listener);
    }
}
