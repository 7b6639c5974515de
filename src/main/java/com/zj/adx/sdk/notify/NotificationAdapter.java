/*
 * Turns download task callbacks into notification updates held in a NotificationRegistry.
 * onPending registers a new item built by the subclass's createEntry and then pushes the task
 * status. onStarted and onRetry only push the status, and onProgress refreshes the item's
 * progress. onPaused, onCompleted and onError push the final status, drop the item from the
 * registry and cancel its system notification unless shouldKeep says otherwise. isSkipped lets a
 * subclass exclude tasks from every step.
 */
package com.zj.adx.sdk.notify;

import com.zj.adlib.Logger2;
import com.zj.adx.sdk.download.AdManagerHolder;
import com.zj.adx.sdk.download.AdPreloader;
import com.zj.adx.sdk.download.DownloadTask;

/**
 * 帮助处理
 */
public abstract class NotificationAdapter extends AdPreloader {

    public final NotificationRegistry registry;

    /**
     * throw null raises a NullPointerException, so a null registry fails construction after
     * logging.
     */
    public NotificationAdapter(NotificationRegistry registry) {
        if (registry == null) {
            Logger2.log("helper must not be null!");
            throw null;
        }
        this.registry = registry;
    }

    public NotificationRegistry getRegistry() {
        return registry;
    }

    /**
     * Checked first by every entry method; the default false lets every task through.
     */
    public boolean isSkipped(DownloadTask entity) {
        return false;
    }

    /**
     * Id 0 is ignored. Otherwise the item for the task found under that id is registered through
     * addEntry.
     */
    public void addEntry(int taskId) {
        if (taskId == 0) {
            return;
        }
        DownloadTask.Handle handle = AdManagerHolder.Holder.getInstance().find(taskId);
        if (handle != null) {
            addEntry(handle.getTask());
        }
    }

    public void showProgress(DownloadTask entity, int soFarBytes, int totalBytes) {
        // Progress is read from the task itself rather than from the callback arguments; the
        // registry forces state 3 and redraws.
        if (!isSkipped(entity)) {
            registry.updateAndRefresh(entity.getId(), entity.getSoFarBytes(), entity.getTotalBytes());
        }
    }

    @Override
    public void onProgress(DownloadTask entity, int soFarBytes, int totalBytes) {
        showProgress(entity, soFarBytes, totalBytes);
    }

    @Override
    public void onPaused(DownloadTask entity, int soFarBytes, int totalBytes) {
        destroyEntry(entity);
    }

    @Override
    public void onCompleted(DownloadTask entity) {
        destroyEntry(entity);
    }

    @Override
    public void onError(DownloadTask entity, Throwable error) {
        destroyEntry(entity);
    }

    @Override
    public void onRetry(DownloadTask entity, Throwable error, int soFarBytes, int totalBytes) {
        updateEntry(entity);
    }

    @Override
    public void onPending(DownloadTask entity, int soFarBytes, int totalBytes) {
        addEntry(entity);
        updateEntry(entity);
    }

    @Override
    public void onStarted(DownloadTask entity) {
        updateEntry(entity);
    }

    @Override
    public void onBlockComplete(DownloadTask entity) {
    }

    @Override
    public void onWarn(DownloadTask entity) {
    }

    public void destroyEntry(DownloadTask entity) {
        if (isSkipped(entity)) {
            return;
        }
        // The final status is pushed while the item is still registered, so it gets its last
        // update before it is removed. With the default shouldKeep of false, a removed item is
        // always cancelled.
        registry.updateState(entity.getId(), entity.getStatus());

        NotificationItem item = registry.remove(entity.getId());
        if (!shouldKeep(entity, item)) {
            if (item != null) {
                item.cancel();
            }
        }
    }

    /**
     * Registers the item returned by createEntry, replacing any item with the same id. A null from
     * createEntry registers nothing.
     */
    public void addEntry(DownloadTask entity) {
        if (isSkipped(entity)) {
            return;
        }
        NotificationItem item = createEntry(entity);
        if (item != null) {
            registry.put(item);
        }
    }

    public void updateEntry(DownloadTask entity) {
        if (isSkipped(entity)) {
            return;
        }
        registry.updateState(entity.getId(), entity.getStatus());
    }

    /**
     * Returning true leaves the system notification shown after the item leaves the registry.
     */
    public boolean shouldKeep(DownloadTask entity, NotificationItem item) {
        return false;
    }

    public abstract NotificationItem createEntry(DownloadTask entity);
}
