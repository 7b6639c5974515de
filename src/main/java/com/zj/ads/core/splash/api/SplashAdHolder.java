/*
 * Builds and owns the splash view tree for one SplashAdLoader. When data is present, the
 * constructor calls createAdLayout, which installs touch, data and layout handlers in the loader's
 * AdConfig and builds the layout. It then takes the ad view, image view and a touch handler from
 * that layout. addViewToContainer attaches the layout's root to the caller's container, wires
 * touch and click, then loads the configured image through ImageLoadCallback. clear clears a GIF
 * and detaches the root. The static accessors hand the protected adLayout and callback to
 * same-package callbacks.
 */
package com.zj.ads.core.splash.api;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zj.ads.common.utils.ImageLoader;
import com.zj.ads.core.JuTuiAdSdk;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.controller.AdTouchHandler;
import com.zj.ads.core.interfaces.ApiExpressAdLoadListener;
import com.zj.ads.core.interfaces.ApiExpressContainerHolder;
import com.zj.ads.core.modle.ApiAdData;
import com.zj.ads.core.splash.CustomSplashLayoutFactory;
import com.zj.ads.core.splash.DefaultSplashLayoutFactory;
import com.zj.ads.core.ui.gif.GifImageView;
import com.zj.ads.core.ui.widget.AbsExpressContainer;
import com.zj.ads.core.ui.widget.BaseSplashLayout;

/**
 * 开屏广告容器类，负责管理开屏广告的视图层次结构和交互
 *
 * @file SplashAdHolder.java
 */
public final class SplashAdHolder extends ApiExpressContainerHolder {

    /**
     * Supplies the AdConfig used for layout and image, and receives show errors from
     * ImageLoadCallback.
     */
    public final SplashAdLoader loader;
    /**
     * Null when there is no data or no layout, in which case no image is loaded.
     */
    public ImageView splashImage;

    public SplashAdHolder(SplashAdLoader loader, ApiAdData data, ApiExpressAdLoadListener callback, JuTuiAdSlot adSlot) {
        super(data, callback, adSlot);
        this.loader = loader;

        // With null data, adLayout and adView stay as the superclass left them.
        if (data != null) {
            this.adLayout = createAdLayout(data);
            if (adLayout != null) {
                this.adView = this.adLayout.getAdView();
                // The cast requires both factories to return a BaseSplashLayout.
                this.splashImage = ((BaseSplashLayout) this.adLayout).getImageView();
                // Built from the layout's root, so it can only be made once the layout exists.
                this.touchEventHandler = new AdTouchHandler(adLayout.getRoot(), clickTrackingEvent);
            }
        }
    }

    // 供同包回调类访问受保护字段的静态访问器
    public static AbsExpressContainer getAdLayout(SplashAdHolder holder) {
        // Every numbered adLayout accessor returns the same field and can be used interchangeably.
        return holder.adLayout;
    }

    public static AbsExpressContainer getAdLayoutSecond(SplashAdHolder holder) {
        return holder.adLayout;
    }

    public static AbsExpressContainer getAdLayoutThird(SplashAdHolder holder) {
        return holder.adLayout;
    }

    /**
     * Every numbered callback accessor returns the same field.
     */
    public static ApiExpressAdLoadListener getCallback(SplashAdHolder holder) {
        return holder.callback;
    }

    public static ApiExpressAdLoadListener getCallbackSecond(SplashAdHolder holder) {
        return holder.callback;
    }

    public static ApiExpressAdLoadListener getCallbackThird(SplashAdHolder holder) {
        return holder.callback;
    }

    public static ApiExpressAdLoadListener getCallbackFourth(SplashAdHolder holder) {
        return holder.callback;
    }

    public static AbsExpressContainer getAdLayoutFourth(SplashAdHolder holder) {
        return holder.adLayout;
    }

    public static ApiExpressAdLoadListener getCallbackFifth(SplashAdHolder holder) {
        return holder.callback;
    }

    public static ApiExpressAdLoadListener getCallbackSixth(SplashAdHolder holder) {
        return holder.callback;
    }

    public static AbsExpressContainer getAdLayoutFifth(SplashAdHolder holder) {
        return holder.adLayout;
    }

    public final AbsExpressContainer createAdLayout(ApiAdData data) {
        // All the numbered config accessors return the same loader.adConfig, so these writes land
        // on one object that the factory reads below. Called from the constructor, this runs
        // before the constructor assigns touchEventHandler.
        SplashAdLoader.getAdConfigSixth(loader).touchHandler = touchEventHandler;
        SplashAdLoader.getAdConfig(loader).dataHandler = new SplashAdDataHandler(this, data);
        SplashAdLoader.getAdConfigSecond(loader).layoutHandler = new SplashLayoutHandler(this);
        // customLayout true selects CustomSplashLayoutFactory, otherwise the default; the
        // application context is used, not an activity.
        return (SplashAdLoader.getAdConfigFourth(loader).customLayout
                ? new CustomSplashLayoutFactory() : new DefaultSplashLayoutFactory())
                .create(JuTuiAdSdk.getAppContext(), data, SplashAdLoader.getAdConfigThird(loader));
    }

    @Override
    public final void addViewToContainer(ViewGroup adContainer) {
        // Touch and click listeners go on the caller's container, not on the layout root.
        adContainer.setOnTouchListener(touchEventHandler);
        adContainer.setOnClickListener(new SplashClickListener(this));
        try {
            // A root still inside an earlier parent, as on a repeated show, is detached by
            // clearing that parent so addView does not fail; any exception is printed and image
            // loading still goes ahead.
            if (adLayout.getRoot().getParent() != null) {
                ((ViewGroup) adLayout.getRoot().getParent()).removeAllViews();
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            adContainer.addView(adLayout.getRoot(), layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image is loaded only after the root is attached, and its result is routed through
        // ImageLoadCallback.
        if (splashImage != null) {
            ImageLoader.getInstance().load(SplashAdLoader.getAdConfigFifth(loader).imageUrl, splashImage,
                    new ImageLoadCallback(this));
        }
    }

    @Override
    public final void clear() {
        // GIF resources are cleared before the root is detached.
        if (splashImage != null && splashImage instanceof GifImageView) {
            ((GifImageView) splashImage).clear();
        }
        // Only the root is removed here, unlike the removeAllViews used when attaching.
        if (adLayout != null && adLayout.getRoot() != null) {
            ViewParent parent = adLayout.getRoot().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adLayout.getRoot());
            }
        }
    }
}
