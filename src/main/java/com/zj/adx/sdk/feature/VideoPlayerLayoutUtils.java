/*
 * Keeps a NiceVideoPlayer aligned with the cover ImageView shown in its place. The player and an
 * optional wrapper view are resized to the cover's measured size, and the visibility of player and
 * cover is set from on-screen state. syncViews runs the steps in a fixed order: resize, then
 * player visibility, then cover visibility, because the cover step reads the visibility the player
 * step has just set. The remaining helpers answer state questions about the player and treat null
 * input without throwing.
 */
package com.zj.adx.sdk.feature;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zj.adx.sdk.component.videoplayer.NiceVideoPlayer;

public class VideoPlayerLayoutUtils {

    public static final String syncTag = "VideoComponentSyncManager";

    /**
     * 判断播放器是否处于 IDLE 或 ERROR
     */
    public static boolean isPlayerIdleOrError(NiceVideoPlayer player) {
        // A null player reports true here, but false from isPreparingOrIdle.
        if (player == null) return true;
        return player.isIdle() || player.isError();
    }

    /**
     * 判断播放器是否正在准备或空闲
     */
    public static boolean isPreparingOrIdle(NiceVideoPlayer player) {
        if (player == null) return false;
        return player.isPreparing() || player.isIdle();
    }

    /**
     * 同步 cover 与 player 的尺寸
     */
    public static void matchSizes(NiceVideoPlayer player, ImageView cover,
                                   View compWrapper) {
        if (player == null || cover == null) return;
        int w = cover.getWidth();
        int h = cover.getHeight();
        // The cover has not been laid out yet, so the same call is re-posted to the cover's
        // message queue until both sizes are positive. For example, a cover that is 0x0 before
        // layout is retried, and once it measures 720x405 the player and wrapper both get 720x405.
        if (w <= 0 || h <= 0) {
            cover.post(() -> matchSizes(player, cover, compWrapper));
            return;
        }

        ViewGroup.LayoutParams playerParams = player.getLayoutParams();
        if (playerParams == null) {
            // A view with no params yet gets a type that matches its parent; see
            // createLayoutParams.
            playerParams = createLayoutParams(player, w, h);
        } else {
            playerParams.width = w;
            playerParams.height = h;
        }
        player.setLayoutParams(playerParams);

        if (compWrapper != null) {
            ViewGroup.LayoutParams wrapperParams = compWrapper.getLayoutParams();
            if (wrapperParams == null) {
                wrapperParams = createLayoutParams(compWrapper, w, h);
            } else {
                wrapperParams.width = w;
                wrapperParams.height = h;
            }
            compWrapper.setLayoutParams(wrapperParams);
        }
    }

    /**
     * 更新播放器可见性（在屏幕内 + 播放位置为第一个 → 显示播放器）
     */
    public static void updatePlayerVisibility(NiceVideoPlayer player, boolean isInScreen,
                                               boolean shouldShowPlayer, int playPosition,
                                               boolean cpcType) {
        if (player == null) return;
        // The player shows only for play position 0, and only while on screen and allowed; every
        // other case hides it with GONE, which frees its layout space.
        if (isInScreen && shouldShowPlayer && playPosition == 0) {
            if (player.getVisibility() != View.VISIBLE) {
                player.setVisibility(View.VISIBLE);
            }
            // Only a cpcType ad is restarted from paused; other ads are made visible but stay
            // paused.
            if (player.isPaused() && cpcType) {
                player.start();
            }
        } else {
            player.setVisibility(View.GONE);
        }
    }

    /**
     * 更新封面可见性
     */
    public static void updateCoverVisibility(ImageView cover, boolean isInScreen,
                                              boolean showThisAd, NiceVideoPlayer player) {
        if (cover == null) return;
        // INVISIBLE rather than GONE keeps the cover measured, so later matchSizes calls still
        // read a non-zero size; the cover is hidden only when the player is visible or null.
        if (isInScreen && showThisAd && (player == null || player.getVisibility() == View.VISIBLE)) {
            cover.setVisibility(View.INVISIBLE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同步主流程：同步 → 可见性更新
     */
    public static void syncViews(NiceVideoPlayer player, ImageView cover,
                                 View compWrapper, boolean isInScreen,
                                 boolean showThisAd, int playPosition, boolean cpcType) {
        matchSizes(player, cover, compWrapper);
        // Must run before updateCoverVisibility, which reads the player visibility set here.
        updatePlayerVisibility(player, isInScreen, showThisAd, playPosition, cpcType);
        updateCoverVisibility(cover, isInScreen, showThisAd, player);
    }

    /**
     * 根据父容器创建对应 LayoutParams
     */
    public static ViewGroup.LayoutParams createLayoutParams(View view, int w, int h) {
        // Params match the parent's type so the parent accepts them: a player inside a
        // RelativeLayout gets RelativeLayout.LayoutParams, while an unlisted parent, or no parent,
        // gets plain ViewGroup.LayoutParams.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return new ViewGroup.LayoutParams(w, h);
        if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(w, h);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(w, h);
        } else if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(w, h);
        }
        return new ViewGroup.LayoutParams(w, h);
    }

    /**
     * 设置播放器封面
     */
    public static void setCover(NiceVideoPlayer player, ImageView cover) {
        if (player == null || cover == null) return;
        try {
            player.setCoverImage(cover);
        } catch (Exception e) {
            // If setting the cover throws, the cover view is made visible so the ad area is not
            // left blank.
            cover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取 NiceVideoPlayer 状态名
     */
    public static String getPlayerStateName(NiceVideoPlayer player) {
        // Checks run in a fixed order and the first true one names the state, so this order
        // decides the result if several report true.
        if (player == null) return "NULL";
        if (player.isIdle()) return "IDLE";
        if (player.isPreparing()) return "PREPARING";
        if (player.isPrepared()) return "PREPARED";
        if (player.isPlaying()) return "PLAYING";
        if (player.isPaused()) return "PAUSED";
        if (player.isBufferingPlaying()) return "BUFFERING_PLAYING";
        if (player.isBufferingPaused()) return "BUFFERING_PAUSED";
        if (player.isCompleted()) return "COMPLETED";
        if (player.isError()) return "ERROR";
        return "UNKNOWN";
    }

}
