/*
 * Holds the text, progress and state of one system notification. setState and setTargetState both
 * only record a target. update then compares the target with the current state, copies it across
 * and passes the result to the subclass's onStateChanged, which does the drawing. The notification
 * service is looked up lazily from AppContext.context and cached in the item.
 */
package com.zj.adx.sdk.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.zj.adx.sdk.app.AppContext;

/**
 * 通知
 */
public abstract class NotificationItem {
    // Id
    public int notificationId;
    // 通知标题
    public String title;
    // 通知内容
    public String content;
    // 通知进度
    public int progress;
    // 通知总进度
    public int total;
    // 目标状态
    public int targetState = 0;
    // 当前状态
    public int currentState = 0;

    // 通知管理
    public NotificationManager notificationManager;

    public NotificationItem(int notificationId, String title, String content) {
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
    }

    public void setState(int state) {
        targetState = state;
    }

    public void setTargetState(int state) {
        targetState = state;
    }

    public int syncState() {
        currentState = targetState;
        return currentState;
    }

    public boolean hasStateChanged() {
        return currentState != targetState;
    }

    public abstract void onStateChanged(boolean changed, int state, boolean show);

    public void update(boolean show) {
        // Java evaluates arguments left to right, so hasStateChanged is read before syncState
        // copies the target. For example current 1 and target 3 report changed true with state 3,
        // and a second call reports false.
        onStateChanged(hasStateChanged(), syncState(), show);
    }

    public void cancel() {
        // Only removes the shown notification; the item's fields and any registry entry stay as
        // they are.
        getNotificationManager().cancel(notificationId);
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Always redraws with show true, unlike the registry's updateState, which passes false.
     */
    public void updateProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
        update(true);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        notificationId = id;
    }

    public int getId() {
        return notificationId;
    }

    public int getProgress() {
        return progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContext.context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
