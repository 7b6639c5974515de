/*
 * Keeps the frequency records in one preferences file. An index entry "__keys__" holds the slot
 * ids joined by commas, and each slot id maps to the JSON produced by toJsonString.
 */
package com.zj.adx.sdk.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.zj.adx.sdk.cache2.FrequencyManager.FrequencyRecord;
import com.zj.adx.sdk.image.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class PrefsStorage implements FrequencyManager.Storage {

    public Context context;
    public String prefsName;

    public PrefsStorage(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public Map<String, FrequencyRecord> loadAll() {
        // With no index this returns null, which makes FrequencyManager keep its empty map.
        String keys = PrefsUtils.getString(context, prefsName, "__keys__");
        if (TextUtils.isEmpty(keys)) {
            return null;
        }
        Map<String, FrequencyRecord> map = new HashMap();
        String[] slotIds = TextUtils.split(keys, ",");
        for (String slotId : slotIds) {
            String s = PrefsUtils.getString(context, prefsName, slotId);
            if (TextUtils.isEmpty(s))
                continue;
            // Slots whose JSON is empty or fails loadJson are left out of the result.
            FrequencyRecord record = new FrequencyRecord(0, 0);
            if (record.loadJson(s)) {
                map.put(slotId, record);
            }
        }
        return map;
    }

    @Override
    public boolean saveAll(Map<String, FrequencyRecord> map) {

        String keys = TextUtils.join(",", map.keySet());
        PrefsUtils.putString(context, prefsName, "__keys__", keys);

        for (Map.Entry<String, FrequencyManager.FrequencyRecord> entry: map.entrySet()) {

            final String slot = entry.getKey();
            final String record = entry.getValue().toJsonString();
            PrefsUtils.putString(context, prefsName, slot, record);
        }
        // Returns true whenever it completes, so FrequencyManager moves lastSaveTime after every
        // such save.
        return true;
    }
}
