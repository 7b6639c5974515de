/*
 * Assembles a QlickAdRequest for one ad slot from four parts: the user identity from the SDK
 * config, the app details with the ad interaction types the slot accepts, the device details and
 * IDs from the cached AdMaterial, and the slot details with one size entry per resolved style.
 * buildAdRequest is the entry point and calls the four part builders in turn. buildDeviceInfo
 * calls buildDeviceIds, which hashes each ID through hashHex. buildAdSlotInfo calls
 * buildStyleParams, which gets its style list from resolveStyles. Every method is static and keeps
 * no state of its own; each reads SdkContext and QlickSdk.getConfig() at call time, so a request
 * reflects whatever those hold at that moment.
 */
package com.zj.adx.sdk.request;

import android.os.Build;
import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.AdMaterial;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.bean.AdSlotInfo;
import com.zj.adx.sdk.bean.AdStyleParam;
import com.zj.adx.sdk.bean.AppInfo;
import com.zj.adx.sdk.bean.DeviceIdInfo;
import com.zj.adx.sdk.bean.DeviceInfo;
import com.zj.adx.sdk.bean.UserInfo;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.image.AppUtils;
import com.zj.adx.sdk.image.PackageUtils;
import com.zj.adx.sdk.lz.model.QlickAdRequest;
import com.zj.adx.sdk.model.AdStyleInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 广告请求构建器
 */
public class AdRequestBuilder {

    /**
     * 构建完整的广告请求
     * @param slot 广告位配置
     * @return 构建好的请求对象
     */
    public static QlickAdRequest buildAdRequest(QlickAdSlot slot) {
        // Each call gets its own random UUID, so requests built for the same slot carry different
        // IDs.
        String requestId = UUID.randomUUID().toString();

        // None of the four builders writes shared state, so their order here does not change the
        // result; they only read the slot, SdkContext and the SDK config.
        UserInfo userInfo = buildUserInfo();
        AppInfo appInfo = buildAppInfo(slot);
        DeviceInfo deviceInfo = buildDeviceInfo(slot);
        AdSlotInfo adSlotInfo = buildAdSlotInfo(slot);

        // The user part goes in through the constructor together with the ID, and the other three
        // parts are attached with setters.
        QlickAdRequest request = new QlickAdRequest(requestId, userInfo);
        request.setAdAppInfo(appInfo);
        request.setAdDeviceInfo(deviceInfo);
        request.setAdSlotInfo(adSlotInfo);
        return request;
    }

    /**
     * 构建用户信息
     */
    public static UserInfo buildUserInfo() {
        // Both values are read from the current config on every call, so a changed user ID or key
        // shows up in the next request built.
        UserInfo userInfo = new UserInfo();
        userInfo.userId = QlickSdk.getConfig().getUserId();
        userInfo.userKey = QlickSdk.getConfig().getUserKey();
        return userInfo;
    }

    /**
     * 构建 App 信息
     */
    public static AppInfo buildAppInfo(QlickAdSlot slot) {
        AppInfo appInfo = new AppInfo();

        // 获取应用信息
        appInfo.appName = PackageUtils.getAppName(SdkContext.getContext());
        // appName is read through SdkContext.getContext(), while package and version are read from
        // appContext on the SdkContext.instance singleton.
        SdkContext sdkContext = SdkContext.instance;
        appInfo.appPackage = PackageUtils.getPackageName(sdkContext.appContext);
        appInfo.appVersion = PackageUtils.getVersionName(sdkContext.appContext);
        appInfo.appSys = "android";

        // 应用 ID 与渠道
        appInfo.appSid = QlickSdk.getConfig().getAppId();
        // The channel comes from the SdkContext singleton, not from the SDK config like appSid
        // above.
        appInfo.appChannel = sdkContext.channel;

        // 构建支持的广告类型数组
        List<Integer> adTypeList = new ArrayList<>();
        // Codes are appended in check order (1, then 3, then 0). For example, a slot that supports
        // download and phone but not web gets [1, 0] before the deep-link step.
        if (slot.isSupportDownloadApp()) {
            adTypeList.add(1);  // app_download
        }
        if (slot.isSupportOpenWeb()) {
            adTypeList.add(3);  // web_open
        }
        if (slot.isSupportCallPhone()) {
            adTypeList.add(0);  // call_phone
        }
        
        // 根据广告创意的 DeepLink 状态确定 ADS_DEEP_LINK（type=2）
        boolean hasDeepLink = false;
        // Starting from an empty list lets a missing creative cache fall into the same branch as a
        // cache that returned nothing for this slot.
        List<AdCreative> creatives = Collections.emptyList();
        if (sdkContext.getCreativeCache() != null) {
            // 获取缓存的广告创意列表
            creatives = sdkContext.getCreativeCache().getCreatives(slot.getSlotID());
        }
        // Only the first cached creative for the slot ID is looked at. Type 2 is added when there
        // is nothing to inspect (null list, empty list or null first entry) or when that creative
        // reports isDeepLink(). It is left out only when a first creative exists and is not a deep
        // link.
        if (creatives == null || creatives.isEmpty() || creatives.get(0) == null) {
            // 如果广告创意缓存为空或创意为空，默认加入 DeepLink 类型
            adTypeList.add(2);
        } else {
            // 检查返回的广告创意中是否有 DeepLink 时才传递 ADS_DEEP_LINK
            AdCreative creative = creatives.get(0);
            hasDeepLink = creative.isDeepLink();
            if (hasDeepLink) {
                adTypeList.add(2);  // Ads deep link
            }
        }

        // 如果列表为空，使用默认值（包含 ads_deep_link）
        if (adTypeList.isEmpty()) {
            // The list can only be empty when the slot supports none of download, web or phone and
            // the first cached creative is not a deep link. In that case all four types are sent
            // as [1, 3, 0, 2], so type 2 appears even though that creative had no deep link.
            adTypeList.add(1);   // app_download
            adTypeList.add(3);   // web_open
            adTypeList.add(0);   // call_phone
            adTypeList.add(2);   // ads_deep_link
        }

        // 转换为 int 数组
        int[] adTypeArray = new int[adTypeList.size()];
        // Unboxes into a primitive int[] for appType, keeping the list order.
        for (int i = 0; i < adTypeList.size(); i++) {
            adTypeArray[i] = adTypeList.get(i);
        }
        appInfo.appType = adTypeArray;

        return appInfo;
    }

    /**
     * 构建设备信息
     */
    public static DeviceInfo buildDeviceInfo(QlickAdSlot slot) {
        DeviceInfo deviceInfo = new DeviceInfo();

        // The SDK version comes from a static getter. versionName comes from
        // SdkContext.instance.appVersion rather than from PackageUtils, which buildAppInfo uses
        // for appVersion.
        deviceInfo.sdkVersion = SdkContext.getSdkVersion();
        SdkContext sdkContext = SdkContext.instance;
        deviceInfo.versionName = sdkContext.appVersion;
        deviceInfo.os = "android";

        // 构建 IDs 数组
        deviceInfo.ids = buildDeviceIds();

        // 从缓存的 AdMaterial 获取设备和屏幕参数
        AdMaterial material = sdkContext.material;
        // Without a cached material, width and height keep whatever a new DeviceInfo holds, the
        // network type is converted from code 0, and ua is set to null.
        if (material != null) {
            // 屏幕尺寸
            deviceInfo.width = material.getWidth();
            deviceInfo.height = material.getHeight();
        }

        // 网络类型（无 material 时按 0 转换）
        AppUtils.NetType ns = AppUtils.NetType.fromCode(material != null ? material.getNetworkType() : 0);
        // fromCode turns the material's numeric network type into an AppUtils.NetType, and the
        // request carries that constant's value field rather than the raw code.
        deviceInfo.ns = ns.value;

        // 系统版本（系统信息，不需要缓存）
        deviceInfo.osVersion = Build.VERSION.RELEASE;

        // 品牌和型号（系统信息，不需要缓存）
        deviceInfo.brand = Build.BRAND;
        // OS version, brand and model are read live from android.os.Build on each call rather than
        // from the material.
        deviceInfo.model = Build.MODEL;
        
        // UserAgent（从material读取）
        deviceInfo.ua = material != null ? material.getUserAgent() : null;

        return deviceInfo;
    }

    /**
     * 构建广告位信息
     */
    public static AdSlotInfo buildAdSlotInfo(QlickAdSlot slot) {
        AdSlotInfo slotInfo = new AdSlotInfo();

        // The request slot ID is getCSlotID(); buildAppInfo uses getSlotID() instead for the
        // creative cache lookup.
        slotInfo.sslotid = slot.getCSlotID();
        slotInfo.num = slot.getAdCount();
        // The scene number travels as its decimal string form.
        slotInfo.adSlotType = String.valueOf(slot.getScene());
        slotInfo.selfRender = slot.isSelfRender();
        slotInfo.adStyles = buildStyleParams(slot);  // 构建描述数组
        // bidFloor is fixed at 0, and the slot's floor price is sent only as a string in price.
        slotInfo.bidFloor = 0;
        slotInfo.price = String.valueOf(slot.getFloorPrice());

        return slotInfo;
    }

    /**
     * 构建描述数组参数
     * 为不同尺寸的样式构建描述信息（宽度和高度）
     */
    public static AdStyleParam[] buildStyleParams(QlickAdSlot slot) {
        // 1. 解析样式（从slot获取，或根据场景获取默认样式）
        List<String> styles = resolveStyles(slot);
        // 2. 为每个样式构建参数
        List<AdStyleParam> params = new ArrayList<>();
        // One AdStyleParam is built per resolved style, in resolved order. The param is added to
        // the list before its size is set, so it stays in the result whichever branch sets the
        // size. The style ID must not be null, because equals is called on it.
        for (String styleId : styles) {
            AdStyleParam param = new AdStyleParam();
            param.styleId = styleId;
            params.add(param);

            // Each block compares the style ID with one predefined AdStyleInfo. On a match it
            // copies that style's width and height and moves to the next style, so the earliest
            // matching block decides the size.
            final AdStyleInfo portraitLargeImg = AdStyleInfo.PORTRAIT_LARGE_IMG;
            if (styleId.equals(portraitLargeImg.getStyleId())) {
                param.width = portraitLargeImg.getWidth();
                param.height = portraitLargeImg.getHeight();
                continue;
            }
            final AdStyleInfo portraitLargeImgDownload = AdStyleInfo.PORTRAIT_LARGE_IMG_DOWNLOAD;
            if (styleId.equals(portraitLargeImgDownload.getStyleId())) {
                param.width = portraitLargeImgDownload.getWidth();
                param.height = portraitLargeImgDownload.getHeight();
                continue;
            }
            final AdStyleInfo exactPortraitVideo = AdStyleInfo.EXACT_PORTRAIT_VIDEO;
            if (styleId.equals(exactPortraitVideo.getStyleId())) {
                param.width = exactPortraitVideo.getWidth();
                param.height = exactPortraitVideo.getHeight();
                continue;
            }
            final AdStyleInfo exactPortraitVideoDownload = AdStyleInfo.EXACT_PORTRAIT_VIDEO_DOWNLOAD;
            if (styleId.equals(exactPortraitVideoDownload.getStyleId())) {
                param.width = exactPortraitVideoDownload.getWidth();
                param.height = exactPortraitVideoDownload.getHeight();
                continue;
            }
            final AdStyleInfo exactPortraitLargeImg = AdStyleInfo.EXACT_PORTRAIT_LARGE_IMG;
            if (styleId.equals(exactPortraitLargeImg.getStyleId())) {
                param.width = exactPortraitLargeImg.getWidth();
                param.height = exactPortraitLargeImg.getHeight();
                continue;
            }
            final AdStyleInfo exactPortraitLargeImgDownload = AdStyleInfo.EXACT_PORTRAIT_LARGE_IMG_DOWNLOAD;
            if (styleId.equals(exactPortraitLargeImgDownload.getStyleId())) {
                param.width = exactPortraitLargeImgDownload.getWidth();
                param.height = exactPortraitLargeImgDownload.getHeight();
                continue;
            }
            final AdStyleInfo exactLargeImg = AdStyleInfo.EXACT_LARGE_IMG;
            if (styleId.equals(exactLargeImg.getStyleId())) {
                param.width = exactLargeImg.getWidth();
                param.height = exactLargeImg.getHeight();
                continue;
            }
            final AdStyleInfo exactLargeImgDownload = AdStyleInfo.EXACT_LARGE_IMG_DOWNLOAD;
            if (styleId.equals(exactLargeImgDownload.getStyleId())) {
                param.width = exactLargeImgDownload.getWidth();
                param.height = exactLargeImgDownload.getHeight();
                continue;
            }
            if (styleId.equals(portraitLargeImg.getStyleId())) {
                param.width = portraitLargeImg.getWidth();
                param.height = portraitLargeImg.getHeight();
                continue;
            }
            if (styleId.equals(portraitLargeImgDownload.getStyleId())) {
                param.width = portraitLargeImgDownload.getWidth();
                param.height = portraitLargeImgDownload.getHeight();
                continue;
            }
            final AdStyleInfo exactLandscapeVideo = AdStyleInfo.EXACT_LANDSCAPE_VIDEO;
            if (styleId.equals(exactLandscapeVideo.getStyleId())) {
                param.width = exactLandscapeVideo.getWidth();
                param.height = exactLandscapeVideo.getHeight();
                continue;
            }
            final AdStyleInfo exactLandscapeVideoDownload = AdStyleInfo.EXACT_LANDSCAPE_VIDEO_DOWNLOAD;
            if (styleId.equals(exactLandscapeVideoDownload.getStyleId())) {
                param.width = exactLandscapeVideoDownload.getWidth();
                param.height = exactLandscapeVideoDownload.getHeight();
                continue;
            }
            if (styleId.equals(exactPortraitLargeImg.getStyleId())) {
                param.width = exactPortraitLargeImg.getWidth();
                param.height = exactPortraitLargeImg.getHeight();
                continue;
            }
            if (styleId.equals(exactPortraitLargeImgDownload.getStyleId())) {
                param.width = exactPortraitLargeImgDownload.getWidth();
                param.height = exactPortraitLargeImgDownload.getHeight();
                continue;
            }

            final AdStyleInfo exactSmallImg = AdStyleInfo.EXACT_SMALL_IMG;
            if (styleId.equals(exactSmallImg.getStyleId())) {
                param.width = exactSmallImg.getWidth();
                param.height = exactSmallImg.getHeight();
                continue;
            }
            final AdStyleInfo exactThreeImg = AdStyleInfo.EXACT_THREE_IMG;
            if (styleId.equals(exactThreeImg.getStyleId())) {
                param.width = exactThreeImg.getWidth();
                param.height = exactThreeImg.getHeight();
                continue;
            }
            final AdStyleInfo exactSmallImgDownload = AdStyleInfo.EXACT_SMALL_IMG_DOWNLOAD;
            if (styleId.equals(exactSmallImgDownload.getStyleId())) {
                param.width = exactSmallImgDownload.getWidth();
                param.height = exactSmallImgDownload.getHeight();
                continue;
            }
            final AdStyleInfo exactThreeImgDownload = AdStyleInfo.EXACT_THREE_IMG_DOWNLOAD;
            if (styleId.equals(exactThreeImgDownload.getStyleId())) {
                param.width = exactThreeImgDownload.getWidth();
                param.height = exactThreeImgDownload.getHeight();
                continue;
            }

            final AdStyleInfo feedLandscapeVideo = AdStyleInfo.FEED_LANDSCAPE_VIDEO;
            if (styleId.equals(feedLandscapeVideo.getStyleId())) {
                param.width = feedLandscapeVideo.getWidth();
                param.height = feedLandscapeVideo.getHeight();
                continue;
            }
            final AdStyleInfo feedLandscapeVideoDownload = AdStyleInfo.FEED_LANDSCAPE_VIDEO_DOWNLOAD;
            if (styleId.equals(feedLandscapeVideoDownload.getStyleId())) {
                param.width = feedLandscapeVideoDownload.getWidth();
                param.height = feedLandscapeVideoDownload.getHeight();
                continue;
            }
            final AdStyleInfo feedPortraitVideo = AdStyleInfo.FEED_PORTRAIT_VIDEO;
            if (styleId.equals(feedPortraitVideo.getStyleId())) {
                param.width = feedPortraitVideo.getWidth();
                param.height = feedPortraitVideo.getHeight();
                continue;
            }
            final AdStyleInfo feedPortraitVideoDownload = AdStyleInfo.FEED_PORTRAIT_VIDEO_DOWNLOAD;
            if (styleId.equals(feedPortraitVideoDownload.getStyleId())) {
                param.width = feedPortraitVideoDownload.getWidth();
                param.height = feedPortraitVideoDownload.getHeight();
                continue;
            }
            final AdStyleInfo feedLargeImg = AdStyleInfo.FEED_LARGE_IMG;
            if (styleId.equals(feedLargeImg.getStyleId())) {
                param.width = feedLargeImg.getWidth();
                param.height = feedLargeImg.getHeight();
                continue;
            }
            final AdStyleInfo feedSmallImg = AdStyleInfo.FEED_SMALL_IMG;
            if (styleId.equals(feedSmallImg.getStyleId())) {
                param.width = feedSmallImg.getWidth();
                param.height = feedSmallImg.getHeight();
                continue;
            }
            final AdStyleInfo feedThreeImg = AdStyleInfo.FEED_THREE_IMG;
            if (styleId.equals(feedThreeImg.getStyleId())) {
                param.width = feedThreeImg.getWidth();
                param.height = feedThreeImg.getHeight();
                continue;
            }
            final AdStyleInfo feedLargeImgDownload = AdStyleInfo.FEED_LARGE_IMG_DOWNLOAD;
            if (styleId.equals(feedLargeImgDownload.getStyleId())) {
                param.width = feedLargeImgDownload.getWidth();
                param.height = feedLargeImgDownload.getHeight();
                continue;
            }
            final AdStyleInfo feedSmallImgDownload = AdStyleInfo.FEED_SMALL_IMG_DOWNLOAD;
            if (styleId.equals(feedSmallImgDownload.getStyleId())) {
                param.width = feedSmallImgDownload.getWidth();
                param.height = feedSmallImgDownload.getHeight();
                continue;
            }
            if (styleId.equals(feedLandscapeVideo.getStyleId())) {
                param.width = feedLandscapeVideo.getWidth();
                param.height = feedLandscapeVideo.getHeight();
                continue;
            }
            if (styleId.equals(feedLandscapeVideoDownload.getStyleId())) {
                param.width = feedLandscapeVideoDownload.getWidth();
                param.height = feedLandscapeVideoDownload.getHeight();
                continue;
            }
            if (styleId.equals(feedPortraitVideo.getStyleId())) {
                param.width = feedPortraitVideo.getWidth();
                param.height = feedPortraitVideo.getHeight();
                continue;
            }

            // 默认使用广告位配置的尺寸
            param.width = slot.getImgAcceptedWidth();
            // A style ID that matches none of the predefined styles gets the slot's accepted image
            // size. For example, on a slot accepting 600 by 300 images, an unrecognised style is
            // sent as 600 by 300.
            param.height = slot.getImgAcceptedHeight();
        }
        // A zero-length array argument lets toArray allocate one of the right size; an empty style
        // list gives an empty array.
        return params.toArray(new AdStyleParam[0]);
    }

    /**
     * 计算摘要并转为十六进制字符串
     */
    public static String hashHex(String in) {
        // The result starts as the input, so a null or empty input, or a NoSuchAlgorithmException
        // caught below, returns the input string unchanged instead of a digest.
        String result = in;
        if (!TextUtils.isEmpty(in)) {
            try {
                MessageDigest md = MessageDigest.getInstance("");
                md.update(in.getBytes());
                byte[] b = md.digest();
                // Signum 1 reads the digest bytes as a non-negative number, so toString(16) has no
                // minus sign. Leading zero digits are dropped by this conversion; for example, a
                // digest starting with byte 0x0A begins with "a" rather than "0a".
                BigInteger bi = new BigInteger(1, b);
                result = bi.toString(16);
                while (result.length() < 32) {
                    result = "" + result;
                }
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return result;
    }

    /**
     * 构建设备 IDs 数组
     */
    public static DeviceIdInfo[] buildDeviceIds() {
        // A null material gives an empty array, not the Unknown placeholder that is built further
        // down.
        AdMaterial material = SdkContext.getMaterial();
        if (material == null) {
            return new DeviceIdInfo[0];
        }

        List<DeviceIdInfo> idList = new ArrayList<>();

        // OAID
        String oaid = material.getOaid();
        // Each ID is included only when it is non-null and non-empty, and entries keep the order
        // OAID, IMEI, ANDROID_ID, MAC. For example, a material with only an Android ID and a MAC
        // yields two entries, ANDROID_ID then MAC.
        if (oaid != null && !oaid.isEmpty()) {
            DeviceIdInfo idInfo = new DeviceIdInfo();
            idInfo.type = "OAID";
            idInfo.value = oaid;
            // Each entry carries both the raw value and its hashHex form.
            idInfo.hash = hashHex(oaid);
            idList.add(idInfo);
        }

        // IMEI
        String imei = material.getImei();
        if (imei != null && !imei.isEmpty()) {
            DeviceIdInfo idInfo = new DeviceIdInfo();
            idInfo.type = "IMEI";
            idInfo.value = imei;
            idInfo.hash = hashHex(imei);
            idList.add(idInfo);
        }

        // Android ID
        String androidId = material.getAndroidId();
        if (androidId != null && !androidId.isEmpty()) {
            DeviceIdInfo idInfo = new DeviceIdInfo();
            idInfo.type = "ANDROID_ID";
            idInfo.value = androidId;
            idInfo.hash = hashHex(androidId);
            idList.add(idInfo);
        }

        // MAC 地址
        String mac = material.getMac();
        if (mac != null && !mac.isEmpty()) {
            DeviceIdInfo idInfo = new DeviceIdInfo();
            idInfo.type = "MAC";
            idInfo.value = mac;
            idInfo.hash = hashHex(mac);
            idList.add(idInfo);
        }

        // 如果没有任何 ID，提供一个默认值
        if (idList.isEmpty()) {
            // The placeholder is used only when a material exists but all four IDs are null or
            // empty. It has type Unknown and an empty value, and its hash is never set because
            // hashHex is not called for it.
            DeviceIdInfo idInfo = new DeviceIdInfo();
            idInfo.type = "Unknown";
            idInfo.value = "";
            idList.add(idInfo);
        }

        return idList.toArray(new DeviceIdInfo[0]);
    }


    /**
     * 解析样式（优先使用slot的样式，否则根据场景获取默认样式）
     */
    public static List<String> resolveStyles(QlickAdSlot slot) {
        // Slot-configured styles take priority over scene defaults. Conversion and deduplication
        // are left to AdStyleInfo, so repeated style IDs in the slot's list are not meant to reach
        // buildStyleParams twice.
        List<String> slotStyles = slot.getStyles();
        if (slotStyles != null && !slotStyles.isEmpty()) {
            // 广告位配置了样式，进行转换和去重
            return AdStyleInfo.convertAndDeduplicateStyles(slotStyles);
        }
        // 广告位未配置样式，根据场景获取默认样式
        String[] defaultStyles = AdStyleInfo.getDefaultStylesByScene(slot.getScene());
        // Scene defaults are copied into a new ArrayList, so the caller gets a list separate from
        // the array returned by getDefaultStylesByScene.
        List<String> styles = new ArrayList<>();
        for (String s : defaultStyles) {
            styles.add(s);
        }
        return styles;
    }
}
