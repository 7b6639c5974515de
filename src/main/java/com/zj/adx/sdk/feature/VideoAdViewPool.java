/*
 * Keeps a shared pool of video ad views and drives their playback through public methods looked up
 * by reflection: prepareVideo, pauseVideo, resumeVideo and releaseVideo. registerView must be
 * called first. It stores an Entry under a key built from the view and the URL, prepares the video
 * without starting it, and returns that key for pauseEntry, resumeEntry and releaseEntry.
 * resumeEntry pauses every other playing entry and records its view in lastView, which
 * getPlayingKey reads back. Views are held weakly, so an entry whose view was collected is dropped
 * when it is next touched, or by releaseDetached.
 */
package com.zj.adx.sdk.feature;

import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdViewPool {

    public static final String poolTag = "VideoAdViewPool";
    public static final int maxPoolSize = 3;

    /**
     * 池条目
     */
    public static class Entry {
        /**
         * Holds the raw URL, not the map key made by buildKey; resumeEntry passes it back to
         * prepareVideo.
         */
        public String key;          // 视频地址
        public WeakReference<View> viewRef; // 弱引用持有视频 View
        public boolean playing;     // 是否正在播放
        public boolean resumeOnly;  // true 时恢复播放，否则重新准备
        public long timestamp;

        public Entry(String key, View view) {
            this.key = key;
            viewRef = new WeakReference<>(view);
            playing = false;
            resumeOnly = false;
            timestamp = 0L;
        }
    }

    /**
     * Keyed by buildKey strings; no method here synchronizes on this map.
     */
    public Map<String, Entry> entries = new HashMap<>();
    public List<Object> items = new ArrayList<>();
    /**
     * Set only by resumeEntry; getPlayingKey can report a key only for this view.
     */
    public WeakReference<View> lastView;
    public static VideoAdViewPool instance;

    /** @return 单例 */
    public static VideoAdViewPool getInstance() {
        // Double-checked, so the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (VideoAdViewPool.class) {
                if (instance == null) instance = new VideoAdViewPool();
            }
        }
        return instance;
    }

    /**
     * 注册视频 View，返回内部 key
     *
     * @param videoView 视频 View 实例（NativeBottomImgADView 等）
     * @param videoUrl  视频地址
     * @return key 用于后续 pause / resume / release
     */
    public String registerView(View videoView, String videoUrl) {
        // For example, a view whose hashCode is 42 and a URL whose hashCode is 7 give "42_7"; the
        // same view and URL always give the same key, so re-registering reuses the entry.
        String key = buildKey(videoView, videoUrl);
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(videoUrl, videoView);
            entries.put(key, entry);
        } else {
            // Re-registration keeps the entry's playing flag and only points it at the given view.
            entry.viewRef = new WeakReference<>(videoView);
        }
        // Runs on both paths with autoStart false, so registering prepares playback without
        // starting it.
        invokePrepare(videoView, videoUrl, false);
        return key;
    }

    /**
     * 暂停某条目
     */
    public void pauseEntry(String key) {
        Entry e = entries.get(key);
        if (e == null) return;
        View v = e.viewRef.get();
        // The view was garbage-collected, so the stale entry is removed instead of paused.
        if (v == null) {
            entries.remove(key);
            return;
        }
        invokePause(v);
        e.playing = false;
    }

    /**
     * 恢复播放某条目
     */
    public void resumeEntry(String key) {
        Entry e = entries.get(key);
        if (e == null) return;
        View v = e.viewRef.get();
        if (v == null) {
            entries.remove(key);
            return;
        }
        // 暂停其他正在播放的
        pauseOthers(key);

        // With resumeOnly false the player is prepared again from the stored URL rather than
        // resumed.
        if (e.resumeOnly) {
            invokeResume(v);
            e.playing = true;
            lastView = new WeakReference<>(v);
        } else {
            // Prepared with autostart, so it plays as well.
            invokePrepare(v, e.key, true);
            e.playing = true;
            lastView = new WeakReference<>(v);
        }

    }

    /**
     * 释放某条目资源
     */
    public void releaseEntry(String key) {
        // Removing before releasing means a second call with the same key finds nothing and
        // releases nothing.
        Entry e = entries.remove(key);
        if (e != null) {
            View v = e.viewRef.get();
            if (v != null) {
                invokeRelease(v);
            }
        }

    }

    /**
     * 释放所有已回收或已脱离窗口的 View
     */
    public void releaseDetached() {
        // Keys are gathered first because releaseEntry removes from entries, and removing while
        // iterating the entry set would throw ConcurrentModificationException.
        List<String> toRelease = new ArrayList<>();
        for (Map.Entry<String, Entry> kv : entries.entrySet()) {
            View v = kv.getValue().viewRef.get();
            if (v == null || !isViewAttached(v)) {
                toRelease.add(kv.getKey());
            }
        }
        for (String key : toRelease) {
            releaseEntry(key);
        }
        toRelease.size();
    }

    /**
     * 查询当前正在播放的 View key
     */
    public String getPlayingKey() {
        // Only the view from the last resume is considered, and its entry must still be flagged
        // playing.
        View v = lastView != null ? lastView.get() : null;
        if (v == null) return null;
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            Entry entry = e.getValue();
            // Identity comparison: the entry must hold the very instance stored in lastView.
            if (entry.viewRef.get() == v && entry.playing) {
                return e.getKey();
            }
        }
        return null;
    }

    // ==================== 内部 ====================

    /** 暂停除指定 key 外的所有正在播放 */
    public final void pauseOthers(String exceptKey) {
        // A copy, since pauseEntry drops an entry whose view was collected.
        for (Map.Entry<String, Entry> e : new ArrayList<>(entries.entrySet())) {
            String key = e.getKey();
            Entry entry = e.getValue();
            if (!key.equals(exceptKey) && entry.playing) {
                pauseEntry(key);
            }
        }
    }

    /**
     * Both arguments must be non-null; only the URL's hash goes into the key, not the URL itself.
     */
    public final String buildKey(View v, String url) {
        return v.hashCode() + "_" + url.hashCode();
    }

    public final boolean isViewAttached(View v) {
        return v.isAttachedToWindow();
    }

    /** 反射调表：prepareVideo */
    public final void invokePrepare(View v, String url, boolean autoStart) {
        try {
            // getMethod finds only public methods, inherited ones included; a view without
            // prepareVideo(String, boolean) throws here and the call becomes a no-op.
            Method m = v.getClass().getMethod("prepareVideo", String.class, boolean.class);
            m.invoke(v, url, autoStart);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 反射调表：pauseVideo
     */
    public final void invokePause(View v) {
        try {
            // A missing or failing pauseVideo is swallowed, and pauseEntry still marks the entry
            // as not playing.
            Method m = v.getClass().getMethod("pauseVideo");
            m.invoke(v);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 反射调表：resumeVideo
     */
    public final void invokeResume(View v) {
        try {
            Method m = v.getClass().getMethod("resumeVideo");
            m.invoke(v);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 反射调表：releaseVideo
     */
    public final void invokeRelease(View v) {
        try {
            Method m = v.getClass().getMethod("releaseVideo");
            m.invoke(v);
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
