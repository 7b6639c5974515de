/*
 * Wraps a primary ConfigLoader with a cache-first strategy. When caching is on and both a cached
 * config and its source exist, load answers from the cache at once. The primary then runs only to
 * refresh the cache. Otherwise the primary's result is the answer, except that a cached config
 * which is not older is returned in its place. Only results judged newer are saved, as their raw
 * source string.
 */
package com.zj.adx.sdk.config;

import android.text.TextUtils;

import com.zj.adx.sdk.dispatch2.ConfigResult;

/**
 * 降级加载器
 * 规则1：返回失败数据/无数据数据 一律使用缓存数据
 * 规则2：返回成功数据 请求成功后判断版本是否存在更新
 *      0.无缓存，使用 请求数据  （无请求数据，回调失败）
 *      1.有缓存，版本不存在更新，使用 缓存数据
 *      2.有缓存，版本更新，使用 请求数据
 */
public class FallbackLoader implements ConfigLoader {
    /**
     * May be null. loadPrimary then reports an error, but only when the caller is still waiting
     * for an answer.
     */
    private final ConfigLoader primary;
    private final CacheStore cacheStore;
    private final boolean useCache;
    
    public FallbackLoader(ConfigLoader primary, CacheStore cacheStore, boolean useCache) {
        this.primary = primary;
        this.cacheStore = cacheStore;
        this.useCache = useCache;
    }
    
    @Override
    public void load(final ConfigCallback configCallback) {
        // A cache hit needs both the parsed config and its source. If either is missing, the load
        // falls through to a primary load that calls back.
        if (useCache) {
            ConfigResult cachedConfig = cacheStore.getCachedConfig();
            String cacheSource = cacheStore.getCachedConfigSource();
            if (cachedConfig != null && cacheSource != null) {
                configCallback.onSuccess(cachedConfig, cacheSource);
                // needCallback is false because the caller already has its answer, so the
                // primary's success or error is not delivered again from here.
                loadPrimary(configCallback, false);
                return;
            }
        }
        loadPrimary(configCallback, true);
    }
    /**
     * 加载主数据
     *
     * @param configCallback  回调
     * @param needCallback    true 调用回调
     *                          false 不调用回调 ，此方法只为更新缓存
     */
    private void loadPrimary(final ConfigCallback configCallback,
                             final boolean needCallback) {
        if (primary == null) {
            if (needCallback) {
                configCallback.onError("没有可用的配置加载器");
            }
            return;
        }
        this.primary.load(new ConfigCallback() {
            @Override
            public void onSuccess(ConfigResult configResult, String source) {
                // Starts true, so with caching off, or with no cached config, every primary result
                // is saved and returned.
                boolean newer = true;
                if (useCache) {
                    ConfigResult cachedConfig = cacheStore.getCachedConfig();
                    if (cachedConfig != null) {
                        // Equal versions count as not newer, so the cache wins ties. Example:
                        // fetched "1.2" against cached "1.2" returns the cached config and saves
                        // nothing.
                        newer = isNewerVersion(configResult.getVersion(), cachedConfig.getVersion());
                        if (!newer) {
                            configResult.getVersion();
                            cachedConfig.getVersion();
                            if (needCallback) {
                                configCallback.onSuccess(cachedConfig, cacheStore.getCachedConfigSource());
                            }
                            return;
                        }
                    }
                }
                if (newer) {
                    // Only the source string goes to the store. This save happens even when
                    // useCache is false.
                    cacheStore.saveConfig(source);
                    configResult.getVersion();
                }
                if(needCallback){
                   configCallback.onSuccess(configResult, source);
                }
            }
            
            @Override
            public void onError(String error) {
                if (needCallback) {
                    configCallback.onError(error);
                }
            }
        });
    }

    /**
     * 比较新版本是否比当前版本更新
     * 均为数字时按数值比较，点分数字版本号逐段按数值比较，否则按字符串比较
     */
    private boolean isNewerVersion(String newVersion, String currentVersion) {
        // An empty new version is never newer, and an empty current version is always older.
        // Example: "10" vs "9" is newer numerically, and so is "1.10" vs "1.9", part by part.
        // More than 19 digits, or a dotted part that is not a number, falls back to string order.
        if (TextUtils.isEmpty(newVersion)) return false;
        if (TextUtils.isEmpty(currentVersion)) return true;

        try {
            // 均为数字时按数值比较
            if (TextUtils.isDigitsOnly(newVersion) && TextUtils.isDigitsOnly(currentVersion)) {
                return Long.parseLong(newVersion) > Long.parseLong(currentVersion);
            }
            // 点分数字版本号，逐段按数值比较，缺少的段按 0 计
            if (newVersion.contains(".") || currentVersion.contains(".")) {
                String[] newParts = newVersion.split("\\.");
                String[] currentParts = currentVersion.split("\\.");
                // Example: "1.2" against "1.2.0" walks three parts, 1=1, 2=2, 0=0, and returns
                // false.
                for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
                    long n = i < newParts.length ? Long.parseLong(newParts[i]) : 0;
                    long c = i < currentParts.length ? Long.parseLong(currentParts[i]) : 0;
                    // The first differing part decides, so later parts are never read.
                    if (n != c) return n > c;
                }
                return false;
            }
            // 非数字版本号，按字符串比较
            return newVersion.compareTo(currentVersion) > 0;
        } catch (NumberFormatException e) {
            // Example: "1.0-beta" against "1.0" fails to parse "0-beta". The string order then
            // says newer, because the longer string shares the same prefix.
            return newVersion.compareTo(currentVersion) > 0;
        }
    }
}
