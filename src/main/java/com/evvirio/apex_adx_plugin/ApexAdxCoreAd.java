/*
 * Keeps a registry of ad handlers keyed by uniqId for one ad type. answer routes each call. On
 * "create", the arguments become a typed request, a per-ad MethodChannel named
 * "com.apexadx/<kind>.<uniqId>" is opened, the handler class is instantiated reflectively, set up
 * with channel, request and activity, and then stored. Every later call is looked up by uniqId and
 * passed to that handler's execute. cls must name an ApexAdxBaseAd subclass with an accessible
 * no-argument constructor.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.evvirio.adx.req.Apex;
import com.evvirio.adx.req.ApexAdxBannerRequest;
import com.evvirio.adx.req.ApexAdxInterstitialRequest;
import com.evvirio.adx.req.ApexAdxNativeRequest;
import com.evvirio.adx.req.ApexAdxRequest;
import com.evvirio.adx.req.ApexAdxRewardRequest;
import com.evvirio.adx.req.ApexAdxSplashRequest;
import com.evvirio.apex_adx_plugin.utils.ResourceUtil;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过参数和类型(AdType)决定创建并设置一个广告实例
 * 中间层，调用广告实例方法
 */
public class ApexAdxCoreAd<T> {
    /**
     * Registry per ApexAdxCoreAd instance; creating with a uniqId already present replaces the
     * earlier entry, and nothing here removes entries.
     */
    private Map<String, ApexAdxBaseAd> ads = new HashMap<>();

    /**
     * 创建广告实例的方法
     * @param cls 指定创建的广告类的类对象
     * @param arguments 传递来的参数 例如"request"
     * @param flutterPluginBinding 用于连接flutter引擎
     * @param type 广告类型
     * @param activity 用来构建广告加载页面的活动
     * @return 返回对应类型广告实例，未成功创建则返回null
     */
    public T createAdInstance(Class<? extends T> cls, Map<String, Object> arguments, FlutterPlugin.FlutterPluginBinding flutterPluginBinding, AdType type, Activity activity){
        try{
            String methodChannelName = "";
            ApexAdxRequest request = null;
            Map<String, Object> adOption = new HashMap<String, Object>();
            // A missing uniqId stays null, so the channel name ends in "null" and the entry is
            // stored under a null key.
            String uniqId = (String) arguments.get("uniqId");
            Map<String, Object> requestMap = (Map<String, Object>) arguments.get("request");

            String pid = null;
            String userId = null;
            Map<String, Object> options = null;
            if(requestMap != null){ //请求不是空的
                pid =  (String) requestMap.get("pid");
                userId =  (String) requestMap.get("userId");
                // A missing or empty userId falls back to Apex.getUserId().
                if (TextUtils.isEmpty(userId))
                    userId = Apex.getUserId();

                if (requestMap.get("options") != null){
                    options  = (Map<String, Object>) requestMap.get("options");
                    // The caller's options are copied first, so the size entries added below
                    // override any of the same keys.
                    if (options != null)
                        adOption.putAll(options);
                }
            }
            //UI相关操作会添加到adOption中（例如width, height横幅开屏广告）
            switch (type){
                case Reward:
                    request = new ApexAdxRewardRequest(pid, userId, adOption);
                    methodChannelName = "com.apexadx/reward." + uniqId;
                    break;
                case Interstitial:
                    request = new ApexAdxInterstitialRequest(pid, userId, adOption);
                    methodChannelName = "com.apexadx/interstitial." + uniqId;
                    break;
                case Native:
                    // Width must be present and a Double; otherwise the exception is caught below
                    // and null is returned. The value is truncated, so 320.7 becomes 320, and an
                    // absent height becomes 0.
                    adOption.put("ad_key_width", ((Double) arguments.get("width")).intValue());
                    if (arguments.containsKey("height"))
                        adOption.put("ad_key_height", ((Double) arguments.get("height")).intValue());
                    else
                        adOption.put("ad_key_height", 0);

                    request = new ApexAdxNativeRequest(pid, userId, 1, adOption);
                    methodChannelName = "com.apexadx/native." + uniqId;

                    break;
                case Banner:
                    methodChannelName = "com.apexadx/banner." + uniqId;
                    Double width;
                    // Size entries are added only when the truncated width is above zero; a width
                    // of 0.5 gives 0, so the request carries only the caller's options.
                    if (arguments.containsKey("width") && (width = (Double) arguments.get("width")).intValue()>0) {
                        adOption.put("ad_key_width", width.intValue());
                        if (arguments.containsKey("height")) {
                            adOption.put("ad_key_height", ((Double) arguments.get("height")).intValue());
                        } else {
                            adOption.put("ad_key_height", 0);
                        }
                    }
                    request = new ApexAdxBannerRequest(pid, userId, adOption);
                    break;
                case Splash:
                    String title = (String) arguments.get("title");
                    String content = (String) arguments.get("desc");
                    // Size is set only when a title is given. For example, if getHeight returns
                    // 2000, getStatusBarHeight returns 60 and dip2Px(100) returns 300, the height
                    // is 2000 + 60 - 300 = 1760.
                    if(!TextUtils.isEmpty(title)) {
                        int displayWidth = ResourceUtil.Instance().getWidth();
                        int displayHeight = ResourceUtil.Instance().getHeight() + ResourceUtil.Instance().getStatusBarHeight() - ResourceUtil.Instance().dip2Px(100);
                        adOption.put("ad_key_width", displayWidth);
                        adOption.put("ad_key_height", displayHeight);
                    }
                    request = new ApexAdxSplashRequest(pid, userId, adOption);
                    ((ApexAdxSplashRequest) request).setAppTitle(title);
                    ((ApexAdxSplashRequest) request).setAppDesc(content);
                    methodChannelName = "com.apexadx/splash." + uniqId;
                    break;
            }

            // Content and Tube have no case above, so the channel name stays empty and nothing is
            // created.
            if (!TextUtils.isEmpty(methodChannelName)) {
                BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
                MethodChannel channel = new MethodChannel(messenger, methodChannelName);
                // newInstance needs an accessible no-argument constructor, and the cast below
                // fails unless the class extends ApexAdxBaseAd; both failures are caught.
                T adInstance = cls.newInstance(); // 创建广告实例
                ApexAdxBaseAd baseAd = (ApexAdxBaseAd) adInstance;
                baseAd.setup(channel, request, activity); //完成广告的配置
                // Stored only after setup has returned without throwing.
                ads.put(uniqId, baseAd);
                return adInstance;
            }
        }catch (Exception e){//异常处理防止运行失败
            // Every failure is logged and ends in null, which answer reports to Flutter as false.
            Log.e("ApexAdx-log", "-- createAdInstance error: " + e.getMessage());
        }
        return null;
    }

    /*
    主要逻辑在ads中得到目标广告id作为参数的广告实例，应该在注册广告位完成后储存下来
     */
    public ApexAdxBaseAd getAdInstance(String uniqId){
        if(ads.containsKey(uniqId)){
            return ads.get(uniqId);
        }
        return null;
    }

    /**
     * Answers an ad type's channel: "create" builds an ad of cls and answers whether it was built;
     * every other call goes to the ad of the call's uniqId, and an unknown uniqId answers error -1.
     */
    public void answer(MethodCall call, MethodChannel.Result result, Class<? extends T> cls, FlutterPlugin.FlutterPluginBinding flutterPluginBinding, AdType type, Activity activity) {
        if (call.method.equals("create")) {
            result.success(createAdInstance(cls, ApexAdxBaseAd.getArguments(call.arguments), flutterPluginBinding, type, activity) != null);
            return;
        }
        // Reads uniqId whether the arguments arrive as a Map or as a JSONObject.
        String uniqId = ApexAdxBaseAd.getArgument(call.arguments, "uniqId");
        ApexAdxBaseAd ad = getAdInstance(uniqId);
        if (ad == null) {
            result.error("-1", "no " + type + " ad " + uniqId, null);
            return;
        }
        ad.execute(call, result);
    }

    //广告类型：原生、插屏、激励、横幅、开屏
    public enum  AdType{
        /**
         * Content and Tube are declared, but createAdInstance builds nothing for them.
         */
        Reward,
        Splash,
        Interstitial,
        Banner,
        Native,
        Content,
        Tube,
    }
}
