/*
 * Loads one self-rendered native ad through the third-party NativeUnifiedAd and reports the
 * outcome to the BzNativeAd listener. loadAd clears the inherited nativeAdDataList, works out a
 * timeout, builds the SDK object with an anonymous listener and starts the load. On success the
 * response is wrapped in a BzNativeUnifiedAdData that is both appended to the list and kept in a
 * field, so later click and show callbacks can be forwarded to it. The SDK object stays in
 * bzNativeUnifiedAd until destroyAd, and getChannelObject, onResume and notifyBiddingResult all
 * act on that one reference.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;

import com.beizi.fusion.NativeUnifiedAd;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

/**
 * 自渲染广告
 */
public class BzNativeUnifiedAd extends BzNativeAd {

    private static final String TAG = "adscope.BzNativeUnifiedAd";
    /**
     * Wrapper of the last successful response and the target of forwarded click and show
     * callbacks; null before a load succeeds and after destroyAd.
     */
    private BzNativeUnifiedAdData nativeUnifiedAdData;

    /**
     * Created by loadAd and cleared by destroyAd; the load callback also reads it to check
     * isLoaded and to fetch the eCPM.
     */
    private NativeUnifiedAd bzNativeUnifiedAd;


    public BzNativeUnifiedAd(WMCustomNativeAdapter adapter, BzNativeAd.AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(final Context context, String posId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        try {
            // Clearing first keeps a reused instance from reporting responses of an earlier load
            // alongside the new one.
            nativeAdDataList.clear();

            int timeout;
            // Bidding slots use the bid timeout. Other slots read load_timeout from server extras
            // in seconds, defaulting to 5; a parse exception keeps 5.
            if (nativeAdapter.getBiddingType() != -1) {
                timeout = nativeAdapter.getBidTimeout();
            } else {
                timeout = 5;
                try {
                    Object value = serverExtras.get("load_timeout");
                    if (value != null) {
                        // The value is turned into a string before parsing, so a server value of 3
                        // or "3" both give 3 seconds.
                        timeout = NumberUtils.parseInt(String.valueOf(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Catches zero or negative results from either branch, e.g. a load_timeout of "0" or a
            // bid timeout of -1, which both end as 5 seconds, i.e. 5000 ms passed to the SDK.
            if (timeout <= 0) {
                timeout = 5;
            }

            // Lambdas may only capture effectively final locals, so the reassigned timeout is
            // copied before logging.
            final int loadTimeout = timeout;
            LogFactory.getLogger().i(TAG, () -> loadTimeoutMessage(loadTimeout));

            // The anonymous listener reads listener, nativeAdDataList and bzNativeUnifiedAd when
            // each callback fires, not when it is created.
            bzNativeUnifiedAd = new NativeUnifiedAd(context, posId, new NativeUnifiedAdListener() {
                @Override
                public void onAdLoaded(final NativeUnifiedAdResponse nad) {
                    LogFactory.getLogger().i(TAG, () -> onAdLoadedMessage());
                    // A null response, or an SDK object that says it is not loaded, becomes a load
                    // failure with internal code 143; if bzNativeUnifiedAd is already null the
                    // isLoaded check is skipped and the response is still used.
                    if (nad == null || (bzNativeUnifiedAd != null && !bzNativeUnifiedAd.isLoaded())) {
                        if (listener != null) {
                            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                            tbError.setInternalCode(143);
                            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                            listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                        }
                        return;
                    }
                    // The eCPM stays 0 when the SDK object is gone and is reported together with
                    // the list.
                    int ecpm = 0;
                    if (bzNativeUnifiedAd != null) {
                        ecpm = bzNativeUnifiedAd.getECPM();
                    }
                    nativeUnifiedAdData = new BzNativeUnifiedAdData(nad);
                    nativeAdDataList.add(nativeUnifiedAdData);
                    if (listener != null) {
                        listener.onNativeAdLoadSuccess(nativeAdDataList, ecpm);
                    }
                }

                @Override
                public void onAdFailed(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> onAdFailedMessage(errorCode));
                    if (listener != null) {
                        // The SDK's code is passed through as the error code, paired with the
                        // generic load-failure message.
                        listener.onNativeAdFailToLoad(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
                    }
                }

                @Override
                public void onAdClick() {
                    LogFactory.getLogger().i(TAG, () -> onAdClickMessage());
                    // Callbacks arriving before a successful load or after destroyAd are dropped
                    // here and in onAdShown.
                    if (nativeUnifiedAdData != null) {
                        nativeUnifiedAdData.callNativeAdClick();
                    }
                }

                @Override
                public void onAdShown() {
                    LogFactory.getLogger().i(TAG, () -> onAdShownMessage());
                    if (nativeUnifiedAdData != null) {
                        nativeUnifiedAdData.callNativeAdShow();
                    }
                }
            }, timeout * 1000L, 3);
            if (nativeAdapter.getBiddingType() == 0) {
                // With bidding type 0 the stored bid response string is handed to the SDK; it must
                // be set before loadAd below.
                bzNativeUnifiedAd.setBidResponse(nativeAdapter.getHbResponseStr());
            }
            bzNativeUnifiedAd.setHideAdLogo(true);
            bzNativeUnifiedAd.loadAd();

        } catch (Throwable exception) {

            // Any Throwable from building or starting the load is reported as a load failure with
            // internal code 142 and the exception message, and is not rethrown.
            if (listener != null) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(142);
                tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + exception.getMessage());
                listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
        }
    }

    private static String onAdLoadedMessage() {
        return "onAdLoaded";
    }

    private static String onAdFailedMessage(int errorCode) {
        return "onAdFailed: " + errorCode;
    }

    private static String onAdClickMessage() {
        return "onAdClick";
    }

    private static String onAdShownMessage() {
        return "onAdShown";
    }

    private static String loadTimeoutMessage(int timeout) {
        return "loadTimeout: " + timeout;
    }

    @Override
    public Object getChannelObject() {
        return bzNativeUnifiedAd;
    }

    @Override
    public boolean isExpressRender() {
        return false;
    }

    @Override
    public void destroyAd() {
        // The SDK object is destroyed and dropped before the base class cleans up, so later resume
        // and bidding calls become no-ops.
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.destroy();
            bzNativeUnifiedAd = null;
        }
        nativeUnifiedAdData = null;
        super.destroyAd();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult, Map<String, Object> adnBiddingResult) {
        // The win or loss notice carries adnBiddingResult unchanged; nothing is sent before a load
        // or after destroyAd.
        if (bzNativeUnifiedAd != null && bidResult != null) {
            if (bidResult.isWin) {
                bzNativeUnifiedAd.sendWinNotificationWithInfo(adnBiddingResult);
            } else {
                bzNativeUnifiedAd.sendLossNotificationWithInfo(adnBiddingResult);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (bzNativeUnifiedAd != null) {
            bzNativeUnifiedAd.resume();
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

}
