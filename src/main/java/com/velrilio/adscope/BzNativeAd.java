/*
 * Base class for native ad loaders. A subclass's loadAd fills nativeAdDataList and reports through
 * AdListener, and isReady becomes true once the list holds any entry. destroyAd drops the adapter
 * and listener and empties the list, so isReady goes back to false. Pause, resume and bidding
 * notifications are left to subclasses.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BzNativeAd {

    protected List<WMCustomNativeAdData> nativeAdDataList = new ArrayList<>();
    protected WMCustomNativeAdapter nativeAdapter;
    protected AdListener listener;

    public BzNativeAd(WMCustomNativeAdapter nativeAdapter, AdListener listener) {
        this.nativeAdapter = nativeAdapter;
        this.listener = listener;
    }

    public void destroyAd() {
        // After this, subclass code must check listener and nativeAdapter for null before calling
        // back.
        if (listener != null) {
            listener = null;
        }
        if (nativeAdapter != null) {
            nativeAdapter = null;
        }
        nativeAdDataList.clear();
    }

    public Map<String, Object> getMediaExtraOption() {
        // By default no extra media options are reported; the returned map is immutable.
        return Collections.emptyMap();
    }

    /**
     * Returns the live list, so changes made by the caller show up in isReady.
     */
    public List<WMCustomNativeAdData> getNativeAdDataList() {
        return nativeAdDataList;
    }

    public abstract void loadAd(Context context, String placementId, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public boolean isReady() {
        return !nativeAdDataList.isEmpty();
    }

    public boolean isExpressRender() {
        return false;
    }

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void notifyBiddingResult(WMBidResult result, Map<String, Object> biddingInfo);

    public Object getChannelObject() {
        return null;
    }

    public interface AdListener {
        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> adDataList, Object ecpm);

        void onNativeAdFailToLoad(WMAdapterError error);
    }
}
