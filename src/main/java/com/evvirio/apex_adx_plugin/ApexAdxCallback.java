package com.evvirio.apex_adx_plugin;

/**
 * Single-method interface, so callers can pass a lambda.
 */
public interface ApexAdxCallback {
    /**
     * 结果回调
     *
     * @param code 回调结果
     */
    void onCompleted(String code);
}
