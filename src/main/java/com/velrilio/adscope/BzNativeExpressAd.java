/*
 * Loads one BeiZi express ad for the mediation adapter. loadAd works out the timeout and the view
 * size, then builds a NativeAd whose listener reports either success with the ad's eCPM or a
 * failure to BzNativeAd's listener. On success it keeps the rendered view in one
 * BzNativeExpressAdData added to nativeAdDataList. Later click and show callbacks go to that data
 * object, bidding results go back to the NativeAd, and destroyAd clears both fields so late
 * callbacks are dropped.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

/**
 * 模板渲染广告
 */
public class BzNativeExpressAd extends BzNativeAd {

    /**
     * Express native ad: BeiZi renders the ad view, which is wrapped in one BzNativeExpressAdData,
     * and the SDK's click and show callbacks are forwarded to it.
     */
    private static final String TAG = "adscope.BzNativeExpressAd";
    /**
     * Set only after a successful load; it is null before then and after destroyAd, and click and
     * show callbacks do nothing while it is null.
     */
    private BzNativeExpressAdData nativeExpressAdData;

    /**
     * Also returned by getChannelObject; null before loadAd and after destroyAd.
     */
    private NativeAd bzNativeExpressAd;


    public BzNativeExpressAd(WMCustomNativeAdapter adapter, BzNativeAd.AdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(final Context context, String posId, Map<String, Object> localExtras, Map<String, Object> serverExtras) {

        try {
            // Emptied first so that a repeated load reports only its own ad.
            nativeAdDataList.clear();

            // Same timeout rule as the unified ad: the bid timeout when bidding, otherwise
            // load_timeout in seconds, 5 by default and for any non-positive value.
            int timeout;
            if (nativeAdapter.getBiddingType() != -1) {
                timeout = nativeAdapter.getBidTimeout();
            } else {
                timeout = 5;
                try {
                    Object value = serverExtras.get("load_timeout");
                    if (value != null) {
                        timeout = NumberUtils.parseInt(String.valueOf(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A parse that throws also keeps 5. For example, load_timeout "8" sends 8 * 1000 =
            // 8000 ms to NativeAd below, while 0 or -3 becomes 5000 ms.
            if (timeout <= 0) {
                timeout = 5;
            }

            // The view size in dp: the screen width by default, or the px sizes the app passed as
            // in the splash ad; a height of 0 lets BeiZi choose it.
            float widthDp = UIUtils.px2dip(context, UIUtils.getRealWidth(context));
            float heightDp = 0;
            try {
                // Both sizes share one try block, so if parsing the width throws, the height is
                // never read and stays 0.
                if (localExtras != null && localExtras.get("ad_key_width") != null) {
                    widthDp = UIUtils.px2dip(context, NumberUtils.parseInt(localExtras.get("ad_key_width")));
                }
                if (localExtras != null && localExtras.get("ad_key_height") != null) {
                    heightDp = UIUtils.px2dip(context, NumberUtils.parseInt(localExtras.get("ad_key_height")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copied into a final local because the logging lambda below can only capture
            // effectively final variables.
            final int loadTimeout = timeout;
            LogFactory.getLogger().i(TAG, () -> "loadTimeout: " + loadTimeout);

            // The last argument turns the timeout into milliseconds as a long, so 5 seconds gives
            // 5000L.
            bzNativeExpressAd = new NativeAd(context, posId, new NativeAdListener() {
                @Override
                public void onAdLoaded(View view) {
                    LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
                    // No view, or an SDK object that reports not loaded, is failure 143.
                    if (view == null || (bzNativeExpressAd != null && !bzNativeExpressAd.isLoaded())) {
                        if (listener != null) {
                            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                            tbError.setInternalCode(143);
                            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                            listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                        }
                        return;
                    }
                    // The eCPM stays 0 when the NativeAd reference is null.
                    int ecpm = 0;
                    if (bzNativeExpressAd != null) {
                        ecpm = bzNativeExpressAd.getECPM();
                    }
                    nativeExpressAdData = new BzNativeExpressAdData(view);
                    nativeAdDataList.add(nativeExpressAdData);
                    if (listener != null) {
                        listener.onNativeAdLoadSuccess(nativeAdDataList, ecpm);
                    }
                }

                @Override
                public void onAdFailed(int errorCode) {
                    LogFactory.getLogger().i(TAG, () -> "onAdFailed: " + errorCode);
                    if (listener != null) {
                        // The SDK's own error code is passed through with the generic load message
                        // and no internal code.
                        listener.onNativeAdFailToLoad(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
                    }
                }

                @Override
                public void onAdClick() {
                    LogFactory.getLogger().i(TAG, () -> "onAdClick");
                    if (nativeExpressAdData != null) {
                        nativeExpressAdData.callNativeAdClick();
                    }
                }

                @Override
                public void onAdShown() {
                    LogFactory.getLogger().i(TAG, () -> "onAdShown");
                    if (nativeExpressAdData != null) {
                        nativeExpressAdData.callNativeAdShow();
                    }
                }
            }, timeout * 1000L);
            // For bidding type 0 the bid response string is handed over before loadAd starts the
            // request.
            if (nativeAdapter.getBiddingType() == 0) {
                bzNativeExpressAd.setBidResponse(nativeAdapter.getHbResponseStr());
            }
            bzNativeExpressAd.loadAd(widthDp, heightDp);

        } catch (Throwable exception) {
            // Any Throwable from reading the extras, building the NativeAd or loading becomes
            // internal code 142, with the throwable's message appended.
            if (listener != null) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(142);
                tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + exception.getMessage());
                listener.onNativeAdFailToLoad(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            }
        }
    }

    @Override
    public Object getChannelObject() {
        return bzNativeExpressAd;
    }

    @Override
    public boolean isExpressRender() {
        // Always true, because BeiZi supplies the finished view.
        return true;
    }

    @Override
    public void destroyAd() {
        // The NativeAd is destroyed and dropped before the superclass cleans up its own state.
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.destroy();
            bzNativeExpressAd = null;
        }
        nativeExpressAdData = null;
        super.destroyAd();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult, Map<String, Object> adnBiddingResult) {
        // Without a loaded ad or a result nothing is reported; the win or loss call is passed the
        // adnBiddingResult map as given.
        if (bzNativeExpressAd != null && bidResult != null) {
            if (bidResult.isWin) {
                bzNativeExpressAd.sendWinNotificationWithInfo(adnBiddingResult);
            } else {
                bzNativeExpressAd.sendLossNotificationWithInfo(adnBiddingResult);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Resume is forwarded only while an ad exists.
        if (bzNativeExpressAd != null) {
            bzNativeExpressAd.resume();
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

}
