/*
 * Drives one interstitial ad on the loader side. loadImg stores the listener, show checks the
 * activity, builds an InterstitialContainerHolder on first use and hands it the activity to open
 * the popup, and onAdvertClick records clicks. The holder and callback classes in this package
 * read the loader's inherited state (adConfig, callback, containerHolder, navigationCallback,
 * hadNotifyCallback) through the static accessors. Within this class, callback is assigned only in
 * loadImg, and onDestroy drops it and clears the holder.
 */
package com.zj.ads.core.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.zj.ads.common.lifecycle.AppLifecycleMonitor;
import com.zj.ads.common.utils.AdClickUtils;
import com.zj.ads.common.utils.AdStatusUtils;
import com.zj.ads.core.JuTuiAdSdk;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.interfaces.AdNavigationCallback;
import com.zj.ads.core.interfaces.ApiExpressAdLoadListener;
import com.zj.ads.core.interfaces.ApiExpressAdvertLoader;
import com.zj.ads.core.interfaces.ApiExpressContainerHolder;
import com.zj.ads.core.modle.AdConfig;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.modle.AdErrorCode;
import com.zj.ads.core.modle.ApiAdData;

/**
 * 插屏广告加载器
 */
public final class InterstitialAdLoader extends ApiExpressAdvertLoader {

    public InterstitialAdLoader(ApiAdData adData, int advertice, JuTuiAdSlot adSlot) {
        super(adData, advertice, adSlot);
    }

    /**
     * These static accessors let the holder and callback classes reach the loader's inherited
     * fields. The differently named variants return the same field, so every
     * adConfigOf/adConfigFor call yields the same AdConfig instance.
     */
    public static AdNavigationCallback navigationCallbackOf(InterstitialAdLoader loader) {
        return loader.navigationCallback;
    }

    public static AdNavigationCallback navigationCallbackFrom(InterstitialAdLoader loader) {
        return loader.navigationCallback;
    }

    public static boolean hadNotifyCallbackOf(InterstitialAdLoader loader) {
        return loader.hadNotifyCallback;
    }

    public static AdConfig adConfigOfDisplay(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigOfTracking(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigOfLayout(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigOfCommon(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigOfRegion(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigOfShake(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    /**
     * Sets the flag that InterstitialDismissCallback reads through hadNotifyCallbackOf; once it is
     * set, a dismissal just closes the popup.
     */
    public static void markNotifyCallback(InterstitialAdLoader loader) {
        loader.hadNotifyCallback = true;
    }

    public static ApiExpressContainerHolder containerHolderOf(InterstitialAdLoader loader) {
        return loader.containerHolder;
    }

    public static ApiExpressAdLoadListener callbackOf(InterstitialAdLoader loader) {
        return loader.callback;
    }

    public static ApiExpressContainerHolder containerHolderFrom(InterstitialAdLoader loader) {
        return loader.containerHolder;
    }

    public static ApiExpressContainerHolder containerHolderFor(InterstitialAdLoader loader) {
        return loader.containerHolder;
    }

    public static ApiExpressAdLoadListener callbackFrom(InterstitialAdLoader loader) {
        return loader.callback;
    }

    public static AdConfig adConfigForPopup(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    public static AdConfig adConfigForRegion(InterstitialAdLoader loader) {
        return loader.adConfig;
    }

    @Override
    public final void onAdvertClick() {
        // The CCB flag is computed once and drives the tracking field, the click handler and
        // whether onAdClicked fires.
        boolean isDownloadCCB = isEnableCCB();
        if (containerHolder != null && containerHolder.trackingEvent() != null) {
            // This is written before handleClick, so the tracking event it receives already holds
            // 1 when CCB is enabled and 0 otherwise.
            containerHolder.trackingEvent().enableCCB = isDownloadCCB ? 1 : 0;
        }
        
        if (containerHolder != null && adData != null) {
            // handleClick runs on every click and uses the application context, not an activity.
            AdClickUtils.handleClick(JuTuiAdSdk.getAppContext(), adData, containerHolder.trackingEvent(),
                    new InterstitialClickCallback(this, isDownloadCCB));
        }
        
        // 防止重复回调和上报
        if (callback != null && !hadClicked) {
            // Without CCB the listener hears nothing from this method, although the click is still
            // tracked below.
            if (isDownloadCCB) {
                callback.onAdClicked();
            }
            // hadClicked is set on the first click, so later clicks skip the callback, the shake
            // flag and the click-URL report.
            hadClicked = true;
            if (shakeUtil != null) {
                // Tells the shake helper that a click has already happened.
                shakeUtil.clicked = true;
            }
            if (adData != null && containerHolder != null) {
                // Click URLs are reported at most once per loader; adData.trackInfo is assumed
                // non-null here.
                com.zj.ads.common.track.TrackReporter.report(adData.trackInfo.clickUrls, containerHolder.trackingEvent());
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The base cleanup runs first. Then the listener is dropped so no later callback reaches
        // it, and clear detaches the layout root and dismisses the popup.
        super.onDestroy();
        if (callback != null) {
            callback = null;
        }
        if (containerHolder != null) {
            containerHolder.clear();
        }
    }

    @Override
    public final void loadImg(Context context, ApiExpressAdLoadListener adLoadListener) {
        // The listener is assigned before checkMaterial, so it is already in place while that
        // check runs.
        this.callback = adLoadListener;
        checkMaterial();
    }

    @Override
    public final void show(Activity activity) {
        // A null or finishing activity reports RENDER_INVALID_CONTAINER before any holder is
        // created.
        if (activity == null || activity.isFinishing()) {
            com.zj.ads.common.log.AdLog.error("Activity is invalid when showing interstitial ad");
            if (callback != null) {
                callback.onShowError(new AdError.Builder().fromAdErrorCode(
                        AdErrorCode.RENDER_INVALID_CONTAINER).build());
            }
            return;
        }

        // A destroyed activity is rejected the same way, with the same error code.
        if (activity.isDestroyed()) {
            com.zj.ads.common.log.AdLog.error("Activity is destroyed when showing interstitial ad");
            if (callback != null) {
                callback.onShowError(new AdError.Builder().fromAdErrorCode(
                        AdErrorCode.RENDER_INVALID_CONTAINER).build());
            }
            return;
        }

        // The holder is created lazily on the first show and reused on later calls.
        ApiExpressContainerHolder holder = containerHolder;
        if (holder == null) {
            holder = new InterstitialContainerHolder(this, adData, callback, adSlot);
            containerHolder = holder;
        }

        // Without an ad view there is nothing to place in a popup, so TEMPLATE_UNKNOWN is reported
        // instead.
        if (holder.getAdView() == null) {
            if (callback != null) {
                callback.onShowError(new AdError.Builder().fromAdErrorCode(
                        AdErrorCode.TEMPLATE_UNKNOWN).build());
            }
            return;
        }

        ((InterstitialContainerHolder) containerHolder).showInActivity(activity);
        
        // The status for this adId is updated only after showInActivity has been called.
        AdStatusUtils.updateStatus(adData.adId, 3);

        // The shake flow starts only when the shake helper and a shake view both exist.
        if (shakeUtil != null && containerHolder != null &&
                containerHolder.getShakeView() != null) {
            AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance();
            // The contains check keeps the app-state listener registered once, even across
            // repeated show calls.
            if (appStateListener != null && !monitor.listeners.contains(appStateListener)) {
                monitor.listeners.add(appStateListener);
            }
            shakeUtil.start(adData, shakeCallback);
            containerHolder.getShakeView().show();
        }
    }
}
