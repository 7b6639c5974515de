/*
 * Holds fetched configuration strings in one map that the fetch thread writes and other threads
 * read.
 */
package com.evvirio.adx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the remote configuration that ApexAdxHttp fetched, by app id, for this process.
 */
public class ApexAdxStorage {
    private static final ApexAdxStorage mInstance = new ApexAdxStorage();

    /**
     * ConcurrentHashMap because saveConfig runs on ApexAdxHttp's worker thread while callers read
     * on theirs.
     */
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    private ApexAdxStorage() {
    }

    public static ApexAdxStorage getInstance() {
        return mInstance;
    }

    public void saveConfig(String appId, String config) {
        // A later fetch for the same app id overwrites the earlier string.
        configs.put(appId, config);
    }

    /** Null until the configuration of this app id has been fetched. */
    public String getConfig(String appId) {
        return configs.get(appId);
    }
}
