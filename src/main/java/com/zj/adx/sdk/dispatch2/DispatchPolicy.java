/*
 * Parses a dispatch configuration JSON into per-slot bid lists and per-slot settings. parseConfig
 * reads version, ip and subscript into the BaseConfig fields, and hands the whole string to
 * ExpTemplateParser and AdScene when their sections are present. It then walks slotBiddingList.
 * For each entry it records a SlotConfig with the concurrency flag and priority map, and parses
 * every bid into an AdCreative tagged with the slot id and scene and given scene-specific options.
 * Callers then read bids and settings by slot id.
 */
package com.zj.adx.sdk.dispatch2;

import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.AdScene;
import com.zj.adx.sdk.ad2.BaseConfig;
import com.zj.adx.sdk.ad2.ExpTemplateParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DispatchPolicy extends BaseConfig {

    public static final String TAG = "DispatchPolicy";

    /**
     * Settings shared by all bids of one slot: the concurrent flag and the map from priorityPolicy
     * index to weight.
     */
    public static class SlotConfig {
        public Map<Integer, Integer> priorities;
        public boolean concurrent;
        public SlotConfig(boolean concurrent, Map<Integer, Integer> priorities) {
            this.concurrent = concurrent;
            this.priorities = priorities;
        }
        public Map<Integer, Integer> getPriorities() {
            return priorities;
        }

        public boolean isConcurrent() {
            return concurrent;
        }
    }

    public String config;
    /**
     * Bids per media slot id, in the order they were parsed.
     */
    public Map<String, List<AdCreative>> bidsBySlot;
    public Map<String, SlotConfig> slotConfigs;

    public ExpTemplateParser expTemplateParser;
    public AdScene configParser;


    public DispatchPolicy() {
        bidsBySlot = new HashMap<>();
        slotConfigs = new HashMap<>();
        expTemplateParser = new ExpTemplateParser();
        configParser = new AdScene();
    }

    public void addBid(String slotId, AdCreative bid) {
        List<AdCreative> bids = bidsBySlot.get(slotId);
        if (bids == null) {
            bids = new ArrayList<>();
            bidsBySlot.put(slotId, bids);
        }
        bids.add(bid);
    }

    /**
     * Returns null for a slot that has no bids.
     */
    public List<AdCreative> getBids(String slotId) {
        return bidsBySlot.get(slotId);
    }

    public Map<Integer, Integer> getPriorityMap(String slotId) {
        // Only slot ids from a parsed slotBiddingList have an entry here.
        SlotConfig slotConfig = slotConfigs.get(slotId);
        return slotConfig.getPriorities();
    }

    public boolean isConcurrent(String slotId) {
        SlotConfig slotConfig = slotConfigs.get(slotId);
        return slotConfig.isConcurrent();
    }

    public static final int STRATEGY_SERIAL = 0;
    public static final int STRATEGY_PARALLEL = 1;
    public static final int STRATEGY_RANDOM = 2;
    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MID = 1;
    public static final int LEVEL_HIGH = 2;
    public static final int LEVEL_DEFAULT = LEVEL_MID;

    /**
     * Stores the string without parsing it; parseConfig sets the same field, but only after a
     * fully successful parse.
     */
    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Returns false on any exception: a missing mediaSlotId or slotBidding array, a list entry
     * that is not an object, or an adScene that is not a number. Slots and bids added before a
     * failure stay added. The maps are not cleared first, so a second parse appends bids to the
     * same lists and replaces the SlotConfig of a repeated slot.
     */
    public boolean parseConfig(String config) {

        try {
            JSONObject json = new JSONObject(config);

            setVersion(json.optString("version"));
            setIp(json.optString("ip"));
            setSubscript(json.optString("subscript"));

            if (json.has("expTemplateList")) {
                // Both parsers receive the full config string, not just their own section.
                expTemplateParser.parse(config);
            }

            if (json.has("config")) {
                configParser.parse(config);
            }

            JSONArray slotBiddingList = json.optJSONArray("slotBiddingList");
            if (slotBiddingList != null) {
                for (int i = 0; i < slotBiddingList.length(); i++) {
                    JSONObject slotBidding = slotBiddingList.optJSONObject(i);

                    String slotId = slotBidding.getString("mediaSlotId");
                    String adScene = slotBidding.optString("adScene");

                    // These defaults stay in force when a key is absent.
                    boolean needSkipView = true;
                    int skipButtonOffsetTopDp = 30;
                    boolean supportDeepLink = true;
                    boolean mute = false;
                    boolean allowDirectMobileDownload = false;
                    boolean allowDirectWifiDownload = false;
                    float expressViewAcceptedDpSizeWidth = 0;
                    float expressViewAcceptedDpSizeHeight = 0;

                    int rewardAmount = 0;
                    String rewardName = "";

                    boolean showCloseView = true;
                    boolean showDislikeDialog = true;


                    // A number that does not parse keeps its default; the fields after it are
                    // still read.
                    try {
                        // optBoolean yields false for a present value that is neither a boolean
                        // nor "true"/"false". So a malformed needSkipView, showCloseView,
                        // showDislikeDialog or supportDeepLink becomes false instead of keeping
                        // its default true.
                        if (slotBidding.has("needSkipView"))
                            needSkipView = slotBidding.optBoolean("needSkipView");
                        // optInt and optDouble also parse strings, so both "30" and 30 are
                        // accepted.
                        if (slotBidding.has("skipButtonOffsetTopDp"))
                            skipButtonOffsetTopDp = slotBidding.optInt("skipButtonOffsetTopDp", skipButtonOffsetTopDp);
                        if (slotBidding.has("rewardAmount"))
                            rewardAmount = slotBidding.optInt("rewardAmount", rewardAmount);
                        if (slotBidding.has("rewardName"))
                            rewardName = slotBidding.optString("rewardName");
                        if (slotBidding.has("showCloseView"))
                            showCloseView = slotBidding.optBoolean("showCloseView");
                        if (slotBidding.has("showDislikeDialog"))
                            showDislikeDialog = slotBidding.optBoolean("showDislikeDialog");
                        if (slotBidding.has("expressViewAcceptedDpSizeWidth"))
                            expressViewAcceptedDpSizeWidth = (float) slotBidding.optDouble("expressViewAcceptedDpSizeWidth", expressViewAcceptedDpSizeWidth);
                        if (slotBidding.has("expressViewAcceptedDpSizeHeight"))
                            expressViewAcceptedDpSizeHeight = (float) slotBidding.optDouble("expressViewAcceptedDpSizeHeight", expressViewAcceptedDpSizeHeight);
                        if (slotBidding.has("supportDeepLink"))
                            supportDeepLink = slotBidding.optBoolean("supportDeepLink");
                        if (slotBidding.has("mute"))
                            mute = slotBidding.optBoolean("mute");
                        if (slotBidding.has("allowDirectMobileDownload"))
                            allowDirectMobileDownload = slotBidding.optBoolean("allowDirectMobileDownload");
                        if (slotBidding.has("allowDirectWifiDownload"))
                            allowDirectWifiDownload = slotBidding.optBoolean("allowDirectWifiDownload");
                    } catch (Exception e) {
                    }

                    boolean concurrent = false;
                    // getBoolean throws when the key is missing or cannot be read as a boolean,
                    // which leaves concurrent false.
                    try {
                        concurrent = slotBidding.getBoolean("concurrent");
                    } catch (Exception e) {
                    }

                    Map<Integer, Integer> priorities = new HashMap();
                    Iterator keys = slotBidding.keys();
                    String key;
                    int index, weight;
                    while (keys.hasNext()) {
                        key = (String) keys.next();
                        // The index is the text after the 14-character prefix "priorityPolicy".
                        // Example: "priorityPolicy3": 5 gives the entry 3 → 5. A suffix that is
                        // not an integer gives index 0, and a value that is not an int gives
                        // weight 0. Several keys mapping to the same index overwrite each other,
                        // and the last one read wins.
                        if (key.startsWith("priorityPolicy")) {
                            index = 0;
                            try {
                                index = Integer.parseInt(key.substring(14));
                            } catch (Exception e) {
                            }
                            weight = 0;
                            try {
                                weight = slotBidding.getInt(key);
                            } catch (Exception e) {
                            }
                            priorities.put(index, weight);
                        }
                    }
                    slotConfigs.put(slotId, new SlotConfig(concurrent, priorities));

                    JSONArray bids = slotBidding.getJSONArray("slotBidding");
                    for (int j = 0; j < bids.length(); ++j) {
                        JSONObject bidJson = bids.optJSONObject(j);
                        AdCreative bid = new AdCreative();
                        // A single bid that fails to parse ends the whole parse with false.
                        if (!bid.parse(bidJson))
                            return false;
                        bid.slotId = slotId;
                        bid.adScene = adScene;
                        // Each scene code from 1000 to 1004 copies its own subset of the slot
                        // options onto the bid. Any other code copies none, and the bid keeps the
                        // values AdCreative gave it.
                        if (!TextUtils.isEmpty(adScene) && Integer.parseInt(adScene) == 1000) {
                            bid.needSkipView = needSkipView;
                            bid.skipButtonOffsetTopDp = skipButtonOffsetTopDp;
                            bid.supportDeepLink = supportDeepLink;
                            bid.mute = mute;
                            bid.allowDirectMobileDownload = allowDirectMobileDownload;
                            bid.allowDirectWifiDownload = allowDirectWifiDownload;
                        }
                        if (!TextUtils.isEmpty(adScene) && Integer.parseInt(adScene) == 1001) {
                            bid.supportDeepLink = supportDeepLink;
                            bid.mute = mute;
                            bid.expressViewAcceptedDpSizeWidth = expressViewAcceptedDpSizeWidth;
                            bid.expressViewAcceptedDpSizeHeight = expressViewAcceptedDpSizeHeight;
                            bid.allowDirectMobileDownload = allowDirectMobileDownload;
                            bid.allowDirectWifiDownload = allowDirectWifiDownload;
                        }
                        if (!TextUtils.isEmpty(adScene) && Integer.parseInt(adScene) == 1004) {
                            bid.supportDeepLink = supportDeepLink;
                            bid.mute = mute;
                            bid.showCloseView = showCloseView;
                            bid.showDislikeDialog = showDislikeDialog;
                            bid.allowDirectMobileDownload = allowDirectMobileDownload;
                            bid.allowDirectWifiDownload = allowDirectWifiDownload;
                        }
                        // Gets the same fields as scene 1004.
                        if (!TextUtils.isEmpty(adScene) && Integer.parseInt(adScene) == 1002) {
                            bid.supportDeepLink = supportDeepLink;
                            bid.mute = mute;
                            bid.showCloseView = showCloseView;
                            bid.showDislikeDialog = showDislikeDialog;
                            bid.allowDirectMobileDownload = allowDirectMobileDownload;
                            bid.allowDirectWifiDownload = allowDirectWifiDownload;
                        }
                        // Only this scene receives the reward amount and name.
                        if (!TextUtils.isEmpty(adScene) && Integer.parseInt(adScene) == 1003) {
                            bid.supportDeepLink = supportDeepLink;
                            bid.mute = mute;
                            bid.rewardAmount = rewardAmount;
                            bid.rewardName = rewardName;
                            bid.allowDirectMobileDownload = allowDirectMobileDownload;
                            bid.allowDirectWifiDownload = allowDirectWifiDownload;
                        }
                        addBid(slotId, bid);
                    }
                }
            }

            // Stored only once every slot has parsed.
            this.config = config;
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    public AdScene getConfigParser() {
        return this.configParser;
    }

    public ExpTemplateParser getExpTemplateParser() {
        return this.expTemplateParser;
    }

    public String getConfig() {
        return this.config;
    }
}
