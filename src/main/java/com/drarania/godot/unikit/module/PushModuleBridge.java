/*
 * Connects Godot script calls to the push SDK: it initializes push from manifest meta-data,
 * requests and checks notification permission, schedules and removes local notifications, and
 * forwards push commands back to scripts. Most calls that change state are posted with
 * GodotUtil.runOnHost and catch every Throwable, so failures are only logged and never reach the
 * caller. Results travel back to scripts as the "push_permission_result" and "push_cmd_received"
 * signals, while the status queries return a value directly and fall back to false. init is
 * expected to run before the other calls, since they go through PushModule and the SDK it sets up.
 */
package com.drarania.godot.unikit.module;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.analyze.event.Event;
import com.drarania.godot.unikit.push.GodotRemoteNotification;
import com.drarania.godot.unikit.push.LocalContentModel;
import com.drarania.godot.unikit.util.GodotLogUtil;
import com.drarania.godot.unikit.util.GodotUtil;
import com.drarania.unikit.module.PushModule;
import com.drarania.usertag.util.GsonUtils;
import com.minovex.push.PushSdk;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.notification.DefaultDisplayNotification;
import com.minovex.push.permission.OnPushPermissionCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Bridge for PushModule APIs: initialization, local push, and permissions.
 */
public class PushModuleBridge {

    /**
     * Log tag shared by every log line in this bridge.
     */
    public static final String TAG = "Bridge_Push";

    /**
     * Builds the local-push parameters first, because the remote PushSdk init takes them through
     * setLocalPushInit, so both parts share one small icon and background color.
     */
    public static void init(Application app) {
        try {
            // If the manifest has no meta-data block, ai.metaData is null and the next line
            // throws; the catch below logs this and push stays uninitialized.
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // Missing keys fall back to Bundle defaults: false for DEBUG and 0 for the icon id;
            // the background color defaults to an empty string.
            boolean debug = ai.metaData.getBoolean("com.drarania.godot.push.DEBUG");
            int smallIcon = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            String iconBgColor = ai.metaData.getString("com.drarania.godot.push.ICON_BG_COLOR", "");
            GodotLogUtil.i(TAG, "init push sdk begin...");

            LocalPushSdk.InitParameter localPushInit = LocalPushSdk.InitParameter.create(app)
                    .setDisplayNotification(new DefaultDisplayNotification(app) {
                        @Override
                        public boolean isForegroundShow(LocalPushData localPushData) {
                            return super.isForegroundShow(localPushData);
                        }

                        @Override
                        public boolean show(LocalPushData localPushData) {
                            return super.show(localPushData);
                        }
                    }).setSmallIcon(smallIcon)
                    .setSmallIconBackGroundColor(iconBgColor);
            PushSdk.init(
                    PushSdk.InitParameter.create(app.getApplicationContext())
                            .setDebug(debug)
                            .setProductionId(ai.metaData.getString("com.drarania.godot.push.PRODUCT_ID"))
                            .setApiKey(ai.metaData.getString("com.drarania.godot.push.API_KEY"))
                            .setSecret(ai.metaData.getString("com.drarania.godot.push.SECRET"))
                            .setEventSend((name, param) -> new Event.Builder(name).setBundle(param).build().send())
                            .setNotification(new GodotRemoteNotification(smallIcon, iconBgColor))
                            .setLocalPushInit(localPushInit)
            );
            GodotLogUtil.i(TAG, "init push sdk successfully");
        } catch (Throwable e) {
            // Failure is logged at info level, not error, and is not rethrown, so the app keeps
            // starting without push.
            GodotLogUtil.i(TAG, "init push sdk failed ... " + e.getMessage());
        }
    }

    /**
     * Request push permission.
     *
     * @param type     permission request type
     * @param position position the request comes from
     */
    public static void requestPushPermission(int type, String position) {
        // The activity is read on the calling thread before posting; with no activity the script
        // gets status 2 at once and no request is made.
        Activity activity = GodotUtil.getActivity();
        if (activity == null) {
            GodotUtil.fireSignal("push_permission_result", 2);
            return;
        }
        GodotUtil.runOnHost(() -> {
            try {
                // The callback is the only route for a real status; onError and a thrown exception
                // both report 2, so scripts can treat 2 as the failure value.
                PushModule.requestPushPermission(activity, type, position, new OnPushPermissionCallback() {
                    @Override
                    public void onGotoSetting() {
                        GodotLogUtil.d(TAG, "[UniKit][onGotoSetting] going to system settings");
                    }

                    @Override
                    public void onResult(int status) {
                        GodotLogUtil.d(TAG, "[UniKit][onResult] status=" + status);
                        GodotUtil.fireSignal("push_permission_result", status);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        GodotLogUtil.e(TAG, "[UniKit][onError] " + throwable.getMessage());
                        GodotUtil.fireSignal("push_permission_result", 2);
                    }
                });
                GodotLogUtil.d(TAG, "[UniKit][requestPushPermission] type=" + type + ", position=" + position);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][requestPushPermission] error", e);
                GodotUtil.fireSignal("push_permission_result", 2);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike most calls here, and does nothing when no activity is
     * available.
     */
    public static void notifyPushPermissionResult(int requestCode) {
        Activity activity = GodotUtil.getActivity();
        if (activity != null) {
            PushModule.notifyPushPermissionResult(activity, requestCode);
        }
    }

    /**
     * Save local push.
     *
     * @param json Local push config, such as
     *             {
     *             "push_id": "example_1",
     *             "push_time_ms": 1698315949162,
     *             "repeat_interval_ms": 1000,
     *             "is_infinite_repeat": true,
     *             "disturb_type": 0,
     *             "contents": {
     *             "ori_content": {
     *             "title": "Title example",
     *             "title_night": "Title example night mode",
     *             "content": "Content example",
     *             "content_night": "Content example night mode",
     *             "large_icon": "icon",
     *             "large_icon_night": "large_icon_night",
     *             "content_image": "content_image",
     *             "sound": "Sound name",
     *             "bg_color": "#000000",
     *             "btn_bg_color": "BtnBackGroundColor",
     *             "btn_content": "BtnContent",
     *             "bg_image": "BackGroundImage",
     *             "vibrate": true
     *             }
     *             }
     *             }
     */
    public static void saveLocalPush(String json) {
        // All parsing happens inside the host-thread task, so malformed JSON is only logged and
        // the method returns before anything is saved.
        GodotUtil.runOnHost(() -> {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // "contents" is required; without it getJSONObject throws and no push is stored.
                // Each key inside it becomes the content id of one entity.
                JSONObject contentObject = jsonObject.getJSONObject("contents");
                HashMap<String, NotificationContentEntity> contents = new HashMap<>();
                Iterator<String> keys = contentObject.keys();
                while (keys.hasNext()) {
                    String contentId = keys.next();
                    JSONObject content = contentObject.getJSONObject(contentId);
                    // Each content object goes through Gson into LocalContentModel, then field by
                    // field into the SDK entity; image fields are resolved from drawable names to
                    // resource ids.
                    LocalContentModel model = GsonUtils.getGson().fromJson(content.toString(), LocalContentModel.class);
                    NotificationContentEntity entity = new NotificationContentEntity();
                    entity.setContentId(contentId);
                    entity.setContent(model.getContent());
                    entity.setTitle(model.getTitle());
                    entity.setTitleNight(model.getTitleNight());
                    entity.setContentNight(model.getContentNight());
                    if (!TextUtils.isEmpty(model.getLargeIcon())) {
                        int resId = getResIdFromDrawable(model.getLargeIcon());
                        // getResIdFromDrawable returns 0 for an unknown name and -1 without an
                        // activity; the > 0 check leaves the entity's image unset in both cases
                        // instead of storing an invalid id.
                        if (resId > 0) {
                            entity.setLargeIconRes(resId);
                        }
                    }
                    if (!TextUtils.isEmpty(model.getLargeIconNight())) {
                        int resId = getResIdFromDrawable(model.getLargeIconNight());
                        if (resId > 0) {
                            entity.setLargeIconNightRes(resId);
                        }
                    }
                    if (!TextUtils.isEmpty(model.getContentImage())) {
                        int resId = getResIdFromDrawable(model.getContentImage());
                        if (resId > 0) {
                            entity.setContentImageRes(resId);
                        }
                    }
                    entity.setSound(model.getSound());
                    entity.setBgColor(model.getBgColor());
                    entity.setBtnBgColor(model.getBtnBgColor());
                    entity.setBtnContent(model.getBtnContent());
                    if (!TextUtils.isEmpty(model.getBgImage())) {
                        int resId = getResIdFromDrawable(model.getBgImage());
                        if (resId > 0) {
                            entity.setBgImageRes(resId);
                        }
                    }
                    entity.setVibrate(model.isVibrate());
                    contents.put(contentId, entity);
                }

                long pushTime;
                // Checking "local_hour" switches to wall-clock scheduling; then local_year,
                // local_month, local_day and local_minute are all required too, and any missing
                // one throws.
                if (jsonObject.has("local_hour")) {
                    // The Calendar uses the device's default time zone, which is why the log below
                    // records the zone id with the computed time.
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    int year = jsonObject.getInt("local_year");
                    int month = jsonObject.getInt("local_month");
                    int day = jsonObject.getInt("local_day");
                    int hour = jsonObject.getInt("local_hour");
                    int minute = jsonObject.getInt("local_minute");
                    // local_month is 1-based while Calendar months start at 0, so a local_month of
                    // 3 is set as index 2. Seconds and milliseconds are zeroed so the time falls
                    // exactly on the minute.
                    cal.set(year, month - 1, day, hour, minute, 0);
                    cal.set(java.util.Calendar.MILLISECOND, 0);
                    if (jsonObject.optBoolean("advance_one_day", false)) {
                        // Adds one calendar day: hour 9, minute 30 becomes 9:30 the next day, and
                        // the end of a month rolls into the next month.
                        cal.add(java.util.Calendar.DATE, 1);
                    }
                    pushTime = cal.getTimeInMillis();
                } else {
                    // Without the local fields, "push_time_ms" must hold an absolute epoch time in
                    // milliseconds.
                    pushTime = jsonObject.getLong("push_time_ms");
                }

                // Optional fields default to no repeat interval (0), no infinite repeat and
                // disturb type 0; "push_id" is required and names the push that removeLocalPush
                // takes.
                PushModule.saveLocalPush(new LocalPushData.Builder()
                        .setPushId(jsonObject.getString("push_id"))
                        .setPushTime(pushTime)
                        .setRepeatInterval(jsonObject.optLong("repeat_interval_ms", 0L))
                        .setIsInfiniteRepeat(jsonObject.optBoolean("is_infinite_repeat", false))
                        .setDisturbType(jsonObject.optInt("disturb_type", 0))
                        .setContentDataMap(contents)
                        .build());
                GodotLogUtil.d(TAG, "[UniKit][saveLocalPush] pushId=" + jsonObject.getString("push_id")
                        + " pushTime=" + pushTime + " tz=" + java.util.TimeZone.getDefault().getID());
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][saveLocalPush] error", e);
            }
        });

    }

    /**
     * Remove local push.
     *
     * @param pushId local push id
     */
    public static void removeLocalPush(String pushId) {
        // Runs on the host thread like saveLocalPush, so a removal posted after a save runs after
        // it if runOnHost runs tasks in order.
        GodotUtil.runOnHost(() -> {
            try {
                PushModule.removeLocalPush(pushId);
                GodotLogUtil.d(TAG, "[UniKit][removeLocalPush] pushId=" + pushId);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][removeLocalPush] error", e);
            }
        });

    }

    /**
     * Remove all local push.
     */
    public static void removeAllLocalPush() {
        GodotUtil.runOnHost(() -> {
            try {
                PushModule.removeAllLocalPush();
                GodotLogUtil.d(TAG, "[UniKit][removeAllLocalPush]");
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][removeAllLocalPush] error", e);
            }
        });

    }

    /**
     * Enable or disable notification.
     *
     * @param enable true - enable notification
     *               false - disable notification
     */
    public static void enablePush(boolean enable) {
        GodotUtil.runOnHost(() -> {
            try {
                PushModule.enablePush(enable);
                GodotLogUtil.d(TAG, "[UniKit][enablePush] enabled=" + enable);
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][enablePush] error", e);
            }
        });

    }

    /**
     * Reads the SDK's own switch set by enablePush, not the system permission; any exception gives
     * false.
     */
    public static boolean isEnablePush() {
        try {
            return PushModule.isEnablePush();
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][isEnablePush] error", e);
        }
        return false;
    }

    /**
     * When you need to determine whether the user has turned on <code>notification permission</code> in the system.
     *
     * @return true - enabled
     * false - disabled
     */
    public static boolean isNotificationPermissionEnabled() {
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return false;
        try {
            return PushModule.isPermissionEnabled(activity);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][isNotificationPermissionEnabled] error", e);
        }
        return false;
    }

    /**
     * Same fallback as isNotificationPermissionEnabled: without an activity or on error the result
     * is false.
     */
    public static boolean isGotoSettingEnabled() {
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return false;
        try {
            return PushModule.isGotoSettingEnabled(activity);
        } catch (Throwable e) {
            GodotLogUtil.e(TAG, "[UniKit][isGotoSettingEnabled] error", e);
        }
        return false;
    }

    public static void registerCmdCallback() {
        GodotUtil.runOnHost(() -> {
            try {
                // The handler turns each command intent into a flat JSON object of strings and
                // emits it as "push_cmd_received".
                PushModule.registerCmdCallback((inApp, intent) -> {
                    try {
                        JSONObject data = new JSONObject();
                        // Extras are written after this key, so an extra named "is_foreground"
                        // replaces the flag with its string value.
                        data.put("is_foreground", inApp);
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            for (String key : extras.keySet()) {
                                Object val = extras.get(key);
                                // Every extra is stored as its toString() text, so numbers and
                                // booleans reach the script as strings, and null values become
                                // empty strings.
                                data.put(key, val != null ? val.toString() : "");
                            }
                        }
                        String json = data.toString();
                        GodotLogUtil.d(TAG, "[UniKit][onReceiveCommand] " + json);
                        GodotUtil.fireSignal("push_cmd_received", json);
                    } catch (Throwable e) {
                        // A failure for one command is only logged, and the handler stays
                        // registered for later commands.
                        GodotLogUtil.e(TAG, "[UniKit][onReceiveCommand] parse error", e);
                    }
                });
                GodotLogUtil.d(TAG, "[UniKit][registerCmdCallback] registered");
            } catch (Throwable e) {
                GodotLogUtil.e(TAG, "[UniKit][registerCmdCallback] error", e);
            }
        });
    }


    /**
     * Looks the name up as a drawable in the app's own package; getIdentifier returns 0 when no
     * such drawable exists, and -1 here means no activity was available.
     */
    private static int getResIdFromDrawable(String drawableName) {
        Activity activity = GodotUtil.getActivity();
        if (activity == null) return -1;
        ApplicationInfo ai = activity.getApplicationInfo();
        return activity.getResources().getIdentifier(drawableName, "drawable", ai.packageName);
    }
}
