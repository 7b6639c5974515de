/*
 * Keeps notification items by their id in a SparseArray and forwards state and progress changes to
 * the matching item. Calls for an unknown id do nothing, and put replaces any item already stored
 * under the same id.
 */
package com.zj.adx.sdk.notify;

import android.util.SparseArray;

public class NotificationRegistry<T extends NotificationItem> {

    public final SparseArray<T> items = new SparseArray<>();

    public T get(int key) {
        return items.get(key);
    }

    public boolean contains(int key) {
        return get(key) != null;
    }

    public void put(T notification) {
        items.remove(notification.getId());
        items.put(notification.getId(), notification);
    }

    public T remove(int key) {
        T notification = get(key);
        if (notification == null) {
            return null;
        }
        items.remove(key);
        return notification;
    }

    public void updateState(int key, int state) {
        T notification = get(key);
        if (notification == null) {
            return;
        }
        notification.setState(state);
        notification.update(false);
    }

    public void updateAndRefresh(int key, int progress, int total) {
        T notification = get(key);
        if (notification == null) {
            return;
        }
        // Progress updates always set state 3 before the redraw, whatever state the item had.
        notification.setState(3);
        notification.updateProgress(progress,total);
    }

    public void cancel(int key) {
        // Removing first means the id is gone from the registry even while cancel runs.
        T notification = remove(key);
        if (notification == null) {
            return;
        }
        notification.cancel();
    }

    public void cancelAll() {
        // The registry is emptied before any cancel() runs. The loop works on the clone, so
        // nothing done during cancel() can change the array being walked.
        SparseArray<T> array = items.clone();
        items.clear();
        for (int i = 0; i < array.size(); i++) {
            array.get(array.keyAt(i)).cancel();
        }
    }
}
