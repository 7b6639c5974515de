/*
 * Adapts a third-party interstitial ad to the WMCustomInterstitialAdapter contract, acting as the
 * SDK's own InterstitialAdListener so its callbacks map straight onto the base class's report
 * methods. loadAd checks the placement id and ad subtype, works out a timeout and template version
 * from server extras, creates the SDK object and starts the load. showAd, isReady,
 * notifyBiddingResult and destroyAd all work on that one object. Load failures carry internal code
 * 141 for a missing placement, 144 for an unsupported subtype or 142 for a thrown exception, and
 * with bidding type 1 a successful load first reports the eCPM as a bid price.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏广告
 */
public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements InterstitialAdListener {

    private static final String TAG = "adscope.InterstitialAdAdapter";
    private String placementId;
    /**
     * Created only after both checks in loadAd pass; null before that and after destroyAd, which
     * isReady treats as not ready.
     */
    private InterstitialAd bzExpressInterstitialAd;

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        // Token building is handed unchanged to AdapterProxy.
        return AdapterProxy.getBiddingToken(context, localExtras, serverExtras);
    }

    @Override
    public void loadAd(final Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // A non-string value makes this cast throw, and that ends in the code-142 failure
            // below.
            placementId = (String) serverExtras.get("placementId");
            final int type = getInterstitialAdType();
            LogFactory.getLogger().i(TAG, () -> loadAdMessage(type));

            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }


            // Only subtypes 0 and 2 are loaded; e.g. type 1 fails with code 144 before any SDK
            // object is created.
            if (!(type == 0 || type == 2)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(144);
                tbError.setMessage(tbError.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            int timeout;
            // Same rule as the native ad: any bidding type other than -1 uses the bid timeout,
            // otherwise load_timeout seconds default to 5, e.g. "8" gives 8000 ms.
            if (getBiddingType() != -1) {
                timeout = getBidTimeout();
            } else {
                timeout = 5;
                try {
                    Object value = serverExtras.get("load_timeout");
                    if (value != null) {
                        timeout  = NumberUtils.parseInt(String.valueOf(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Zero or negative values, from either branch, fall back to 5 seconds.
            if (timeout <= 0) {
                timeout = 5;
            }

            bzExpressInterstitialAd = new InterstitialAd(context, placementId, this, timeout * 1000L);

            // The template version defaults to 1 and stays 1 when adTemplateType is missing or
            // fails to parse.
            int version = 1;
            try {
                Object value = serverExtras.get("adTemplateType");
                if (value != null) {
                    version = NumberUtils.parseInt(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bid response and version must be set on the SDK object before loadAd starts the
            // request.
            if (getBiddingType() == 0) {
                bzExpressInterstitialAd.setBidResponse(getHbResponseStr());
            }
            bzExpressInterstitialAd.setAdVersion(version);
            bzExpressInterstitialAd.loadAd();
        } catch (Throwable e) {
            // Any Throwable while loading is reported as a load failure with internal code 142 and
            // the exception message.
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    private String loadAdMessage(int type) {
        return "loadAd: " + placementId + ":" + type;
    }

    @Override
    public Object getChannelObject() {
        return bzExpressInterstitialAd;
    }

    @Override
    public void destroyAd() {
        // The base class is cleaned up first, then the SDK object is destroyed and dropped.
        super.destroyAd();
        if (bzExpressInterstitialAd != null) {
            bzExpressInterstitialAd.destroy();
            bzExpressInterstitialAd = null;
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> formatExtras, Map<String, Object> localExtras) {
        try {
            LogFactory.getLogger().i(TAG, () -> showAdMessage());
            // When the ad is not ready, a not-ready play error is reported and the SDK is never
            // asked to show.
            if (isReady()) {
                bzExpressInterstitialAd.showAd(activity);
            } else {
                TBError tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            // Internal code 163 is sent as a string in the second argument, while the exception
            // message is kept only as the internal message.
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    private String showAdMessage() {
        return "showAd: " + placementId;
    }

    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> notifyBiddingResultMessage(bidResult));
            // Before a load or after destroyAd there is nothing to notify, so the call ends here.
            if (bzExpressInterstitialAd == null) {
                return;
            }
            // AdapterProxy turns the bid result into the map that goes with the win or loss
            // notice.
            final Map<String, Object> biddingInfo = AdapterProxy.buildBiddingInfo(bidResult);
            LogFactory.getLogger().d(TAG, () -> notifyBiddingMapMessage(biddingInfo));
            if (bidResult.isWin) {
                bzExpressInterstitialAd.sendWinNotificationWithInfo(biddingInfo);
            } else {
                bzExpressInterstitialAd.sendLossNotificationWithInfo(biddingInfo);
            }
        } catch (Throwable e) {
            // Failures here are only printed, so a bidding notice can never break the caller.
            e.printStackTrace();
        }
    }

    private static String notifyBiddingMapMessage(Map map) {
        return "notifyBiddingResult map: " + map;
    }

    private static String notifyBiddingResultMessage(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }

    @Override
    public boolean isReady() {
        // Ready means the SDK object exists and the SDK itself reports it as loaded.
        return bzExpressInterstitialAd != null && bzExpressInterstitialAd.isLoaded();
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> onAdLoadedMessage());
        int ecpm = 0;
        if (bzExpressInterstitialAd != null) {
            ecpm = bzExpressInterstitialAd.getECPM();
        }
        // With bidding type 1 the eCPM goes out as a bid price string before load success, e.g.
        // 120 becomes BidPrice("120"); callLoadSuccess follows for every bidding type.
        if (getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    private static String onAdLoadedMessage() {
        return "onAdLoaded";
    }

    /**
     * Show, click and close callbacks from the SDK are forwarded one-to-one to the base class's
     * report methods.
     */
    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> onAdShownMessage());
        callVideoAdShow();
    }

    private static String onAdShownMessage() {
        return "onAdShown";
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i(TAG, () -> onAdClickMessage());
        callVideoAdClick();
    }

    private static String onAdClickMessage() {
        return "onAdClick";
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> onAdClosedMessage());
        callVideoAdClosed();
    }

    private static String onAdClosedMessage() {
        return "onAdClosed";
    }

    @Override
    public void onAdFailed(int errorCode) {
        LogFactory.getLogger().i(TAG, () -> onAdFailedMessage(errorCode));
        // The SDK's code is passed with the generic load message through the same callLoadFail
        // used by the checks in loadAd.
        callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
    }

    private static String onAdFailedMessage(int errorCode) {
        return "onAdFailed: " + errorCode;
    }


    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }
}
