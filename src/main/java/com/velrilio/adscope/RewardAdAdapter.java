/*
 * Loads and shows a rewarded video through the third-party RewardedVideoAd and turns its listener
 * callbacks into the SDK's call* events. loadAd checks placementId, works out a load timeout in
 * seconds and a template type from the server extras, builds the ad with an anonymous listener,
 * applies the user id, the header-bidding response and the local extras, then starts loading. The
 * bzRewardedVideoAd field is shared by every later call: isReady, showAd, notifyBiddingResult and
 * getChannelObject read it, and destroyAd destroys and clears it. Bidding type 1 reports the ad's
 * eCPM before load success, and type 0 passes a server bid response in before loading.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.JsonUtil;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter {

    private static final String TAG = "adscope." + RewardAdAdapter.class.getSimpleName();
    /**
     * Set on each loadAd call and used afterwards only for logging in showAd.
     */
    private String placementId;
    /**
     * Null before loadAd, after destroyAd, or when loadAd returned early; every reader checks for
     * null.
     */
    private RewardedVideoAd bzRewardedVideoAd;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        try {

            placementId = (String) serverExtras.get("placementId");

            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);

            // A null or empty id fails with internal code 141 before any ad object is created.
            if (TextUtils.isEmpty(placementId)) {

                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));

                return;
            }

            // Defaults: a 5 second timeout and template type 1, kept when the matching extra is
            // absent or fails to parse.
            int timeout = 5;
            int adTemplateType = 1;

            final int biddingType = getBiddingType();

            // Any bidding type other than -1 takes the SDK's bid timeout; otherwise "load_timeout"
            // from the server extras is used, so "8" gives 8, and a parse exception leaves 5.
            if(biddingType != -1) {
                timeout = getBidTimeout();
            } else {

                try {
                    Object value = serverExtras.get("load_timeout");
                    if (value != null) {
                        timeout = NumberUtils.parseInt(String.valueOf(value));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Zero or negative values fall back to 5, for example a bid timeout of 0 or a
            // load_timeout of "-3", so the ad never receives a non-positive timeout.
            timeout = timeout <= 0 ? 5 : timeout;

            try {
                // Parsed straight from the extra's object; an exception keeps template type 1.
                Object value = serverExtras.get("adTemplateType");
                if (value != null) {
                    adTemplateType = NumberUtils.parseInt(value);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Final copies are needed because the logging lambda cannot capture timeout or
            // adTemplateType, which are reassigned above.
            final int adVersion = adTemplateType;
            final int loadTimeout = timeout;
            LogFactory.getLogger().i(TAG, () -> "adVersion: " + adVersion + " loadTimeout: " + loadTimeout);
            // The timeout goes to the constructor in milliseconds, so 5 seconds becomes 5000L, and
            // the listener below maps each ad event onto the matching SDK callback.
            bzRewardedVideoAd = new RewardedVideoAd(context, placementId, new RewardedVideoAdListener() {
                @Override
                public void onRewarded() {
                    LogFactory.getLogger().i(TAG, () -> "onRewarded");
                    // Every reward callback is reported as a granted reward.
                    callVideoAdReward(true);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdClosed");
                    callVideoAdClosed();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdFailedToLoad: " + errorCode);
                    // Passes the network's raw error code with the generic load message, unlike
                    // the TBError-based failures inside loadAd.
                    callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
                }

                @Override
                public void onRewardedVideoAdLoaded() {

                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdLoaded");

                    // For bidding type 1 the eCPM is read at load time, so 350 is reported as
                    // "350"; if the field is still unassigned or already destroyed, "0" is
                    // reported.
                    if(getBiddingType() == 1) {
                        int ecpm = 0;

                        if (bzRewardedVideoAd != null) {
                            ecpm = bzRewardedVideoAd.getECPM();
                        }
                        BidPrice price = new BidPrice(String.valueOf(ecpm));
                        callLoadBiddingSuccess(price);
                    }
                    callLoadSuccess();
                }

                @Override
                public void onRewardedVideoAdShown() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoAdShown");
                    callVideoAdShow();
                }

                @Override
                public void onRewardedVideoCacheSuccess() {
                    // Only logged; readiness comes from isLoaded, not from this event.
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoCacheSuccess");
                }

                @Override
                public void onRewardedVideoClick() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoClick");
                    callVideoAdClick();
                }

                @Override
                public void onRewardedVideoComplete() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoComplete");
                    callVideoAdPlayComplete();
                }

                @Override
                public void onRewardedVideoPlayError() {
                    LogFactory.getLogger().i(TAG, () -> "onRewardedVideoPlayError");
                    // Copies the shared show error so that appending the suffix leaves the
                    // template unchanged.
                    TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                    tbError.setMessage(tbError.getMessage() + "; onRewardedVideoPlayError");
                    callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
                }
            }, timeout * 1000L, adTemplateType);

            final String userId = getUserId();

            // The user id is set only when it is non-empty.
            if (!TextUtils.isEmpty(userId)) {
                bzRewardedVideoAd.setUserId(userId);
            }
            // 0: server-side header bidding
            if(getBiddingType() == 0) {
                bzRewardedVideoAd.setBidResponse(getHbResponseStr());
            }
            if (localExtras != null) {
                JsonUtil.mapToJson(localExtras);
                // The local extras are serialized to a JSON string and handed to the ad as its
                // extra.
                bzRewardedVideoAd.setExtra(JSONSerializer.Serialize(localExtras));
            }
            // Loading starts only after user id, bid response and extras are applied, since all of
            // them shape the request.
            bzRewardedVideoAd.loadAd();

        } catch (Throwable throwable) {

            // Any Throwable from parsing, construction or setup becomes a load failure with code
            // 142 and the throwable's message.
            throwable.printStackTrace();

            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    public void notifyBiddingResult(WMBidResult biddingResult) {
        try {

            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + biddingResult.isWin + ":" + biddingResult.winEcpm);

            // Results arriving before loadAd or after destroyAd are ignored.
            if (null == bzRewardedVideoAd) {
                return;
            }

            Map<String, Object> biddingInfo = AdapterProxy.buildBiddingInfo(biddingResult);

            LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + biddingInfo);

            // The same info map goes to the win or loss notification, depending on isWin.
            if (biddingResult.isWin) {
                bzRewardedVideoAd.sendWinNotificationWithInfo(biddingInfo);
            } else {
                bzRewardedVideoAd.sendLossNotificationWithInfo(biddingInfo);
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        return AdapterProxy.getBiddingToken(context, localExtras, serverExtras);
    }

    @Override
    public boolean isReady() {
        // Readiness is delegated to the ad's isLoaded, so it is false until the load callback
        // fires and after destroyAd.
        return bzRewardedVideoAd != null && bzRewardedVideoAd.isLoaded();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> formatExtras, Map<String, Object> localExtras) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);

            // Showing before the ad is ready reports ERROR_ADN_NOT_READY as a play error instead
            // of calling the ad.
            if (isReady()) {
                bzRewardedVideoAd.showAd(activity);
            } else {

                TBError tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }

        } catch (Throwable throwable) {
            // A crash during show is reported with internal code 163, and that code is passed as
            // the extra error code string.
            throwable.printStackTrace();

            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }

    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (bzRewardedVideoAd != null) {
            bzRewardedVideoAd.destroy();
            // After clearing, isReady returns false, showAd reports not ready and getChannelObject
            // returns null.
            bzRewardedVideoAd = null;
        }

    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Adds no options of its own and returns the superclass result.
        return super.getMediaExtraOption();
    }

    @Override
    public Object getChannelObject() {
        // Returns the raw ad object, or null before load or after destroyAd.
        return bzRewardedVideoAd;
    }
}
