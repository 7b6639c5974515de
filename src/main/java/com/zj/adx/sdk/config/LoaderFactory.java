/*
 * Assembles the loader and verifier chains that fetch the dispatch policy and the config. When
 * caching applies, RemotePolicyLoader is wrapped in VersionGateLoader and RemoteConfigLoader in
 * FallbackLoader over a CacheStore, and DualLoader combines the two. createVerifier builds the
 * full chain, with ClientVerifier first and then VerifyLoader over the conditional DualLoader.
 * Methods that read isEnableLoaderCache call QlickSdk.getConfig() directly, so the SDK config must
 * be set before they run.
 */
package com.zj.adx.sdk.config;

import android.content.Context;

import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.listener.ErrorListener;

/**
 * 加载器工厂
 */

public class LoaderFactory {

    /**
     * 创建双加载器（远程）
     * */
    public static Loader createRemoteDualLoader(ErrorListener callback) {
        // No cache wrappers here, whatever the SDK flag says; the factory methods pass a null URL
        // to the remote loaders.
        return new DualLoader(
                new RemotePolicyLoader(null,callback),
                new RemoteConfigLoader(null,callback)
        );
    }

    /**
     * 创建双加载器（带缓存）
     */
    public static Loader createCachedDualLoader(Context context,ErrorListener callback) {
        CacheStore cacheStore = new CacheStore(context);
        // Always wraps both loaders in cache layers and ignores isEnableLoaderCache.
        return new DualLoader(
                new VersionGateLoader(new RemotePolicyLoader(null,callback), cacheStore, true),
                new FallbackLoader(new RemoteConfigLoader(null,callback),cacheStore,true)
        );
    }

    /**
     * 创建双加载器（带缓存）
     * 由 SDK 配置动态确定是否使用缓存加载 policy 和 config
     */
    public static Loader createConditionalDualLoader(Context context, ErrorListener callback) {
        CacheStore cacheStore = new CacheStore(context);
        // The flag is read once at creation, so changing it later does not affect a loader already
        // built.
        boolean enableLoaderCache = QlickSdk.getConfig().isEnableLoaderCache();
        PolicyLoader policyLoader = new RemotePolicyLoader(null,callback);
        if(enableLoaderCache){
            policyLoader = new VersionGateLoader(policyLoader, cacheStore, true);
        }
        ConfigLoader configLoader = new RemoteConfigLoader(null,callback);
        if(enableLoaderCache){
            configLoader = new FallbackLoader(configLoader, cacheStore, true);
        }

        // build Loader
        return new DualLoader(policyLoader, configLoader);

    }

    public static Verifier createVerifier(Context context,ErrorListener callback){
        Loader conditionalDualLoader = createConditionalDualLoader(context,callback);
        // VerifyLoader wraps the dual loader so that it runs as the delegate ClientVerifier starts
        // once the policy and config URLs are known.
        VerifyLoader verifyLoader = new VerifyLoader(conditionalDualLoader);

        // Read now and fixed in the verifier; if it is empty, ClientVerifier.doVerify reports
        // 50008 and stops.
        String verifyClientUrl = QlickSdk.getConfig().getVerifyClientUrl();

        return new ClientVerifier(context, verifyLoader, verifyClientUrl, callback);
    }

    /**
     * Single-loader form of the config half of createConditionalDualLoader, with the same flag
     * check.
     */
    public static ConfigLoader createConfigLoader(Context context,ErrorListener callback) {
        CacheStore cacheStore = new CacheStore(context);
        boolean enableLoaderCache = QlickSdk.getConfig().isEnableLoaderCache();
        RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader(null,callback);
        if(enableLoaderCache){
            return new FallbackLoader(remoteConfigLoader,cacheStore,true);
        }
        return remoteConfigLoader;
    }

    /**
     * Single-loader form of the policy half, wrapped in VersionGateLoader only when the SDK flag
     * is on.
     */
    public static PolicyLoader createPolicyLoader(Context context,ErrorListener callback) {
        CacheStore cacheStore = new CacheStore(context);
        boolean enableLoaderCache = QlickSdk.getConfig().isEnableLoaderCache();
        RemotePolicyLoader remotePolicyLoader = new RemotePolicyLoader(null,callback);
        if(enableLoaderCache){
            return new VersionGateLoader(remotePolicyLoader,cacheStore, true);
        }
        return remotePolicyLoader;
    }

    /* ------------- Builder -------------- */

    public static class LoaderBuilder {
        public PolicyLoader policyLoader;
        public ConfigLoader configLoader;
        /**
         * Defaults to true, so unless turned off, caching in build depends only on the SDK flag.
         */
        public boolean      cacheEnabled = true;
        public CacheStore   cacheStore;
        public ErrorListener callback;

        public LoaderBuilder(Context context,ErrorListener callback) {
            cacheStore = new CacheStore(context);
            this.callback = callback;
        }

        /** 设置远程策略加载器 */
        public LoaderBuilder withPolicyUrl(String url) {
            // Unlike the factory methods, the builder passes the given URL to the remote loader.
            policyLoader = new RemotePolicyLoader(url,callback);
            return this;
        }

        /** 设置策略加载器 */
        public LoaderBuilder withPolicyLoader(PolicyLoader loader) {
            policyLoader = loader;
            return this;
        }

        /** 设置配置加载器 */
        public LoaderBuilder withConfigUrl(String url) {
            configLoader = new RemoteConfigLoader(url,callback);  // 远程配置加载器
            return this;
        }

        /** 设置配置加载器 */
        public LoaderBuilder withConfigLoader(ConfigLoader loader) {
            configLoader = loader;
            return this;
        }

        /** 是否启用缓存 */
        public LoaderBuilder withCacheEnabled(boolean enabled) {
            cacheEnabled = enabled;
            return this;
        }

        /** 构建加载器 */
        public Loader build() {
            PolicyLoader finalPolicyLoader = policyLoader;
            ConfigLoader finalConfigLoader = configLoader;

            // 如果启用了缓存,使用带缓存的加载器
            if (cacheEnabled && QlickSdk.getConfig().isEnableLoaderCache() && cacheStore != null) {
                // Only loaders that were set get wrapped; an unset one stays null and DualLoader
                // skips it.
                if (policyLoader != null) {
                    finalPolicyLoader = new VersionGateLoader(policyLoader, cacheStore, true);
                }
                if (configLoader != null) {
                    finalConfigLoader = new FallbackLoader(configLoader, cacheStore, true);
                }
            }

            // If neither loader was set, DualLoader counts zero loaders and its load reports
            // "没有可用的加载器".
            return new DualLoader(finalPolicyLoader, finalConfigLoader);
        }

    }

}
