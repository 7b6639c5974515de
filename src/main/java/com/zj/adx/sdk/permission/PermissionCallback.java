/*
 * Has two outcomes, with one method for each and no arguments.
 */
package com.zj.adx.sdk.permission;

/**
 * Told the outcome of a permission request.
 */
public interface PermissionCallback {

    void onReady();

    void showPermissionError();
}
