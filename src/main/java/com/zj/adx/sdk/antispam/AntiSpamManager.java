/*
 * Keeps on/off anti-spam rules: one global rule plus one per vendor and slot pair. Each rule
 * counts for an hour from its sync time. The constructor loads persisted rules from preferences
 * once. isSlotAllowed and isGlobalAllowed first call refresh, which sends a request to the
 * configured anti-spam URL for any stale rule, but only when a vendor id is set and the network is
 * up. The HTTP callback posts saveRule to the Scheduler. saveRule replaces the in-memory rule and
 * rewrites both the global and the slot preference entries as JSON. The allow checks then read
 * whatever rule is cached, and answer true when it is missing, expired or an exception occurs.
 */
package com.zj.adx.sdk.antispam;

import android.net.Uri;
import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdMaterial;
import com.zj.adx.sdk.ad2.AdSize;
import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.image.AppUtils;
import com.zj.adx.sdk.image.PrefsUtils;
import com.zj.adx.sdk.image.Scheduler;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.http.HttpCallback;
import com.zj.adx.sdk.http.HttpClient;
import com.zj.adx.sdk.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反欺诈策略管理器。
 * <p>
 * 策略的有效期为 1 小时。
 */
public class AntiSpamManager {

    /**
     * 策略数据的有效期。
     */
    public static final long CACHE_TTL_MS = 60 * 60 * 1000l;

    /**
     * 存储当前单例。
     */
    public static final AntiSpamManager instance = new AntiSpamManager();

    public static AntiSpamManager getInstance() {
        return instance;
    }

    /**
     * Null until it is loaded from preferences or fetched. SpamRule fields are final, so a rule is
     * replaced as a whole and never edited in place.
     */
    public SpamRule globalRule;

    /**
     * Keyed by buildKey(vendor, slotId); vendor "v1" and slot "s9" give "v1_s9".
     */
    public final Map<String, SpamRule> slotRules = new ConcurrentHashMap<>();

    /**
     * Flipped once by loadRules, so preferences are read at most once for each manager.
     */
    public AtomicBoolean loaded = new AtomicBoolean();

    /**
     * Set before a global fetch is sent and cleared when any onResponse runs. At most one global
     * fetch is let out while it is set; slot fetches are not held back by it.
     */
    public AtomicBoolean syncing = new AtomicBoolean();

    /**
     * Loading here means creating the singleton reads the SdkContext context. Any exception is
     * swallowed, leaving a manager with no rules, which allows everything.
     */
    public AntiSpamManager() {
        try {
            loadRules();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Refreshes only the vendor's global rule, because the slot id is null, and only when that
     * rule is stale.
     */
    public void refreshVendor(final String vendorId) {
        try {
            refresh(vendorId, null, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 根据广告位的 ID 判断广告是否可以投放。
     *
     * @param slotId 广告位 ID。
     */
    public boolean isSlotAllowed(final String slotId) {
        // A disabled global rule blocks every slot. After that a fresh slot rule decides, and no
        // slot id, no slot rule or an expired one allows the ad.
        try {
            refresh(QlickSdk.getConfig().getVendorId(), slotId, false);
            if (!isGlobalAllowed()) {
                return false;
            }
            if (!TextUtils.isEmpty(slotId)) {
                synchronized (this) {
                    final SpamRule rule = slotRules.get(buildKey(QlickSdk.getConfig().getVendorId(), slotId));
                    // Example: a rule with syncTime 1,000,000 is honoured while now is below
                    // 4,600,000 (one hour of 3,600,000 ms later); after that the method falls
                    // through to true.
                    if (rule != null && System.currentTimeMillis() < rule.syncTime + CACHE_TTL_MS) {
                        return rule.enable;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    /**
     * 判断全局广告策略是否可以投放。
     */
    public boolean isGlobalAllowed() {
        try {
            refresh(QlickSdk.getConfig().getVendorId(), null, false);
            // Reads the field once so that the freshness check and the enable value come from the
            // same rule, even if saveRule swaps it meanwhile.
            final SpamRule rule = globalRule;
            if (rule != null && System.currentTimeMillis() < rule.syncTime + CACHE_TTL_MS) {
                return rule.enable;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    /**
     * forceUpdate bypasses the age checks. With no vendor id or no network nothing is fetched, and
     * the cached rules stay as they are.
     */
    public final void refresh(final String vendorId, final String slotId, final boolean forceUpdate) {
        if (!TextUtils.isEmpty(vendorId) && AppUtils.isNetworkAvailable(SdkContext.getContext())) {
            // 如果黑名单是空的或者黑名单的数据已经超过 1 小时，则刷新反欺诈的数据。
            if (forceUpdate || needsGlobalRefresh()) {
                fetchRule(vendorId, null);
            }

            // The slot fetch runs only for a non-empty slot id; its age check looks up the rule
            // under the configured vendor id.
            if (!TextUtils.isEmpty(slotId) && (forceUpdate || isSlotStale(QlickSdk.getConfig().getVendorId(), slotId))) {
                fetchRule(vendorId, slotId);
            }
        }
    }

    /**
     * Math.abs also treats a syncTime more than an hour in the future as stale, for example after
     * the device clock moved back. A null rule always needs a refresh.
     */
    public final boolean needsGlobalRefresh() {
        synchronized (this) {
            return globalRule == null || Math.abs(System.currentTimeMillis() - globalRule.syncTime) > CACHE_TTL_MS;
        }
    }

    /**
     * An empty map makes every slot stale, and so does a missing or expired entry for this key.
     * This check runs without taking the manager lock.
     */
    public final boolean isSlotStale(final String vendorId, final String slotId) {
        final SpamRule rule = slotRules.get(buildKey(vendorId ,slotId));
        return slotRules.isEmpty() || rule == null || Math.abs(System.currentTimeMillis() - rule.syncTime) > CACHE_TTL_MS;
    }

    public final void fetchRule(final String vendorId, final String slotId) {
        final boolean globalRequest = TextUtils.isEmpty(slotId);
        String url = buildAntiSpamUrl(vendorId, slotId);
        // buildAntiSpamUrl returns an empty string when no anti-spam URL is configured, no
        // SdkContext ad material is present or the vendor is empty; then nothing is sent.
        if (!TextUtils.isEmpty(url)) {
            HttpRequest request = new HttpRequest(url);
            request.callback = new HttpCallback() {
                @Override
                public void onResponse(HttpRequest req, int code, String body) {
                    // Cleared for every response, slot responses included, so the next global
                    // fetch can be sent.
                    syncing.set(false);
                    // Only transport code 1 is parsed. Inside the body, a missing "code" defaults
                    // to 1 and nothing is saved, and a missing "score" defaults to 100. Example:
                    // {"code":0,"score":0} saves a disabled rule, and {"code":0} saves an enabled
                    // one.
                    if (code == 1) {
                        try {
                            JSONObject json = new JSONObject(body);
                            int score = json.optInt("score", 100);
                            int status = json.optInt("code", 1);
                            if (status == 0) {
                                Scheduler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveRule(vendorId, slotId, score > 0);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }

                @Override
                public boolean shouldCancel(HttpRequest req) {
                    return false;
                }
            };
            // Slot requests are always sent. A global request is sent only by the caller that
            // switches syncing from false to true.
            if (!globalRequest || (globalRequest && syncing.compareAndSet(false, true))) {
                HttpClient.execute(request);
            }
        }
    }

    /**
     * The new rule is stamped with the current time. The map update and both serialisations happen
     * under the lock, and the preference writes happen after it is released. Both preference
     * entries are rewritten on every save, whichever rule changed.
     */
    public final void saveRule(final String vendor, final String slotId, final boolean enable) {
        if (!TextUtils.isEmpty(vendor)) {
            final SpamRule rule = new SpamRule(vendor, slotId, enable, System.currentTimeMillis());
            String globalJson = null;
            String slotJson = null;
            synchronized (this) {
                try {
                    if (TextUtils.isEmpty(slotId)) {
                        globalRule = rule;
                    } else {
                        slotRules.put(buildKey(vendor, slotId), rule);
                    }
                    globalJson = globalRule != null ? globalRule.toJson() : null;
                    Map<String, SpamRule> rules = new HashMap<>();
                    rules.putAll(slotRules);
                    // Serialises a copy so that the values loop walks a stable map.
                    slotJson = serializeRules(rules);
                } catch (Exception e) {
                    globalJson = null;
                }
            }
            // If the update threw, the global entry is not written, but any slot JSON already
            // built is still saved.
            if (globalJson != null) {
                PrefsUtils.putString(SdkContext.getContext(),"qlick_sdk_config1", "global_anti_spam_config", globalJson);
            }
            if (slotJson != null) {
                PrefsUtils.putString(SdkContext.getContext(),"qlick_sdk_config1", "slot_anti_spam_config", slotJson);
            }
        }
    }

    /**
     * A null or empty map serialises to "[]", so the stored slot list always parses as an array.
     */
    public final String serializeRules(Map<String, SpamRule> rules) {
        JSONArray array = new JSONArray();
        if (rules != null && !rules.isEmpty()) {
            for (SpamRule rule : rules.values()) {
                array.put(rule.toJson());
            }
            return array.toString();
        }
        return array.toString();
    }

    /**
     * Global rules and slot rules that fail to parse or are over an hour old are dropped, so rules
     * saved more than an hour before start-up are not loaded.
     */
    public final void loadRules() {
        synchronized (this) {
            if (loaded.compareAndSet(false, true)) {
                String globalJson = PrefsUtils.getString(SdkContext.getContext(),"qlick_sdk_config1", "global_anti_spam_config");
                String slotJson = PrefsUtils.getString(SdkContext.instance.context,"qlick_sdk_config1", "slot_anti_spam_config");
                if (!TextUtils.isEmpty(globalJson)) {
                    SpamRule rule = new SpamRule(globalJson);
                    if (rule.valid) {
                        globalRule = rule;
                    }
                }
                if (!TextUtils.isEmpty(slotJson)) {
                    Map<String, SpamRule> rules = new HashMap<>();
                    try {
                        final JSONArray array = new JSONArray(slotJson);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                final SpamRule rule = new SpamRule(array.getString(i));
                                if (rule.valid) {
                                    rules.put(buildKey(rule.vendor ,rule.slotId), rule);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any error in the slot array leaves slotRules untouched, though a global
                        // rule read just above is kept.
                        return;
                    }
                    // Clearing before filling makes the stored list replace, rather than merge
                    // with, any slot rules already held.
                    slotRules.clear();
                    slotRules.putAll(rules);
                }
            }
        }
    }

    /**
     * A null slot id becomes the text "null", so "v1" with null gives "v1_null".
     */
    public final String buildKey(final String vendorId, final String slotId) {
        return vendorId + "_" + slotId;
    }

    /**
     * An inner class, so every rule belongs to a manager instance.
     */
    public final class SpamRule {
        public final String vendor;
        public final String slotId;
        public final boolean enable;
        public final long syncTime;
        public final boolean valid;

        /**
         * A rule built with the current time is valid, since its age is zero.
         */
        public SpamRule(String vendor, String slotId, boolean enable, long syncTime) {
            this.vendor = vendor;
            this.slotId = slotId;
            this.enable = enable;
            this.syncTime = syncTime;
            this.valid = Math.abs(System.currentTimeMillis() - syncTime) < CACHE_TTL_MS;
        }

        /**
         * vendor, enable and syncTime are required. A failure on any of them marks the rule
         * invalid, and fields not yet read keep their defaults.
         */
        public SpamRule(String data) {
            long parsedSyncTime = 0;
            boolean error = false;
            boolean parsedEnable = true;
            String parsedVendorId = "";
            String parsedSlotId = "";
            try {
                JSONObject json = new JSONObject(data);
                parsedVendorId = json.getString("vendor");
                // optString gives an empty string when the key is absent. A global rule is saved
                // with a null slotId, and org.json leaves a null value out, so it reloads with
                // slotId "".
                parsedSlotId = json.optString("slotId");
                parsedEnable = json.getBoolean("enable");
                parsedSyncTime = json.getLong("syncTime");
            } catch (Exception e) {
                error = true;
                e.getMessage();
            }
            this.vendor = parsedVendorId;
            this.slotId = parsedSlotId;
            this.enable = parsedEnable;
            this.syncTime = parsedSyncTime;
            // Example: a rule with syncTime 1,000,000 read back at 5,000,000 is 4,000,000 ms old,
            // over the hour, so it is invalid.
            this.valid = !error && Math.abs(System.currentTimeMillis() - syncTime) < CACHE_TTL_MS;
        }

        /**
         * Returns "" if serialisation throws; that empty text fails to parse on load and the entry
         * is dropped.
         */
        public String toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("vendor", vendor);
                json.put("slotId", slotId);
                json.put("enable", enable);
                json.put("syncTime", syncTime);
                return json.toString();
            } catch (Exception e) {
                e.getMessage();
            }
            return "";
        }
    }

    /**
     * Builds the query from device, app and location data taken from the SdkContext ad material.
     * Empty values are left out, except ip, which is always appended. The slot parameter is added
     * only for slot requests.
     */
    public static String buildAntiSpamUrl(final String vendor, final String slotId) {
        final String antiSpamUrl = QlickSdk.getConfig().getAntiSpamUrl();
        final AdMaterial sdkInfo = SdkContext.getAdMaterial();
        if (!TextUtils.isEmpty(antiSpamUrl) && sdkInfo != null && !TextUtils.isEmpty(vendor)) {
            Uri.Builder builder = Uri.parse(antiSpamUrl).buildUpon();
            String strParam = SdkContext.getIp();
            builder.appendQueryParameter("ip", strParam);

            strParam = sdkInfo.getImei();
            if (!TextUtils.isEmpty(strParam)) {
                builder.appendQueryParameter("imei", strParam);
            }
            strParam = sdkInfo.getOaid();
            if (!TextUtils.isEmpty(strParam)) {
                builder.appendQueryParameter("oaid", strParam);
            }
            strParam = sdkInfo.getMac();
            if (!TextUtils.isEmpty(strParam)) {
                builder.appendQueryParameter("mac", strParam);
            }
            strParam = SdkContext.instance.context.getPackageName();
            if (!TextUtils.isEmpty(strParam)) {
                builder.appendQueryParameter("pkgName", strParam);
            }
            // The object returned by getLocation supplies the latitude and longitude; both are
            // skipped when it is null.
            AdSize latLon = sdkInfo.getLocation();
            if (latLon != null) {
                builder.appendQueryParameter("lat", String.valueOf(latLon.getLatitude()));
                builder.appendQueryParameter("lon", String.valueOf(latLon.getLongitude()));
            }
            strParam = SdkContext.instance.userAgent;
            if (!TextUtils.isEmpty(strParam)) {
                builder.appendQueryParameter("ua", strParam);
            }

            if (!TextUtils.isEmpty(vendor)) {
                builder.appendQueryParameter("vendor", vendor);
            }

            if (!TextUtils.isEmpty(slotId)) {
                builder.appendQueryParameter("slot", slotId);
            }
            return builder.toString();
        }
        return "";
    }
}
