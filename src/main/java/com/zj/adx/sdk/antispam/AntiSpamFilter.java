/*
 * Decides whether an ad request may go ahead by comparing it with the creatives cached locally for
 * the same vendor. A missing request or slot info passes, and slot info without a vendor, slot id
 * or app id fails. Otherwise the repository's creatives for that vendor are walked until one has
 * the same app id and slot id. That creative's targeting sets, merged with the SDK-wide sets, must
 * match the request, and its device and app blacklists must not. If there is no repository or no
 * matching creative, the request passes.
 */
package com.zj.adx.sdk.antispam;

import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.SlotInfo;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.request.AdRequest;
import com.zj.adx.sdk.repository.AdRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * 反欺诈过滤器，用于判断一个 AdRequest 是否符合反欺诈策略，是否可以继续发起广告请求。
 */
public class AntiSpamFilter {

    /**
     * Shared instance, created when the class loads; the class keeps no state, so callers may also
     * build their own.
     */
    public static final AntiSpamFilter instance = new AntiSpamFilter();

    public static AntiSpamFilter getInstance() {
        return instance;
    }

    /**
     * 如果反欺诈策略通过，则返回 <code>true</code>，否则返回 <code>false</code> 。
     *
     * @param adRequest  广告请求。
     */
    public boolean passesFilter(final AdRequest adRequest) {
        if (adRequest == null) {
            return true;
        }

        SlotInfo slotInfo = adRequest.getSlotInfo();
        if (slotInfo == null) {
            return true;
        }

        String vendor = slotInfo.vendor;
        String slotId = slotInfo.slotId;
        String appId = slotInfo.appId;
        if (TextUtils.isEmpty(vendor) || TextUtils.isEmpty(slotId) || TextUtils.isEmpty(appId)) {
            return false;
        }

        AdRepository adRepository = SdkContext.getInstance().getAdRepository();

        // Starts as true so that a missing repository, or a vendor with no creative for this app
        // and slot, lets the request through.
        boolean adRequestMatched = true;

        if (adRepository != null) {
            for (AdCreative adCreative : adRepository.getCreatives(vendor)) {
                // Only the first creative whose app id and slot id both equal the request's is
                // judged; the break at the end of this block skips later creatives even if this
                // one rejects the request.
                if (adCreative != null && appId.equals(adCreative.getAppId()) && slotId.equals(adCreative.getSlotId())) {
                    // 第一步，首先判断 adRequest 是否匹配中了这条本地缓存的广告的投放规则。
                    Set<String> adRequestDeviceIds = new HashSet<>();
                    // Each set is the union of the creative's ids and the SDK-wide ids. An empty
                    // union means no targeting on that axis, so that half of the match counts as
                    // met.
                    adRequestDeviceIds.addAll(adCreative.getDeviceIds());
                    adRequestDeviceIds.addAll(SdkContext.instance.getDeviceIds());

                    Set<String> adRequestAppIds = new HashSet<>();
                    adRequestAppIds.addAll(adCreative.getAppIds());
                    adRequestAppIds.addAll(SdkContext.instance.getAppIds());

                    // Example: with no device ids anywhere and app ids {a, b}, the result is just
                    // adRequest.matchesAppIds({a, b}).
                    adRequestMatched =
                            (adRequestDeviceIds.isEmpty() || adRequest.matchesDeviceIds(adRequestDeviceIds)) &&
                                    (adRequestAppIds.isEmpty() || adRequest.matchesAppIds(adRequestAppIds));
                    if (adRequestMatched) {
                        // 如果 adRequest 命中了符合投放要求的广告素材，则在此判断这条广告素材是否需要屏蔽。

                        // 第二步，使用广告素材预定义的黑名单与广告请求参数做校验，尝试找到一条规则可以屏蔽广告推送。
                        Set<String> adMaterialDeviceBlackList = adCreative.getDeviceBlackList();
                        Set<String> adMaterialAppBlackList = adCreative.getAppBlackList();
                        // A null or empty blacklist blocks nothing. A hit in either the device
                        // list or the app list is enough to reject the request.
                        if ((adMaterialDeviceBlackList != null && !adMaterialDeviceBlackList.isEmpty() && adRequest.matchesDeviceIds(adMaterialDeviceBlackList)) ||
                                (adMaterialAppBlackList != null && !adMaterialAppBlackList.isEmpty() && adRequest.matchesAppIds(adMaterialAppBlackList))) {
                            adRequestMatched = false;
                        }
                    }
                    // 只按第一条匹配的广告素材判断。
                    break;
                }
            }
        }
        return adRequestMatched;
    }
}
