/*
 * Connects the BeiZis channel SDK to the WindMill custom-adapter framework. initializeADN checks
 * the app id and stores the host privacy controller in a field. It then sets the personalization
 * flag and starts BeiZis with a controller that reads that field, reporting before, success or
 * failure through the base-class callbacks. notifyPrivacyStatusChange sends the personalization
 * flag again later, and the static helpers build bid-result maps and fetch bidding tokens without
 * an instance.
 */
package com.velrilio.adscope;

import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;
import com.zj.adlib.InitStartMessage;

import java.util.HashMap;
import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {
    private static final String TAG = "adscope.AdapterProxy";
    /**
     * Host privacy controller, assigned only when the host config supplies one, so it stays null
     * and the BeiZis defaults apply until then. The anonymous controller below reads this field on
     * every call, not once at init.
     */
    private WMCustomController controller;

    @Override
    public String getNetworkSdkVersion() {
        return BeiZis.getSdkVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    /**
     * 初始化ADN
     *
     * @param context     上下文
     * @param localExtras 本地传入的参数
     */
    @Override
    public void initializeADN(final Context context, final Map<String, Object> localExtras) {
        // A missing localExtras map or a non-String appId (ClassCastException) ends up in the
        // Throwable catch and is reported as an init failure.
        try {
            String appId = (String) localExtras.get("appId");
            LogFactory.getDebugger().d(TAG, new InitStartMessage());
            //渠道Appid为空，直接返回初始化失败
            if (TextUtils.isEmpty(appId)) {
                // A blank or missing appId stops here: callInitFail is raised and BeiZis.init is
                // never reached.
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() +
                        "; 渠道AppId"
                        + "为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }
            //取得自有的隐私合规控制，在渠道初始化时传给渠道
            WMAdConfig config = WindMillAd.sharedAds().getAdConfig();
            if (config != null) {
                if (config.getCustomController() != null) {
                    controller = config.getCustomController();
                }
            }
            //设置是否支持个性化广告，需要在渠道初始化之前进行设置
            BeiZis.setSupportPersonalized(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
            // callInitBefore runs after the personalization flag is set and right before
            // BeiZis.init. Success is reported as soon as init returns, without waiting on any
            // BeiZis callback.
            callInitBefore(null);
            BeiZis.init(context, appId, new BeiZiCustomController() {
                @Override
                public boolean forbidSensor() {
                    // Each override below falls back to the BeiZiCustomController default when no
                    // host controller was captured.
                    if (controller != null) {
                        //取反，控制器返回的是可以获取传感器
                        return !controller.isCanUseSensor();
                    } else {
                        return super.forbidSensor();
                    }
                }

                @Override
                public boolean isCanUseOaid() {
                    if (controller != null) {
                        return controller.isCanUseOaid();
                    } else {
                        return super.isCanUseOaid();
                    }
                }

                @Override
                public String getDevOaid() {
                    if (controller != null) {
                        return controller.getDevOaid();
                    } else {
                        return super.getDevOaid();
                    }
                }

                @Override
                public boolean isCanUseLocation() {
                    if (controller != null) {
                        return controller.isCanUseLocation();
                    } else {
                        return super.isCanUseLocation();
                    }
                }

                // Phone-state and Wi-Fi-state access are always reported as not allowed, whatever
                // the host controller says.
                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return false;
                }

                @Override
                public String getOaidVersion() {
                    return super.getOaidVersion();
                }

            });

            callInitSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() +
                    "; 渠道初始化崩溃异常");
            // The exception text goes only into the internal message; callInitFail receives just
            // the code and the public message.
            tbError.setInternalMsg(e.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }

    /**
     * 专用于隐私策略变更开关
     */
    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Failures here are only printed, not reported to the framework.
            BeiZis.setSupportPersonalized(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回当前 Adapter 所兼容的 WMCustomAdapterProxy 版本
     */
    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * A null result gives an empty map. A win with winEcpm 120 gives winPrice 120,
     * highestLossPrice 120 and adnId "other". A loss sets winPrice and adnId the same way and adds
     * lossReason "1" for any non-null loseReason, so the specific reason is not passed on.
     */
    public static Map<String, Object> buildBiddingInfo(WMBidResult result) {
        Map<String, Object> biddingInfo = new HashMap<>();
        if (result != null) {
            // 如果竞胜，传入竞胜者ecpm
            if (result.isWin) {
                biddingInfo.put("winPrice", result.winEcpm);
                biddingInfo.put("highestLossPrice", result.winEcpm);
                biddingInfo.put("adnId", "other");
            } else {
                // 如果竞败，传入竞胜者ecpm及失败原因
                biddingInfo.put("winPrice", result.winEcpm);
                biddingInfo.put("adnId", "other");
                if (result.loseReason != null) {
                    biddingInfo.put("lossReason", "1");
                }
            }
        }
        return biddingInfo;
    }

    public static Map<String, String> getBiddingToken(Context context,
                                                      Map<String, Object> localExtras,
                                                      Map<String, Object> serverExtras) {
        // serverExtras must be non-null. A missing placementId is passed to BeiZis.getBidToken as
        // null, and the result is returned under the single key "token".
        String placementId = (String) serverExtras.get("placementId");
        String token = BeiZis.getBidToken(placementId);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        return map;
    }


    public static String getInitStartMessage() {
        return "initializeADN Start ";
    }

}
