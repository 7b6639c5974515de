/*
 * Contract for any object that can show and hide a loading indicator.
 */
package com.evvirio.apex_adx_plugin;

/**
 * 接口，定义了两个方法，用于显示和隐藏加载动画。
 */
public interface ApexAdxLoading {

    void showLoading();

    void hideLoading();
}
