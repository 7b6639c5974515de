/*
 * Connects a third-party splash ad SDK to the mediation framework's custom splash adapter. loadAd
 * reads the placement id, ad size and timeout from the extras, builds the SDK SplashAd with this
 * object as its listener, and starts the request. The SDK then calls onAdLoaded or
 * onAdFailedToLoad, which pass on a bid price, load success or load failure. showAd renders only
 * after onAdLoaded has set the ready flag, and the show, click and close callbacks are relayed to
 * the framework. notifyBiddingResult sends win or loss info back to the SDK, and destroyAd cancels
 * the ad and clears the shared state.
 */
package com.velrilio.adscope;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements AdListener {
    private static final String TAG = "adscope." + SplashAdAdapter.class.getSimpleName();

    private String placementId;
    /**
     * Held weakly so the adapter does not keep the caller's Context alive; destroyAd uses it to
     * cancel the SDK ad only if it has not been collected.
     */
    private WeakReference<Context> contextRef;
    private SplashAd bzSplashAd;
    /**
     * Set true only by onAdLoaded and reset by loadAd and destroyAd; isReady() also requires
     * bzSplashAd to be non-null.
     */
    private boolean isReady;

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return super.getMediaExtraOption();
    }

    @Override
    public void onAdTick(long millisUtilFinished) {

    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        callSplashAdClick();
    }

    @Override
    public void onAdShown() {
        LogFactory.getLogger().i(TAG, () -> "onAdShown");
        // 上报广告展示成功
        callSplashAdShow();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        LogFactory.getLogger().i(TAG, () -> "onAdFailedToLoad: " + errorCode);
        //广告加载失败
        callLoadFail(new WMAdapterError(errorCode, TBError.ERROR_ADN_LOAD.getMessage()));
    }

    @Override
    public void onAdLoaded() {
        LogFactory.getLogger().i(TAG, () -> "onAdLoaded");
        isReady = true;
        // Price stays 0 if bzSplashAd was already cleared, for example by destroyAd before this
        // callback arrived.
        int price = 0;
        if (bzSplashAd != null) {
            price = bzSplashAd.getECPM();
        }
        // 客户端竞价
        if (getBiddingType() == 1) {
            // In client bidding mode the bid price is reported before load success.
            callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
        }
        callLoadSuccess();
    }

    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
        callSplashAdClosed();
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (bzSplashAd != null) {
            // Cancel needs a live Context; if it was collected, the SDK ad is only dropped.
            if (contextRef != null && contextRef.get() != null) {
                bzSplashAd.cancel(contextRef.get());
            }
            bzSplashAd = null;
        }
        contextRef = null;
        isReady = false;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        return AdapterProxy.getBiddingToken(context, localExtras, serverExtras);
    }

    @Override
    public Object getChannelObject() {
        return bzSplashAd;
    }

    @Override
    public boolean isReady() {
        return bzSplashAd != null && isReady;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Reset first so a reload never reports ready from an earlier load.
            isReady = false;
            contextRef =  new WeakReference<Context>(context);
            placementId = (String) serverExtras.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A missing or empty placementId fails the load at once, without creating an SDK ad.
            if (TextUtils.isEmpty(placementId)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": \u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            int width = 0;
            int height = 0;
            //单位dp
            int expressViewWidth = UIUtils.px2dip(context, UIUtils.getRealWidth(context));
            int expressViewHeight = UIUtils.px2dip(context, UIUtils.getRealHeight(context));

            try {
                Object w = localExtras.get("ad_key_width");
                if (w != null) {
                    // The cast needs an Integer value. Any other type throws and is caught below,
                    // which keeps the screen-size defaults for this dimension and the one after
                    // it.
                    int tmp = (int) w;
                    if (tmp != 0) {
                        width = NumberUtils.parseInt(String.valueOf(w));
                        // Extras are given in pixels, so 1080 px on a screen with density 3.0
                        // becomes about 360 dp.
                        expressViewWidth = UIUtils.px2dip(context, width);
                    }
                }

                Object h = localExtras.get("ad_key_height");
                if (h != null) {
                    int tmp = (int) h;
                    if (tmp != 0) {
                        height = NumberUtils.parseInt(String.valueOf(h));
                        expressViewHeight = UIUtils.px2dip(context, height);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int loadTimeout = 5;
            // Any bidding mode other than -1 uses the framework bid timeout; only non-bidding
            // loads read load_timeout from serverExtras.
            if (getBiddingType() != -1) {
                loadTimeout = getBidTimeout();
            } else {
                try {
                    Object loadTime = serverExtras.get("load_timeout");
                    if (loadTime != null) {
                        loadTimeout = NumberUtils.parseInt(String.valueOf(loadTime));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 加载超时时长，默认5，单位：s
            if (loadTimeout <= 0) {
                // A zero or negative value, for example a load_timeout of 0, falls back to 5 s.
                loadTimeout = 5;
            }

            int finalExpressViewWidth = expressViewWidth;
            int finalExpressViewHeight = expressViewHeight;
            int finalLoadTimeout = loadTimeout;
            LogFactory.getLogger().i(TAG, () -> expressViewLog(finalExpressViewWidth, finalExpressViewHeight, finalLoadTimeout));

            // The timeout is passed in milliseconds, so 3 s becomes 3000L; this adapter receives
            // every SDK callback.
            bzSplashAd = new SplashAd(context,null, placementId, this, finalLoadTimeout * 1000L);
            // 服务端竞价
            if (getBiddingType() == 0) {
                // In server bidding mode the bid response is handed to the SDK before loadAd
                // starts the request.
                bzSplashAd.setBidResponse(getHbResponseStr());
            }
            bzSplashAd.loadAd(expressViewWidth, expressViewHeight);

        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable from setup or from the SDK calls is reported as a load failure instead
            // of propagating to the caller.
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": \u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    private static String expressViewLog(float expressViewWidth, float expressViewHeight, int loadTimeout) {
        return "expressViewWidth: " + expressViewWidth + " expressViewHeight: " + expressViewHeight + " loadTimeout: " + loadTimeout;
    }

    @Override
    public void showAd(ViewGroup container, Map<String, Object> localExtras) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            // isReady() blocks a show before onAdLoaded or after destroyAd, when bzSplashAd may be
            // null.
            if (isReady()) {
                bzSplashAd.show(container);
            } else {
                TBError tbError = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; \u6e20\u9053\u5c55\u793a\u5d29\u6e83\u5f02\u5e38");
            tbError.setInternalMsg(e.getMessage());
            // Unlike the not-ready path, this error carries the internal code as its extra code
            // string.
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm);
            // With no SDK ad, for example after destroyAd, there is nothing to notify.
            if (bzSplashAd == null) return;
            // The same info map, built from the bid result, is sent on both a win and a loss.
            Map<String, Object> biddingInfo = AdapterProxy.buildBiddingInfo(bidResult);
            LogFactory.getLogger().d(TAG, () -> "notifyBiddingResult map: " + biddingInfo);
            if (bidResult.isWin) { //竞胜
                bzSplashAd.sendWinNotificationWithInfo(biddingInfo);
            } else {
                //竞败
                bzSplashAd.sendLossNotificationWithInfo(biddingInfo);
            }
        } catch (Throwable e) {
            // Failures here are only printed and never reach the load or show callbacks.
            e.printStackTrace();
        }

    }
}
