/*
 * Wraps a ready-made channel view as an express native ad for the host. The constructor marks it
 * express and non-draw, with interaction and pattern types 0, and render reports that view as
 * rendered at its measured size. The video and binding hooks have empty bodies, so calling them
 * does nothing.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class BzNativeExpressAdData extends WMCustomNativeAdData {

    private View adView;

    public BzNativeExpressAdData(View adView) {
        // With a null view, none of the express flags are set and render does nothing.
        if (adView != null) {
            this.adView = adView;
            setExpressAdView(adView);
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            setInteractionType(0);
            setAdPatternType(0);
        }
    }

    public Object getOriginNativeAdData() {
        return adView;
    }

    public void render() {
        if (adView != null) {
            // The sizes are the last measured values, which are 0 if the view has not been
            // measured yet.
            callNativeAdRenderSuccess(adView, adView.getMeasuredWidth(), adView.getMeasuredHeight());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adView != null) {
            adView = null;
        }
    }

    public void pauseVideo() {

    }

    public void resumeVideo() {

    }

    public void startVideo() {

    }

    public void stopVideo() {

    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int logoResId) {

    }

    public void bindMediaView(Context context, ViewGroup mediaViewLayout) {

    }

    public void bindViewForInteraction(Context context, View clickView, List<View> clickViewList, List<View> creativeViewList, View logoView) {

    }


    public void bindDislikeDialog(Activity activity) {
    }

}
