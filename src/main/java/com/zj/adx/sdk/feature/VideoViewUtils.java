/*
 * Finds video ad views inside view trees and drives their playback by calling public no-argument
 * methods through reflection. A view counts as a video ad if it is a NativeBottomImgADView whose
 * isVideo() is true, or if its class name contains that name and its isVideoAd() returns true. The
 * tree helpers locate a video view, call the method on it and then recurse into children; the
 * container and list helpers apply them to each child. For a ListView, the scroll listener pauses
 * children outside the visible range widened by one position on each side, and resumes every child
 * when scrolling stops.
 */
package com.zj.adx.sdk.feature;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zj.adx.sdk.lz.component.feed.NativeBottomImgADView;

import java.lang.reflect.Method;

/**
 * 视频 View 通用工具类 —— 查找、暂停、清理视频广告
 * <p>适配 {@code NativeBottomImgADView} 提供的通用接口</p>
 */
public class VideoViewUtils {

    public static final String bottomImgViewName = "NativeBottomImgADView";
    public static final String listTag = "VideoAdListManager";

    // ==================== 视频 View 探测 ====================

    /**
     * 递归查找子 View 中的视频播放器实例
     *
     * @param root 待扫描的根视图
     * @return 找到的视频 View，未找到返回 {@code null}
     */
    public static View findVideoView(View root) {
        // Depth-first and pre-order: the root is tested before its children, and the first match
        // in child order is returned.
        if (root == null) return null;
        if (isVideoAdView(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                View found = findVideoView(vg.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * 识别是否为视频广告 View
     *
     * @param v 待检测的 View
     * @return 是视频广告 {@code true}
     */
    public static boolean isVideoAdView(View v) {
        if (v == null) return false;
        try {
            // The typed check covers this class and its subclasses without reflection.
            if (v instanceof NativeBottomImgADView) {
                return ((NativeBottomImgADView) v).isVideo();
            }
            // 反射兜底
            Class<?> clazz = v.getClass();
            String className = clazz.getName();
            // Classes matched only by name must expose a public isVideoAd(); a missing method, a
            // thrown exception or a null result ends in the catch, and the answer is false.
            if (className.contains(bottomImgViewName)) {
                return (boolean) clazz.getMethod("isVideoAd").invoke(v);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    // ==================== 批量暂停/恢复/释放 ====================

    /**
     * 暂停 View 树中所有视频
     *
     * @param root 根视图
     */
    public static void pauseVideos(View root) {
        if (root == null) return;
        // findVideoView may return root itself or a descendant; the loop below then repeats the
        // search inside each child.
        View videoView = findVideoView(root);
        if (videoView != null && isVideoAdView(videoView)) {
            // Reflection lets this work for any view class with a public pauseVideo().
            invokeVideoMethod(videoView, "pauseVideo");
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                pauseVideos(vg.getChildAt(i));
            }
        }
    }

    /**
     * 恢复 View 树中所有视频
     *
     * @param root 根视图
     */
    public static void resumeVideos(View root) {
        if (root == null) return;
        View videoView = findVideoView(root);
        if (videoView != null && isVideoAdView(videoView)) {
            invokeVideoMethod(videoView, "resumeVideo");
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                resumeVideos(vg.getChildAt(i));
            }
        }
    }

    /**
     * 释放 View 树中所有视频资源
     *
     * @param root 根视图
     */
    public static void releaseVideos(View root) {
        if (root == null) return;
        View videoView = findVideoView(root);
        if (videoView != null && isVideoAdView(videoView)) {
            invokeVideoMethod(videoView, "releaseVideo");
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                releaseVideos(vg.getChildAt(i));
            }
        }
    }

    /**
     * 暂停容器所有子 View 中的视频
     *
     * @param group 容器
     */
    public static void pauseChildVideos(ViewGroup group) {
        // Applies to the children only; the group itself is not searched.
        if (group == null) return;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            pauseVideos(group.getChildAt(i));
        }
    }

    /**
     * 恢复容器所有子 View 中的视频
     *
     * @param group 容器
     */
    public static void resumeChildVideos(ViewGroup group) {
        if (group == null) return;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            resumeVideos(group.getChildAt(i));
        }
    }

    /**
     * 释放容器所有子 View 中的视频
     *
     * @param group 容器
     */
    public static void releaseChildVideos(ViewGroup group) {
        if (group == null) return;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            releaseVideos(group.getChildAt(i));
        }
    }

    // ==================== 列表滚动自动管理 ====================

    /**
     * 列表滚动时暂停曝光区外的视频
     *
     * @param listView ListView 实例
     * @param first    第一个可见位置
     * @param visible  可见数量
     */
    public static void onListScroll(AbsListView listView, int first, int visible) {
        updateListVideos(listView, first, visible);
    }

    /**
     * 恢复列表中所有子 View 的视频
     */
    public static void resumeListVideos(AbsListView listView) {
        resumeListChildren(listView);
    }

    // ==================== 内部方法 ====================

    public static void updateListVideos(
            AbsListView lv, int first, int visible) {
        // Child i is taken to be adapter position first + i. With first 5, visible 3 and five
        // children, positions 5 to 7 are visible and left alone. Position 8 is inside the exposure
        // band (up to first + visible) and is only checked. Position 9 lies outside the band and
        // is paused.
        for (int i = 0, n = lv.getChildCount(); i < n; i++) {
            View child = lv.getChildAt(i);
            int pos = first + i;
            boolean isVis = pos >= first && pos < first + visible;
            boolean isExposure = pos >= first - 1 && pos <= first + visible;
            if (isExposure) {
                if (!isVis) {
                    // 曝光区内但不可见 → 仅检测，不暂停
                    checkVideoAds(child);
                }
            } else {
                // 曝光区外 → 暂停
                pauseVideos(child);
            }
        }
    }

    public static void resumeListChildren(AbsListView lv) {
        for (int i = 0, n = lv.getChildCount(); i < n; i++) {
            resumeVideos(lv.getChildAt(i));
        }
    }

    // ==================== Listener 绑定 ====================

    /**
     * 绑定 ListView 滚动监听（自动调用 updateListVideos）
     */
    public static void attachListener(Object listView) {
        if (listView == null) return;
        // Only a ListView gets a listener; any other object only goes through the class-name
        // check.
        if (listView instanceof android.widget.ListView) {
            attachScrollListener((android.widget.ListView) listView);
        } else {
            checkRecyclerView(listView);
        }
    }

    public static void attachScrollListener(android.widget.ListView listView) {
        if (listView == null) return;
        // ListView keeps a single scroll listener, so this replaces any listener already set on
        // the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, every attached child is resumed, including the ones paused
                // during the scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    resumeListChildren(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so each callback repeats the pause pass over all
                // children.
                updateListVideos(view, firstVisibleItem, visibleItemCount);
            }
        });
    }

    public static void checkRecyclerView(Object rv) {
        // 仅检测类名，结果未使用
        try {
            rv.getClass().getName().contains("RecyclerView");
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Walks the tree the same way as pauseVideos but makes no playback call, and the detection
     * results are discarded.
     */
    public static void checkVideoAds(View root) {
        if (root == null) return;
        View videoView = findVideoView(root);
        if (videoView != null) {
            isVideoAdView(videoView);
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0, n = vg.getChildCount(); i < n; i++) {
                checkVideoAds(vg.getChildAt(i));
            }
        }
    }

    // ==================== 反射通用调用 ====================

    /**
     * 通过反射调用视频 View 的指定无参方法
     *
     * @param v     视频 View
     * @param method 方法名：pauseVideo / resumeVideo / releaseVideo
     */
    public static void invokeVideoMethod(View v, String method) {
        if (v == null) return;
        try {
            // Only a public method with this exact name and no parameters is found; a missing
            // method, or one that throws, is swallowed, so callers get no signal of failure.
            Method m = v.getClass().getMethod(method);
            m.invoke(v);
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
