/*
 * Makes the platform views for banner and native ads. Each create call builds a new FrameLayout,
 * looks up the ad by uniqId through the handler, and has a banner or native instance draw into it.
 * dispose empties the container.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.evvirio.apex_adx_plugin.banner.BannerAdInstance;
import com.evvirio.apex_adx_plugin.feed.NativeAdInstance;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Creates the platform views of the banner and native ads: a container in which the ad that the
 * handler given at registration holds under the creation arguments' uniqId shows itself.
 */
public class ApexAdxNativeAdViewFactory extends PlatformViewFactory {
    private final String viewType;
    /**
     * Used only for getAdInstance, to find the ad instance a view should show.
     */
    private final ApexAdxBaseAd adHandler;
    private final Activity activity;

    public ApexAdxNativeAdViewFactory(String viewType, ApexAdxBaseAd adHandler, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.viewType = viewType;
        this.adHandler = adHandler;
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        FrameLayout container = new FrameLayout(context);
        // If the lookup returns anything other than a banner or native instance, null included,
        // the view is returned empty.
        ApexAdxBaseAd ad = adHandler.getAdInstance(ApexAdxBaseAd.getArgument(args, "uniqId"));
        if (ad instanceof BannerAdInstance) {
            ((BannerAdInstance) ad).showAd(container);
        } else if (ad instanceof NativeAdInstance) {
            ((NativeAdInstance) ad).showAd(container);
        }
        return new PlatformView() {
            @Override
            public View getView() {
                return container;
            }

            @Override
            public void dispose() {
                // Only the container is emptied; the ad instance itself is not destroyed here.
                container.removeAllViews();
            }
        };
    }
}
