/*
 * Success callback for a Play Core task that keeps the Flutter deferred-component manager, module
 * name and request id it was built with. Its onSuccess body is empty, so a successful result
 * triggers no action from this class.
 */
package com.zj.adlib;

import com.google.android.play.core.tasks.OnSuccessListener;

import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;

public final class DeferredInstallSuccessListener implements OnSuccessListener {
    public final PlayStoreDeferredComponentManager manager;
    public final String moduleName;
    public final int requestId;

    public DeferredInstallSuccessListener(
            PlayStoreDeferredComponentManager manager, String moduleName, int requestId) {
        this.manager = manager;
        this.moduleName = moduleName;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(Object result) {
    }
}
