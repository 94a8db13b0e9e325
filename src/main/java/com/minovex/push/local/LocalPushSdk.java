/*
 * save, remove and removeAll keep the store and the AlarmManager in step, both keyed by push id
 * through alarmIntent. onAlarm, reached through LocalPushReceiver, reads and updates the store and
 * then calls show. The public methods take their context from PushSdk.getContext, so they throw
 * IllegalStateException until PushSdk.init has run.
 */
package com.minovex.push.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.minovex.push.PushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Local pushes. A saved push is kept in the store (one entry per push id, its disturb type with
 * it) and scheduled with the AlarmManager at its time; one that repeats forever repeats at its
 * interval, any other is shown once and then deleted. At its alarm, while push is enabled, it is
 * shown as a notification with the small icon and one of its contents (each in turn, by content
 * id); a tap launches the app with local_push_event_id (the push id), local_push_content_id and
 * the click mark that PushSdk hands to the command callback.
 */
public class LocalPushSdk {
    private static final String TAG = "LocalPushSdk";
    private static final String PREFS_NAME = "minovex_local_push";
    private static final String CHANNEL_ID = "minovex_local_push";
    private static final String CHANNEL_NAME = "Notifications";
    private static final String URI_SCHEME = "minovexpush";
    private static final int NOTIFICATION_ID = 1;
    public static final String EXTRA_EVENT_ID = "local_push_event_id";
    public static final String EXTRA_CONTENT_ID = "local_push_content_id";
    static final String EXTRA_PUSH_ID = "push_id";
    private static final Gson GSON = new Gson();

    /**
     * A stored push and how many times it has been shown.
     */
    private static class StoredPush {
        LocalPushData data;
        /**
         * Advances only for repeating pushes and is reset to 0 on every save.
         */
        int shown;
    }

    /**
     * Replaces a saved push with the same id.
     */
    public static void save(LocalPushData data) {
        Context context = PushSdk.getContext();
        StoredPush stored = new StoredPush();
        stored.data = data;
        // A fresh StoredPush resets shown, so a repeating push that is saved again starts from its
        // first content.
        prefs(context).edit().putString(data.getPushId(), GSON.toJson(stored)).apply();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The same id gives an equal PendingIntent, so the alarm below replaces this push's
        // earlier alarm instead of adding a second one.
        PendingIntent alarm = alarmIntent(context, data.getPushId());
        if (repeats(data)) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, data.getPushTime(), data.getRepeatInterval(), alarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, data.getPushTime(), alarm);
        }
    }

    public static void remove(String pushId) {
        Context context = PushSdk.getContext();
        context.getSystemService(AlarmManager.class).cancel(alarmIntent(context, pushId));
        prefs(context).edit().remove(pushId).apply();
    }

    public static void removeAll() {
        Context context = PushSdk.getContext();
        SharedPreferences prefs = prefs(context);
        // Only save and onAlarm write this file, and both key entries by push id, so every key
        // names an alarm to cancel before the store is cleared.
        for (String pushId : prefs.getAll().keySet()) {
            context.getSystemService(AlarmManager.class).cancel(alarmIntent(context, pushId));
        }
        prefs.edit().clear().apply();
    }

    static void onAlarm(Context context, String pushId) {
        SharedPreferences prefs = prefs(context);
        String json = prefs.getString(pushId, null);
        if (json == null) {
            Log.w(TAG, "no saved push " + pushId);
            return;
        }
        StoredPush stored = GSON.fromJson(json, StoredPush.class);
        // A one-time push is deleted before the enabled and content checks, so it is gone even
        // when it is not shown.
        if (!repeats(stored.data)) {
            prefs.edit().remove(pushId).apply();
        }
        if (!PushSdk.isEnablePush()) {
            Log.i(TAG, "push " + pushId + " not shown: push is disabled");
            return;
        }
        // TreeMap orders the contents by their string keys, so keys "b", "a", "c" give the order
        // a, b, c.
        Map<String, NotificationContentEntity> contents = new TreeMap<>(stored.data.getContentDataMap());
        if (contents.isEmpty()) {
            Log.w(TAG, "push " + pushId + " has no content");
            return;
        }
        // Contents are used in turn: with 3 contents and shown at 4, index 4 % 3 = 1 picks the
        // second. A one-time push keeps shown at 0 and always gets the first.
        NotificationContentEntity content = new ArrayList<>(contents.values()).get(stored.shown % contents.size());
        // An alarm that returned early, because push is disabled or the push has no content, does
        // not advance the count.
        if (repeats(stored.data)) {
            stored.shown++;
            prefs.edit().putString(pushId, GSON.toJson(stored)).apply();
        }
        show(context, pushId, content);
    }

    private static void show(Context context, String pushId, NotificationContentEntity content) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .putExtra(EXTRA_EVENT_ID, pushId)
                .putExtra(EXTRA_CONTENT_ID, content.getContentId())
                .putExtra(PushSdk.EXTRA_PUSH_CLICK, true);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(PushSdk.getSmallIconResId())
                .setContentTitle(content.getTitle())
                .setContentText(content.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, pushId.hashCode(), launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Tagging with pushId under the fixed id 1 gives one notification per push; a later alarm
        // of the same push replaces that push's earlier notification.
        manager.notify(pushId, NOTIFICATION_ID, notification);
        Log.i(TAG, "shown push " + pushId + " content " + content.getContentId() + ": " + content.getTitle());
    }

    private static boolean repeats(LocalPushData data) {
        // A push marked to repeat forever but with an interval of 0 or less is treated as
        // one-time: it is scheduled once and deleted after its alarm.
        return data.isInfiniteRepeat() && data.getRepeatInterval() > 0;
    }

    /**
     * One alarm per push id.
     */
    private static PendingIntent alarmIntent(Context context, String pushId) {
        // Extras don't count in Intent.filterEquals, and every alarm uses request code 0. The
        // per-id data URI is therefore what keeps each push's alarm separate.
        Intent intent = new Intent(context, LocalPushReceiver.class)
                .setData(Uri.fromParts(URI_SCHEME, pushId, null))
                .putExtra(EXTRA_PUSH_ID, pushId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
