/*
 * Keeps three histories of property snapshots (public, event and user), each entry a JSON string
 * stamped with a commit id from PackageManager, held both in memory and in the database. init must
 * run first: it builds the live PublicProperty, loads the stored histories, and writes a new
 * public snapshot when the live values differ from the newest stored one. Every change follows the
 * same path: bump the commit id, serialize the whole JSON, insert it through the DAO, append it to
 * the in-memory list, then ask WorkHandler to start an upload. Readers take the newest snapshot
 * from the end of a list, and deleteExpiredProperties prunes older database rows.
 */
package com.drarania.learningsanalyze.inner;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.learningsanalyze.device.PublicProperty;
import com.drarania.learningsanalyze.repository.database.AnalyzeDao;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.PublicPropertiesEntity;
import com.drarania.learningsanalyze.repository.entity.UserPropertiesEntity;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.util.DeviceUtil;
import com.drarania.learningsanalyze.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManager {

    private static final String TAG = "PropertiesManager";
    /**
     * Volatile so a thread calling init sees an init finished on another thread; it is set only at
     * the end, so an init that throws part way leaves it false.
     */
    private volatile boolean isInit = false;

    private PublicProperty publicProperty;

    /**
     * Snapshot histories, newest last, null until init runs; CopyOnWriteArrayList lets readers
     * index and iterate while the update methods append from other threads.
     */
    private List<PublicPropertiesEntity> publicPropertiesEntities;
    private List<EventPropertiesEntity> eventPropertiesEntities;
    private List<UserPropertiesEntity> userPropertiesEntities;


    /**
     * Stored in place of any attribution value that is missing or empty.
     */
    private static final String UNSET = "unset";
    private Context context;

    public void init(Context context, String appVersion, String sdkVersion, String uuid) {
        if (isInit) {
            LogUtil.d(TAG, "has init. do not init again.");
            return;
        }
        // Kept for the advertising id lookup in updateDynamicProperties.
        this.context = context;

        publicProperty = new PublicProperty(context);

        publicProperty.init(appVersion, sdkVersion, DeviceUtil.getOsVersion(), uuid);

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "init PublicProperty = " + publicProperty.toString());
        }

        AnalyzeDao dao = Database.getInstance().getDao();
        // The DAO results are copied into lists this manager can append to; their order is taken
        // as oldest to newest by every reader here.
        this.userPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryUerProperties());
        this.eventPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryEventProperties());
        this.publicPropertiesEntities = new CopyOnWriteArrayList<>(dao.queryPublicProperties());

        // Must follow the list loading, because it compares the live values with the newest loaded
        // public snapshot and appends to that list.
        updateDynamicProperties();
        DeviceUtil.registerLanguageChangedReceiver(context);

        isInit = true;
    }


    /**
     * Works on database rows only, through the DAO; the in-memory lists are read but not changed.
     * Each history is pruned by the same rule, and the scan relies on commit ids rising toward the
     * end of the list.
     */
    public void deleteExpiredProperties(long commitId) {
        AnalyzeDao dao = Database.getInstance().getDao();
        List<PublicPropertiesEntity> publicPropertiesEntities = PropertiesManager.getInstance().getPublicPropertiesEntities();
        // With fewer than two snapshots nothing is pruned, and both branches below always leave at
        // least one snapshot.
        if (publicPropertiesEntities != null && publicPropertiesEntities.size() > 1) {
            int size = publicPropertiesEntities.size();
            long firstId = publicPropertiesEntities.get(0).getCommitId();
            // With no commit id, everything but the newest is removed: ids [3,5,8,12] give
            // deletePublicProperties(3, 8).
            if (commitId <= 0) {
                long endId = publicPropertiesEntities.get(size - 2).getCommitId();
                dao.deletePublicProperties(firstId, endId);
            } else {
                boolean isFind = false;
                // Scanning from the newest, the first snapshot at or below commitId is the one in
                // effect for that commit and is kept; the next one below it ends the deleted
                // range. For ids [3,5,8,12] and commitId 10: 12 is skipped, 8 is kept, 5 gives
                // deletePublicProperties(3, 5). With a single match nothing is deleted.
                for (int i = size - 1; i >= 0; i--) {
                    PublicPropertiesEntity entity = publicPropertiesEntities.get(i);
                    if (entity.getCommitId() <= commitId) {
                        if (isFind) {
                            long endId = publicPropertiesEntities.get(i).getCommitId();
                            dao.deletePublicProperties(firstId, endId);
                            break;
                        }
                        isFind = true;
                    }
                }
            }
        }

        // Same rule, applied to the user history.
        List<UserPropertiesEntity> userPropertiesEntities = PropertiesManager.getInstance().getUserPropertiesEntities();
        if (userPropertiesEntities != null && userPropertiesEntities.size() > 1) {
            int size = userPropertiesEntities.size();
            long firstId = userPropertiesEntities.get(0).getCommitId();
            if (commitId <= 0) {
                long endId = userPropertiesEntities.get(size - 2).getCommitId();
                dao.deleteUserProperties(firstId, endId);
            } else {
                boolean isFind = false;
                for (int i = size - 1; i >= 0; i--) {
                    UserPropertiesEntity entity = userPropertiesEntities.get(i);
                    if (entity.getCommitId() <= commitId) {
                        if (isFind) {
                            long endId = userPropertiesEntities.get(i).getCommitId();
                            dao.deleteUserProperties(firstId, endId);
                            break;
                        }
                        isFind = true;
                    }
                }
            }
        }

        // Same rule, applied to the event history.
        List<EventPropertiesEntity> eventPropertiesEntities = PropertiesManager.getInstance().getEventPropertiesEntities();
        if (eventPropertiesEntities != null && eventPropertiesEntities.size() > 1) {
            int size = eventPropertiesEntities.size();
            long firstId = eventPropertiesEntities.get(0).getCommitId();
            if (commitId <= 0) {
                long endId = eventPropertiesEntities.get(size - 2).getCommitId();
                dao.deleteEventProperties(firstId, endId);
            } else {
                boolean isFind = false;
                for (int i = size - 1; i >= 0; i--) {
                    EventPropertiesEntity entity = eventPropertiesEntities.get(i);
                    if (entity.getCommitId() <= commitId) {
                        if (isFind) {
                            long endId = eventPropertiesEntities.get(i).getCommitId();
                            dao.deleteEventProperties(firstId, endId);
                            break;
                        }
                        isFind = true;
                    }
                }
            }
        }
    }

    public PublicProperty getPublicProperty() {
        return publicProperty;
    }

    /**
     * Newest user snapshot as JSON, or an empty object when none exist or init has not run.
     */
    public JSONObject getLatestUserProperties() {
        if (userPropertiesEntities != null && !userPropertiesEntities.isEmpty()) {
            UserPropertiesEntity entity = userPropertiesEntities.get(userPropertiesEntities.size() - 1);
            return entity.toJson();
        } else {
            return new JSONObject();
        }
    }

    public JSONObject getLatestEventProperties() {
        if (eventPropertiesEntities != null && !eventPropertiesEntities.isEmpty()) {
            EventPropertiesEntity entity = eventPropertiesEntities.get(eventPropertiesEntities.size() - 1);
            return entity.toJson();
        } else {
            return new JSONObject();
        }
    }


    /**
     * Parses the string returned by getKey of the newest stored snapshot rather than the live
     * object, so callers see exactly what was last recorded.
     */
    public JSONObject getLatestPublicProperties() {
        if (publicPropertiesEntities != null && !publicPropertiesEntities.isEmpty()) {
            try {
                PublicPropertiesEntity entity = publicPropertiesEntities.get(publicPropertiesEntities.size() - 1);
                return new JSONObject(entity.getKey());
            } catch (Throwable e) {
            }
        }
        // Falls back to the live values, which are null only before init.
        if (publicProperty == null) {
            return new JSONObject();
        }
        return publicProperty.toJson();
    }

    /**
     * Writes a new event snapshot that copies the newest one with key set to value; the first call
     * starts from an empty object.
     */
    public void updateEventProperties(String key, String value) {

        EventPropertiesEntity entity = null;
        if (eventPropertiesEntities != null && !eventPropertiesEntities.isEmpty()) {
            entity = eventPropertiesEntities.get(eventPropertiesEntities.size() - 1);
        }
        boolean isUpdate = false;
        JSONObject json;
        if (entity == null) {
            json = new JSONObject();
            isUpdate = true;
        } else {
            json = entity.toJson();
            // optString turns a stored non-string into text, so a stored 1 matches "1"; a null
            // value never matches and always writes.
            if (!json.has(key) || !json.optString(key, "").equals(value)) {
                isUpdate = true;
            }
        }

        if (!isUpdate) {
            LogUtil.w(TAG, "Repeated event property.");
            return;
        }

        try {
            // With Android's JSONObject a null value removes the key; a failed put is only logged
            // and the snapshot is still written.
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        PackageManager packageManager = PackageManager.getInstance();
        // A fresh commit id gives each change its own point in the history that
        // deleteExpiredProperties prunes by.
        packageManager.updateCurrentCommitId();
        EventPropertiesEntity eventPropertiesEntity = new EventPropertiesEntity(packageManager.getCurrentCommitId(), json.toString(), System.currentTimeMillis());
        AnalyzeDao dao = Database.getInstance().getDao();
        long result = dao.addEventProperty(eventPropertiesEntity);
        // A failed insert is only logged; the snapshot is still appended in memory, so readers in
        // this process still see it.
        if (result <= 0) {
            LogUtil.w(TAG, "Insert event property failed.");
        }
        eventPropertiesEntities.add(eventPropertiesEntity);
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "add eventProperties to dataBase key = " + key);
        }

        // Upload is requested only after the snapshot is both stored and appended.
        WorkHandler.getInstance().startAutoUploadNewestEvents(0, false);
    }

    /**
     * Same flow as updateEventProperties, on the user history.
     */
    public void updateUserProperties(String key, String value) {
        UserPropertiesEntity entity = null;
        if (userPropertiesEntities != null && !userPropertiesEntities.isEmpty()) {
            entity = userPropertiesEntities.get(userPropertiesEntities.size() - 1);
        }
        boolean isUpdate = false;
        JSONObject json;
        if (entity == null) {
            json = new JSONObject();
            isUpdate = true;
        } else {
            json = entity.toJson();
            if (!json.has(key) || !json.optString(key, "").equals(value)) {
                isUpdate = true;
            }
        }

        if (!isUpdate) {
            LogUtil.w(TAG, "Repeated user property.");
            return;
        }

        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.printStackTrace(e);
        }

        PackageManager packageManager = PackageManager.getInstance();
        packageManager.updateCurrentCommitId();
        UserPropertiesEntity userPropertiesEntity = new UserPropertiesEntity(packageManager.getCurrentCommitId(), json.toString(), System.currentTimeMillis());
        AnalyzeDao dao = Database.getInstance().getDao();
        long result = dao.addUserProperty(userPropertiesEntity);
        if (result <= 0) {
            LogUtil.w(TAG, "Insert user property failed.");
        }
        userPropertiesEntities.add(userPropertiesEntity);
        if (LogUtil.isShowLog()) {
            LogUtil.d(TAG, "add UserProperties to dataBase key = " + key);
        }

        WorkHandler.getInstance().startAutoUploadNewestEvents(0, false);
    }

    /**
     * A snapshot is written only when the setter returns true; before init nothing happens.
     */
    public void setPseudoId(String pseudoId) {
        if (publicProperty != null && publicProperty.setUserPseudoId(pseudoId)) {
            LogUtil.i(TAG, "PublicProperty update pseudoId. id = " + pseudoId);
            realUpdatePublicProperties();
        }
    }

    public void setLuid(String luid) {
        if (publicProperty != null && publicProperty.setLuid(luid)) {
            LogUtil.i(TAG, "PublicProperty update luid. id = " + luid);
            realUpdatePublicProperties();
        }
    }

    public void setLearningsId(String learningsUserId) {
        if (publicProperty != null && publicProperty.setLearningsId(learningsUserId)) {
            LogUtil.i(TAG, "PublicProperty update learningsId. id = " + learningsUserId);
            realUpdatePublicProperties();
        }
    }

    /**
     * Missing or empty values become UNSET, so a null map sets all four fields to "unset".
     */
    public void setAfConversionData(Map<String, String> conversionDataMap) {
        String afStatus = null;
        String mediaSource = null;
        String campaignId = null;
        String campaignName = null;
        if (conversionDataMap != null) {
            afStatus = conversionDataMap.get("af_status");
            mediaSource = conversionDataMap.get("media_source");
            campaignId = conversionDataMap.get("campaign_id");
            campaignName = conversionDataMap.get("campaign_name");
        }
        if (TextUtils.isEmpty(afStatus)) {
            afStatus = UNSET;
        }
        if (TextUtils.isEmpty(mediaSource)) {
            mediaSource = UNSET;
        }
        if (TextUtils.isEmpty(campaignId)) {
            campaignId = UNSET;
        }
        if (TextUtils.isEmpty(campaignName)) {
            campaignName = UNSET;
        }
        // Single | runs all four setters even after one reports a change; with || the later fields
        // would be skipped and never updated.
        if (publicProperty != null && (publicProperty.setAfStatus(afStatus) | publicProperty.setMediaSource(mediaSource) |
                publicProperty.setCampaignId(campaignId) | publicProperty.setCampaignName(campaignName))) {
            LogUtil.w(TAG, "PublicProperty update AfConversionData.  afStatus = " + afStatus
                    + " mediaSource = " + mediaSource + " campaignId = " + campaignId
                    + " campaignName = " + campaignName);
            realUpdatePublicProperties();
        }
    }

    /**
     * Requires init, since publicProperty is used without a null check; an unchanged language
     * returns early and writes nothing.
     */
    public void updateLanguage() {
        String language = DeviceUtil.getLocalLanguage();
        if (language.equals(publicProperty.getDeviceLanguage())) {
            return;
        }
        PackageManager packageManager = PackageManager.getInstance();
        // Same steps as realUpdatePublicProperties, with the language set after the commit id is
        // bumped and before the JSON is taken.
        packageManager.updateCurrentCommitId();
        LogUtil.i(TAG, "PublicProperty updateLanguage, language = " + language);
        publicProperty.setDeviceLanguage(language);

        PublicPropertiesEntity publicPropertiesEntity = new PublicPropertiesEntity(packageManager.getCurrentCommitId(), publicProperty.toJson().toString(), System.currentTimeMillis());
        AnalyzeDao dao = Database.getInstance().getDao();
        long result = dao.addPublicProperty(publicPropertiesEntity);
        if (result <= 0) {
            LogUtil.w(TAG, "Insert dynamic property failed.");
        }

        publicPropertiesEntities.add(publicPropertiesEntity);
        WorkHandler.getInstance().startAutoUploadNewestEvents(0, false);
    }

    public List<PublicPropertiesEntity> getPublicPropertiesEntities() {
        return publicPropertiesEntities;
    }

    public List<EventPropertiesEntity> getEventPropertiesEntities() {
        return eventPropertiesEntities;
    }

    public List<UserPropertiesEntity> getUserPropertiesEntities() {
        return userPropertiesEntities;
    }

    /**
     * Called once from init, after the stored histories are loaded.
     */
    private void updateDynamicProperties() {
        PublicPropertiesEntity entity = null;
        if (publicPropertiesEntities != null && !publicPropertiesEntities.isEmpty()) {
            entity = publicPropertiesEntities.get(publicPropertiesEntities.size() - 1);
        }
        boolean isUpdate = true;
        if (entity != null) {
            // Rebuilds a PublicProperty from the newest stored snapshot so isSame can compare it
            // with the live one; with no stored snapshot a write always happens.
            PublicProperty property = new PublicProperty(entity);
            if (publicProperty.isSame(property)) {
                isUpdate = false;
            }
        }
        if (isUpdate) {
            realUpdatePublicProperties();
        }
        // The advertising id arrives through a callback; its handling is posted as a WorkHandler
        // task, and a snapshot is written only if either value changed.
        DeviceUtil.getAdId(context, (adId, isLimitedAdTracking) -> WorkHandler.getInstance().runTask(() -> {
            // Single | so both setters run even when the first reports a change.
            if (publicProperty.setAdvertisingId(adId) | publicProperty.setLimitAdTracking(isLimitedAdTracking)) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "PublicProperty update gaid = " + adId + " isLimitedAdTracking = " + isLimitedAdTracking);
                }
                realUpdatePublicProperties();
            }
        }));
    }

    private PropertiesManager() {

    }

    /**
     * Shared writer for public snapshots: serializes the whole live PublicProperty under a new
     * commit id, stores it, appends it, and requests an upload.
     */
    private void realUpdatePublicProperties() {
        PackageManager packageManager = PackageManager.getInstance();
        packageManager.updateCurrentCommitId();

        PublicPropertiesEntity publicPropertiesEntity = new PublicPropertiesEntity(packageManager.getCurrentCommitId(), publicProperty.toJson().toString(), System.currentTimeMillis());
        AnalyzeDao dao = Database.getInstance().getDao();
        long result = dao.addPublicProperty(publicPropertiesEntity);
        if (result <= 0) {
            LogUtil.w(TAG, "Insert dynamic property failed.");
        }

        publicPropertiesEntities.add(publicPropertiesEntity);
        WorkHandler.getInstance().startAutoUploadNewestEvents(0, false);
    }


    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen exactly once across threads.
     */
    private static class InstanceHolder {
        private static final PropertiesManager instance = new PropertiesManager();
    }

    public static PropertiesManager getInstance() {
        return InstanceHolder.instance;
    }
}
