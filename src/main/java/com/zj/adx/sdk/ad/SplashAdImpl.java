/*
 * Holds the SplashView for one splash ad together with the AdInfo2 and first AdData it displays.
 * The constructor builds the view and sets up OrientationSensor before any ad data exists, so
 * bindAdSlot and bindAdData must follow to pass the slot and the ad into the view. Getters that
 * read adItem need bindAdData to have found at least one ad first. Preload and destroy hand adInfo
 * to ResourceDownloadManager to download or cancel its resources.
 */
package com.zj.adx.sdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickNative;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.feature.OrientationSensor;
import com.zj.adx.sdk.filter.AdRequest;
import com.zj.adx.sdk.image.ResourceDownloadManager;
import com.zj.adx.sdk.interf.QlickAd;
import com.zj.adx.sdk.interf.QlickAppDownloadListener;
import com.zj.adx.sdk.interf.QlickSplashAd;
import com.zj.adx.sdk.lz.component.SplashGalleryView;
import com.zj.adx.sdk.lz.component.SplashView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashAdImpl implements QlickSplashAd {


    public Context context;
    public SplashView splashView;
    public SplashGalleryView galleryView;

    public QlickAdSlot adSlot;
    public AdInfo2 adInfo;
    public AdData adItem;


    public List<AdData> adItems = new ArrayList<>();


    /**
     * Still 0 when the constructor passes it to initSplashView, since nothing can set it earlier.
     */
    public int adIndex;


    public SplashAdImpl(Context context, QlickNative.SplashAdListener adListener) {
        this.context = context;

        initSplashView(adIndex, adListener);
    }


    /**
     * With a null adInfo nothing changes. With an empty ad list adInfo is still stored, but
     * adItems, adItem and the view keep their earlier values. Otherwise all three are replaced and
     * the view is rebound to the first ad.
     */
    public void bindAdData(AdInfo2 adInfo) {
        if (adInfo != null) {
            this.adInfo = adInfo;
            List<AdData> items = adInfo.getAds();
            if (items == null || items.size() == 0) {
                return;
            }
            this.adItems = items;
            this.adItem = adItems.get(0);
            splashView.bindAd(adInfo, adItem);
        }
    }


    @Override
    public void preload() {

    }

    @Override
    public String getAdId() {
        return null;
    }

    /**
     * Reports success only when outList is null or empty. Unlike the reward ad's preload, it sets
     * no state that affects showing.
     */
    @Override
    public void preload(final QlickAd.PreloadListener listener) {
        ResourceDownloadManager.getInstance(SdkContext.getContext()).preloadAd(adInfo, new ResourceDownloadManager.BatchListener() {
            @Override
            public void onBatchProgress(int completed, int total) {
            }

            private String errorMessage;

            @Override
            public void onError(String errorMsg) {
                this.errorMessage = errorMsg;
            }

            @Override
            public void onComplete(List<String> successSet, List<String> outList) {
                if (outList == null || outList.isEmpty()) {
                    if (listener != null) {
                        listener.onPreloadSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onPreloadFailed(errorMessage);
                    }
                }
            }
        });
    }


    /**
     * Needs bindAdData to have found an ad first, since adItem is null until then; the same holds
     * for the two getters below.
     */
    @Override
    public int getInteractionType() {
        return adItem.getInteractionType();
    }

    @Override
    public String getCreative_id() {
        return adItem.getCreativeId();
    }

    @Override
    public String getPrice() {
        return adItem.getPrice();
    }


    @Override
    public AdRequest getAdFilterAdapter() {
        return null;
    }


    @Override
    public void show() {

    }

    @Override
    public void show(ViewGroup container) {


    }

    public void bindAdSlot(QlickAdSlot adSlot) {
        this.adSlot = adSlot;
        if (splashView != null) {
            splashView.setAdSlot(adSlot);
        }
    }

    public final void initSplashView(int index, QlickNative.SplashAdListener listener) {
        //初始化sensor
        OrientationSensor.INSTANCE.init(context, index);
        splashView = new SplashView(context);
        splashView.setAdListener(listener);
    }


    public View getView() {
        return splashView;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        if (splashView != null) {
            splashView.setAdInteractionListener(listener);
        }
    }

    @Override
    public void setDownloadListener(QlickAppDownloadListener listener) {
        if (splashView != null) {
            splashView.setDownloadListener(listener);
        }
    }

    /**
     * Cancels downloads for the bound adInfo only; the view stays where it is.
     */
    @Override
    public void destroy() {
        ResourceDownloadManager.getInstance(SdkContext.getContext()).cancelAd(adInfo);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }
}
