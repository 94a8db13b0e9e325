/*
 * Stores purchase comparison events and uploads them one by one, once init has received a
 * non-empty key id and secret. sendEvent waits for analytics properties; storeEvent then builds
 * the payload and inserts it on the DB thread. dispatchNext picks the newest row and hands it to
 * the upload thread, and the result returns to the DB thread before the loop repeats. The
 * uploading flag, touched only on the DB thread, keeps a single chain running.
 */
package com.drarania.purchase.event.compare;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.analytics.common.NetworkUtils;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.learningsanalyze.util.JsonUtil;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.util.PurchaseLogUtil;
import com.drarania.purchase.util.PurchaseThreadUtil;

import org.json.JSONObject;

/**
 * Compare event manager.
 * Enabled only when the iap key id and secret are configured.
 * Stores events through the Room dao on eventDBThread and uploads them one at a time on
 * eventUploadThread, checking for pending events again 15s after each upload attempt.
 */
public class IapEventManager {

    private static final String TAG = "Purchase_IapEventManager";

    private Context mAppContext;
    /**
     * Volatile because sendEvent may read it on a different thread from the one that ran init.
     */
    private volatile boolean enabled;
    private boolean uploading;
    private IapEventUploader mUploader;

    private IapEventManager() { }

    private static class Holder {
        private static final IapEventManager singleton = new IapEventManager();
    }

    public void init(PurchaseInitParameter purchaseInitParameter) {
        try {
            // Missing credentials leave the manager disabled, so later sendEvent calls return at
            // once.
            if (purchaseInitParameter == null
                    || TextUtils.isEmpty(purchaseInitParameter.getIapKeyId())
                    || TextUtils.isEmpty(purchaseInitParameter.getIapSecret())) {
                PurchaseLogUtil.log(TAG, "iap compare event disabled: credentials missing");
                enabled = false;
                return;
            }
            mAppContext = purchaseInitParameter.getContext().getApplicationContext();
            mUploader = new IapEventUploader(purchaseInitParameter);
            enabled = true;
            // Database creation and the first dispatch run on the DB thread, so events left from
            // an earlier run start uploading without waiting for a new event.
            PurchaseThreadUtil.runOnEventDBThread(() -> {
                IapEventDatabase.init(mAppContext);
                PurchaseLogUtil.log(TAG, "start check history event.");
                dispatchNext();
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Requests the latest analytics properties snapshot and stores the event together with it.
     */
    public void sendEvent(Bundle params) {
        try {
            if (!enabled || params == null) {
                return;
            }
            PurchaseLogUtil.log(TAG, "compare event received.");
            // Storing waits for the properties callback, so the stored snapshot is whatever that
            // callback delivers.
            LearningsAnalytics.getInstance().getLatestProperties(
                    properties -> storeEvent(params, properties));
        } catch (Throwable ignored) {
        }
    }

    private void storeEvent(Bundle params, JSONObject properties) {
        PurchaseThreadUtil.runOnEventDBThread(() -> {
            try {
                JSONObject paramsJson = JsonUtil.bundleToJson(params);
                // Session id and number are added to the params before assembly, so they end up
                // inside the event's param object.
                paramsJson.put("ses_id", AnalyzeManager.getSesId());
                paramsJson.put("ses_num", AnalyzeManager.getSesNum(mAppContext));

                JSONObject event = IapEventPayloadAssembler.buildEvent(
                        paramsJson, NetworkUtils.getNetworkType(mAppContext));
                JSONObject eventJson = IapEventPayloadAssembler.assemble(event, properties);

                IapEventEntity entity = new IapEventEntity();
                entity.setEventJson(eventJson.toString());
                IapEventDatabase.getDataBase().getDao().insert(entity);
                PurchaseLogUtil.log(TAG, "event stored. id=" + entity.getId());
            } catch (Throwable ignored) {
            }
            // This runs even if storing failed; while a chain is active, the new row is picked up
            // by that chain's next round instead.
            if (!uploading) {
                dispatchNext();
            }
        });
    }

    private void dispatchNext() {
        IapEventEntity entity = null;
        try {
            entity = IapEventDatabase.getDataBase().getDao().queryLatest();
        } catch (Throwable ignored) {
        }
        // Null means an empty table or a failed query; either way the chain stops, and clearing
        // uploading lets the next stored event restart it.
        if (entity == null) {
            uploading = false;
            PurchaseLogUtil.log(TAG, "no pending event, idle.");
            return;
        }
        // The flag is set before the hand-off so that events stored meanwhile do not start a
        // second chain.
        uploading = true;
        PurchaseLogUtil.log(TAG, "dispatch upload. id=" + entity.getId());
        try {
            final IapEventEntity finalEntity = entity;
            PurchaseThreadUtil.runOnEventUploadThread(() -> upload(finalEntity));
        } catch (Throwable ignored) {
        }
    }

    private void upload(final IapEventEntity entity) {
        PurchaseLogUtil.log(TAG, "upload start. id=" + entity.getId());
        // Runs on the upload thread and blocks until the HTTP call finishes.
        boolean success = mUploader.upload(entity.getEventJson());
        PurchaseLogUtil.log(TAG, "upload result=" + success);
        PurchaseThreadUtil.runOnEventDBThread(() -> {
            // Only a successful upload deletes its row; a failed row stays and is retried in a
            // later round, once no newer rows are ahead of it.
            if (success) {
                try {
                    IapEventDatabase.getDataBase().getDao().deleteById(entity.getId());
                    PurchaseLogUtil.log(TAG, "after upload delete event success, id=" + entity.getId());
                } catch (Throwable ignored) {
                }
            }
            // Loop upload after 15s; failed uploads leave the event in DB and retry next round
            PurchaseThreadUtil.runDelay(
                    () -> PurchaseThreadUtil.runOnEventDBThread(this::dispatchNext), 15000L);
        });
    }

    public static IapEventManager get() {
        return Holder.singleton;
    }
}
