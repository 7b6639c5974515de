/*
 * Runs a policy loader and a config loader side by side and merges their results into one
 * LoadCallback outcome once both have answered. Either loader may be null, and only the non-null
 * ones are counted. Raw payloads are forwarded as each arrives, while onSuccess or onError fires
 * once at the end: success if at least one loader produced a result, otherwise an error that joins
 * each loader's message.
 */
package com.zj.adx.sdk.config;

import com.zj.adx.sdk.dispatch2.ConfigResult;
import com.zj.adx.sdk.dispatch2.DispatchPolicy;

import java.util.concurrent.atomic.AtomicInteger;

public class DualLoader implements Loader {

    public final PolicyLoader policyLoader;

    public final ConfigLoader configLoader;

    public DualLoader(PolicyLoader policyLoader, ConfigLoader configLoader) {
        this.policyLoader = policyLoader;
        this.configLoader = configLoader;
    }


    @Override
    public void load(LoadCallback callback) {
        final AtomicInteger handledLoaderCount = new AtomicInteger(0);

        // Example: a null configLoader gives totalLoaders 1, so the policy answer alone completes
        // the load.
        final int totalLoaders = (policyLoader != null ? 1 : 0) + (configLoader != null ? 1 : 0);

        if (totalLoaders == 0) {
            callback.onError("没有可用的加载器");
            return;
        }

        // One-element arrays let the lambdas and anonymous callbacks write results that finish
        // reads later.
        final DispatchPolicy[] policy = new DispatchPolicy[1];
        final ConfigResult[]   config = new ConfigResult[1];
        final String[]         policyRawData = new String[1];
        final String[]         configRawData = new String[1];
        // One slot per counted loader; each failing loader claims the next slot through
        // getAndIncrement, so messages keep the order in which failures arrive.
        final String[]         errors        = new String[totalLoaders];
        final AtomicInteger    errorCount    = new AtomicInteger(0);

        Runnable finish = () -> {
            // Partial success still counts as success: policy loaded and config failed gives
            // onSuccess(policy, null), and the config error text is dropped.
            if (policy[0] == null && config[0] == null) {
                StringBuilder combinedError = new StringBuilder("所有加载器都失败了: ");
                // Example with both failing: "所有加载器都失败了: 策略加载失败: x; 配置加载失败: y", ordered by
                // arrival.
                for (int i = 0; i < errorCount.get(); i++) {
                    if (i > 0) combinedError.append("; ");
                    combinedError.append(errors[i]);
                }
                callback.onError(combinedError.toString());
            } else {
                callback.onSuccess(policy[0], config[0]);

            }
        };

        // 所有加载器都返回后再汇总结果
        Runnable onDone = () -> {
            // The atomic counter reaches totalLoaders on exactly one call, so finish runs once on
            // whichever thread reports last.
            if (handledLoaderCount.incrementAndGet() == totalLoaders)
                finish.run();
        };

        if (policyLoader != null) {
            policyLoader.load(
                    new PolicyLoader.PolicyCallback() {
                        @Override
                        public void onSuccess(DispatchPolicy p, String raw) {
                            policy[0] = p;
                            policyRawData[0] = raw;
                            // Raw data goes to the callback immediately, before the combined
                            // result is known.
                            callback.onPolicyRawData(raw);
                            onDone.run();
                        }

                        @Override
                        public void onError(String msg) {
                            errors[errorCount.getAndIncrement()] = "策略加载失败: " + msg;
                            onDone.run();
                        }
                    });
        }

        if (configLoader != null) {
            configLoader.load(
                    new ConfigLoader.ConfigCallback() {
                        @Override
                        public void onSuccess(ConfigResult c, String raw) {
                            config[0] = c;
                            configRawData[0] = raw;
                            callback.onConfigRawData(raw);
                            onDone.run();
                        }

                        @Override
                        public void onError(String msg) {
                            errors[errorCount.getAndIncrement()] = "配置加载失败: " + msg;
                            onDone.run();
                        }
                    });
        }


    }

}
