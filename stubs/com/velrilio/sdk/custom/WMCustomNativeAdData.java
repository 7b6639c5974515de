package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.core.api.ad.feed.WMImage;

import java.util.List;

/**
 * Stand-in for the mediation ad SDK's base of one native ad that a custom adapter loaded: the
 * adapter fills in the material, the app binds its views through it, and the events go to the
 * adapter's report listener.
 */
public abstract class WMCustomNativeAdData {

    private View expressAdView;
    private boolean expressAd;
    private boolean nativeDrawAd;
    private int interactionType;
    private int adPatternType;
    private String ctaText;
    private String title;
    private String desc;
    private String iconUrl;
    private List<WMImage> imageList;
    private List<String> imageUrlList;
    private WMAdapterReportListener reportListener;

    public abstract Object getOriginNativeAdData();

    public abstract void render();

    public abstract void bindImageViews(Context context, List<ImageView> imageViews, int placeholderResId);

    public abstract void bindMediaView(Context context, ViewGroup mediaLayout);

    public abstract void bindViewForInteraction(Context context, View adView, List<View> clickViews, List<View> creativeViews, View dislikeView);

    public abstract void bindDislikeDialog(Activity activity);

    /** Drops the express view and the listener, so no report follows. */
    public void destroy() {
        expressAdView = null;
        reportListener = null;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public void setExpressAdView(View expressAdView) {
        this.expressAdView = expressAdView;
    }

    public void setIsExpressAd(boolean expressAd) {
        this.expressAd = expressAd;
    }

    public void setIsNativeDrawAd(boolean nativeDrawAd) {
        this.nativeDrawAd = nativeDrawAd;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setAdPatternType(int adPatternType) {
        this.adPatternType = adPatternType;
    }

    public void setCTAText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageList(List<WMImage> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void setReportListener(WMAdapterReportListener reportListener) {
        this.reportListener = reportListener;
    }

    private void report(String call, Object... args) {
        if (reportListener != null) {
            reportListener.onReport(call, args);
        }
    }

    public void callNativeAdShow() {
        report("callNativeAdShow");
    }

    public void callNativeAdClick() {
        report("callNativeAdClick");
    }

    public void callNativeAdRenderSuccess(View view, int width, int height) {
        report("callNativeAdRenderSuccess", view, width, height);
    }

    public void callNativeAdDislikeSelect(int position, String value, boolean enforce) {
        report("callNativeAdDislikeSelect", position, value, enforce);
    }
}
