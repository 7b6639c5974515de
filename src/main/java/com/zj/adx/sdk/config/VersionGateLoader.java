/*
 * Serves a DispatchPolicy cache-first around a primary PolicyLoader, in the same shape as
 * FallbackLoader but with a version gate. A cached policy whose version parses to an integer below
 * -1 is not served from the cache. A fetched policy whose version parses below 0 turns
 * cacheAllowed off for the rest of this loader's life. After that, loads skip the cache, and every
 * fetched policy is saved and returned. Versions compare as longs when both are digits only, and
 * as strings otherwise.
 */
package com.zj.adx.sdk.config;

import android.text.TextUtils;

import com.zj.adx.sdk.dispatch2.DispatchPolicy;

public class VersionGateLoader implements PolicyLoader {
    
    private final PolicyLoader primary;
    /**
     * Not final, because the fetch callback can set it to false. Nothing in this class sets it
     * back to true.
     */
    private boolean cacheAllowed;
    private final CacheStore cacheStore;
    public VersionGateLoader(PolicyLoader primary, CacheStore cacheStore, boolean cacheAllowed) {
        this.primary = primary;
        this.cacheStore = cacheStore;
        this.cacheAllowed = cacheAllowed;
    }
    
    @Override
    public void load(final PolicyCallback policyCallback) {
        if (cacheAllowed) {
            DispatchPolicy cachedPolicy = cacheStore.getCachedPolicy();
            String cacheSource = cacheStore.getCachedPolicySource();
            String policyVersion = cachedPolicy == null ? null :cachedPolicy.getVersion();
            // 缓存版本号小于 -1 时不使用缓存
            boolean skipCache = false;
            try {
                // Example: "-2" skips the cache, while "-1" is still served. A non-integer such as
                // "1.5" throws into the empty catch, leaving skipCache false, so it is served too.
                if(!TextUtils.isEmpty(policyVersion) && Integer.valueOf(policyVersion) < -1) {
                    skipCache = true;
                }
            } catch (Exception e) {

            }
            if (!skipCache && cachedPolicy != null && cacheSource != null) {
                policyCallback.onSuccess(cachedPolicy, cacheSource);
                // Background refresh only; the caller already received the cached policy.
                loadPrimary(policyCallback, false);
                return;
            }
        }
        loadPrimary(policyCallback, true);
    }
    
    /**
     * 更新缓存
     * @param policyCallback 回调
     * @param needCallback true 调用回调 false 不调用回调，只为更新缓存
     */
    private void loadPrimary(final PolicyCallback policyCallback,
                      final boolean needCallback) {
        if (primary == null) {
            if (needCallback) {
                policyCallback.onError("没有可用的策略加载器");
            }
            return;
        }
        this.primary.load(new PolicyCallback() {
            @Override
            public void onSuccess(DispatchPolicy dispatchPolicy, String source) {
                String policyVersion = dispatchPolicy.getVersion();
                try {
                    // Example: a fetched "-1" disables caching from now on, although a cached "-1"
                    // would still have been served at load time.
                    if(!TextUtils.isEmpty(policyVersion) && Integer.valueOf(policyVersion) < 0) {
                        cacheAllowed = false;
                    }
                } catch (Exception e) {
                }
                boolean newer = true;
                // With caching disabled this block is skipped, so newer stays true and the fetched
                // policy wins.
                if (cacheAllowed) {
                    DispatchPolicy cachedPolicy = cacheStore.getCachedPolicy();
                    if (cachedPolicy != null) {
                        // Ties keep the cached policy, and nothing is saved.
                        newer = isNewerVersion(dispatchPolicy.getVersion(), cachedPolicy.getVersion());
                        if (!newer) {
                            dispatchPolicy.getVersion();
                            cachedPolicy.getVersion();
                            if (needCallback) {
                                policyCallback.onSuccess(cachedPolicy, cacheStore.getCachedPolicySource());
                            }
                            return;
                        }
                    }
                }
                if (newer) {
                    // The raw source is saved even after caching was disabled. Later loads just
                    // stop reading it.
                    cacheStore.savePolicy(source);
                    dispatchPolicy.getVersion();
                }
                if(needCallback){
                   policyCallback.onSuccess(dispatchPolicy, source);
                }
            }
            
            @Override
            public void onError(String error) {
                if (needCallback) {
                    policyCallback.onError(error);
                }
            }
        });
    }
    
    /**
     * 比较新版本是否比当前版本更新
     * 均为数字时按数值比较，否则按字符串比较
     */
    private boolean isNewerVersion(String newVersion, String currentVersion) {
        // No dotted-part step here. Example: "1.10" against "1.9" compares as strings, '1' < '9',
        // so it is not newer. Negative versions such as "-1" are not digits only and also compare
        // as strings.
        if (TextUtils.isEmpty(newVersion)) return false;
        if (TextUtils.isEmpty(currentVersion)) return true;
        
        try {
            if (TextUtils.isDigitsOnly(newVersion) && TextUtils.isDigitsOnly(currentVersion)) {
                return Long.parseLong(newVersion) > Long.parseLong(currentVersion);
            }
            return newVersion.compareTo(currentVersion) > 0;
        } catch (NumberFormatException e) {
            return newVersion.compareTo(currentVersion) > 0;
        }
    }
}
