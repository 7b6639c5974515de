/*
 * Wraps one WMBannerView created for an activity and translates its callbacks to an
 * ApexAdxBannerListener. Loading converts an ApexAdxBannerRequest into the SDK request. Showing
 * attaches the view to a caller's container on the UI thread. destroyAd destroys the view and
 * detaches it from its parent. Load and auto-refresh failures both reach the listener as
 * ApexAdxError objects with code "9902".
 */
package com.evvirio.adx;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvirio.adx.domain.ApexAdxError;
import com.evvirio.adx.listener.ApexAdxBannerListener;
import com.evvirio.adx.req.ApexAdxBannerRequest;
import com.evvirio.adx.utils.ApexAdxLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.banner.WMBannerAdListener;
import com.velrilio.sdk.banner.WMBannerAdRequest;
import com.velrilio.sdk.banner.WMBannerView;
import com.velrilio.sdk.models.AdInfo;
import com.zj.adlib.Logger2;

public class ApexAdxBanner {
    private final Activity activity;
    private final WMBannerView bannerView;
    private final ApexAdxBannerListener eventListener;
    private static final String TAG = "ApexAdxBanner";

    public ApexAdxBanner(Activity activity, ApexAdxBannerListener listener) {
        // 参数校验
        if (activity == null || listener == null) {
            Logger2.error("Activity and listener cannot be null");
            // Throwing null raises a NullPointerException, so construction fails after logging if
            // either the activity or the listener is missing.
            throw null;
        }
        this.activity = activity;
        this.eventListener = listener;

        // 初始化广告视图
        bannerView = new WMBannerView(activity);
        bannerView.setAutoAnimation(true);
        // The listener is attached only once, here, and the final eventListener receives every
        // event for the life of this object.
        setAdListener();
    }

    /**
     * 设置广告事件监听
     */
    private void setAdListener() {
        bannerView.setAdListener(new WMBannerAdListener() {
            @Override
            public void onAdLoadSuccess(String placementId) {
                eventListener.onAdLoadSuccess(placementId);
            }

            @Override
            public void onAdLoadError(WindMillError error, String placementId) {
                // Load failures and refresh failures share code "9902". Only the fallback message
                // used when error is null differs: "Unknown error" here and "Refresh failed" on
                // refresh.
                String errorCode = "9902";
                String errorMessage = error != null ? error.getMessage() : "Unknown error";
                ApexAdxError errorObj = ApexAdxError.parseErr(errorCode, errorMessage);
                eventListener.onAdLoadError(errorObj, placementId);
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                eventListener.onAdShown();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                eventListener.onAdClicked();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                eventListener.onAdClosed();
            }

            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {
                eventListener.onAdAutoRefreshed();
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                String errorCode = "9902";
                String errorMessage = error != null ? error.getMessage() : "Refresh failed";
                ApexAdxError errorObj = ApexAdxError.parseErr(errorCode, errorMessage);
                eventListener.onAdAutoRefreshFail(errorObj, placementId);
            }
        });
    }

    /**
     * 验证广告视图是否初始化
     */
    private boolean validateAdInitialization() {
        // This guard is shared by the size getters, isReady, loadBannerAd and showBannerAd; when
        // it fails they fall back to 0, false or no action.
        if (bannerView == null) {
            ApexAdxLog.e("Banner ad not initialized");
            return false;
        }
        return true;
    }

    /**
     * 销毁广告资源
     */
    public void destroyAd() {
        if (bannerView != null) {
            // The SDK view is destroyed first and then removed from whatever ViewGroup holds it,
            // so the banner leaves the screen layout as well.
            bannerView.destroy();
            ViewGroup parentView = (ViewGroup) bannerView.getParent();
            if (parentView != null) {
                parentView.removeView(bannerView);
            }
        }
    }

    /**
     * 获取广告视图高度
     */
    public int getHeight() {
        if (validateAdInitialization()) {
            // Like any View, this returns 0 until the banner has been laid out, so read the size
            // after it is shown.
            return bannerView.getHeight();
        }
        return 0;
    }

    /**
     * 获取广告视图宽度
     */
    public int getWidth() {
        if (validateAdInitialization()) {
            return bannerView.getWidth();
        }
        return 0;
    }

    /**
     * 检查广告是否就绪
     */
    public boolean isReady() {
        if (validateAdInitialization()) {
            return bannerView.isReady();
        }
        return false;
    }

    /**
     * 加载横幅广告
     */
    public void loadBannerAd(ApexAdxBannerRequest request) {
        if (!validateAdInitialization()) return;

        // A null request is logged and ignored. Otherwise the placement id, user id and options
        // are copied into a fresh WMBannerAdRequest on each call.
        if (request == null) {
            ApexAdxLog.e("Invalid null request");
            return;
        }

        WMBannerAdRequest wmBannerAdRequest = new WMBannerAdRequest(
                request.getPlacementId(),
                request.getUserId(),
                request.getOptions()
        );
        bannerView.loadAd(wmBannerAdRequest);
    }

    /**
     * 显示广告到指定容器
     * @param container 必须已存在的父布局
     */
    public void showBannerAd(final ViewGroup container) {
        // A null layoutParams makes addView use the container's default parameters.
        showBannerAd(container, null);
    }

    /**
     * 显示广告到指定容器（自定义参数）
     * @param container 必须已存在的父布局
     * @param layoutParams 自定义布局参数（可为null）
     */
    public void showBannerAd(final ViewGroup container, final ViewGroup.LayoutParams layoutParams) {
        // 验证参数有效性
        if (!validateAdInitialization() || container == null) {
            ApexAdxLog.e("Invalid container or uninitialized ad");
            return;
        }

        // The view changes are posted to the stored activity's UI thread, so this method can be
        // called from any thread. removeAllViews clears every child of the container, not only a
        // previous banner.
        activity.runOnUiThread(() -> {
            // 先移除可能的旧广告视图
            container.removeAllViews();
            // A view can have only one parent, so a banner still shown in another container
            // leaves it first.
            ViewGroup oldParent = (ViewGroup) bannerView.getParent();
            if (oldParent != null) {
                oldParent.removeView(bannerView);
            }

            // 添加新广告视图
            if (layoutParams != null) {
                container.addView(bannerView, layoutParams);
            } else {
                container.addView(bannerView);
            }
        });
    }
}
