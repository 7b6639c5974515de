/*
 * Loads a native ad by reading placementId from the server extras and handing the work to one of
 * two BzNativeAd implementations, picked by getNativeAdType(): 0 builds BzNativeExpressAd, 1
 * builds BzNativeUnifiedAd, and any other value fails the load. The adapter passes itself as both
 * owner and AdListener, so the delegate reports back through onNativeAdLoadSuccess and
 * onNativeAdFailToLoad, which forward to callLoadSuccess or callLoadFail. The nativeAd field is
 * the shared state: lifecycle, readiness, channel-object and bidding calls reach it only while it
 * is non-null, and destroyAd clears it.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements BzNativeAd.AdListener {

    private static final String TAG = "adscope." + NativeAdAdapter.class.getSimpleName();
    /**
     * Set again on each loadAd call; here it is only logged and passed on to the delegate.
     */
    private String placementId;
    /**
     * Null until loadAd picks a render type, and null again after destroyAd, so every forwarding
     * method checks it first.
     */
    private BzNativeAd nativeAd;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {

        try {
            // A non-String value throws ClassCastException, and a null serverExtra throws
            // NullPointerException; the catch below turns both into a load failure with internal
            // code 142.
            placementId = (String) serverExtra.get("placementId");

            final int subType = getNativeSubType();
            final int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId + "; " + subType + "; " + nativeAdType);

            // A null or empty id fails with internal code 141 before any delegate is built, so
            // nativeAd keeps whatever value it held before.
            if (TextUtils.isEmpty(placementId)) {

                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));

                return;
            }

            // 0: express (template) rendering, 1: unified (self) rendering
            if (nativeAdType == 0) {
                nativeAd = new BzNativeExpressAd(this, this);
                nativeAd.loadAd(context, placementId, localExtra, serverExtra);

            } else if (nativeAdType == 1) {
                nativeAd = new BzNativeUnifiedAd(this, this);
                nativeAd.loadAd(context, placementId, localExtra, serverExtra);
            } else {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(144);
                tbError.setMessage(tbError.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }


        } catch (Throwable throwable) {

            // Any Throwable, including one thrown inside the delegate's loadAd, becomes a single
            // load failure with code 142 and the throwable's message appended, so loadAd never
            // throws to the host.
            throwable.printStackTrace();

            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Before loadAd or after destroyAd only the superclass is notified.
        if (nativeAd != null) {
            nativeAd.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (nativeAd != null) {
            nativeAd.onPause(activity);
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (nativeAd != null) {
            nativeAd.destroyAd();
            // Clearing the field makes isReady and isExpressRender return false and makes
            // getChannelObject and getMediaExtraOption fall back to the superclass.
            nativeAd = null;
        }
    }

    @Override
    public Object getChannelObject() {
        if (nativeAd != null) {
            return nativeAd.getChannelObject();
        }
        return super.getChannelObject();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (nativeAd != null) {
            return nativeAd.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        // False before a delegate exists or after destroyAd, whatever the delegate last reported.
        return nativeAd != null && nativeAd.isReady();
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        // Token building is shared with the other ad formats through AdapterProxy.
        return AdapterProxy.getBiddingToken(context, localExtras, serverExtras);
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> adDataList, Object ecpm) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdLoadSuccess:" + ecpm);
        // With bidding type 1, the price is reported before load success. A null ecpm is sent as
        // "0", and ecpm 12.5 is sent as "12.5".
        if (getBiddingType() == 1) {
            BidPrice price = new BidPrice(String.valueOf(ecpm != null ? ecpm : 0));
            callLoadBiddingSuccess(price);
        }
        // When a bid price is reported, it always goes out before the load success.
        callLoadSuccess(adDataList);
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        LogFactory.getLogger().i(TAG, () -> "onNativeAdFailToLoad:" + error.toString());
        callLoadFail(error);
    }

    public boolean isExpressRender() {
        // Callers get false when there is no delegate yet, the same as for unified rendering.
        return nativeAd != null && nativeAd.isExpressRender();
    }

    /**
     * Results that arrive before loadAd or after destroyAd are dropped, and any Throwable from
     * building the info map or from the delegate is caught and only printed.
     */
    public void notifyBiddingResult(WMBidResult biddingResult) {
        try {

            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + biddingResult.isWin + ":" + biddingResult.winEcpm);

            if (null != nativeAd) {
                Map<String, Object> biddingInfo = AdapterProxy.buildBiddingInfo(biddingResult);

                LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + biddingInfo);

                nativeAd.notifyBiddingResult(biddingResult, biddingInfo);
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
