/*
 * Requests a reward video ad for a slot through AdFacade, then in a Runnable posted to Scheduler
 * wraps the first returned AdData in an anonymous QlickRewardVideoAd and hands it to
 * onRewardVideoAdLoad. The shared RewardEventReporter receives each stage: the request before the
 * network call, then load success or no-ad, and later show, click, close, skip, video error,
 * completion and reward verification through a wrapper listener. Showing copies the ad's display
 * fields, a session id, the slot's mute setting and its skip time into an Intent for
 * QlickRewardVideoActivity. After a preload that left nothing out, the show uses CachedAdData
 * instead. The interaction and download listeners do not travel in the Intent; they are registered
 * with AdSessionManager.
 */
package com.zj.adx.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdError;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.ad2.AdListener2;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickAdStyle;
import com.zj.adx.sdk.api.QlickNative;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.facade.AdFacade;
import com.zj.adx.sdk.filter.AdRequest;
import com.zj.adx.sdk.image.ResourceDownloadManager;
import com.zj.adx.sdk.image.Scheduler;
import com.zj.adx.sdk.interf.QlickAd;
import com.zj.adx.sdk.interf.QlickAppDownloadListener;
import com.zj.adx.sdk.interf.QlickRewardVideoAd;
import com.zj.adx.sdk.lz.activity.QlickRewardVideoActivity;
import com.zj.adx.sdk.model.AdDisplayInfo;
import com.zj.adx.sdk.model.CachedAdData;
import com.zj.adx.sdk.report.RewardEventReporter;
import com.zj.adx.sdk.session.AdSessionManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Loads a reward video ad for a slot and gives the caller a QlickRewardVideoAd whose show opens
 * QlickRewardVideoActivity. rewardListener is shared by every ad this loader hands out, so the
 * last ad to set a listener decides it.
 */
public class RewardVideoLoader {
    /**
     * One reporter per loader, shared by every request made through it and every ad it hands out.
     */
    public RewardEventReporter eventReporter;
    /**
     * Set only by the constructor; the load path uses its own ctx argument instead.
     */
    public Context context;
    /**
     * Holds the last listener passed to setDownloadListener on any ad from this loader, including
     * null.
     */
    public QlickAppDownloadListener downloadListener;
    public WeakReference<? extends Activity> activityRef;
    /**
     * Holds the reporting wrapper built in setRewardAdInteractionListener, not the caller's own
     * listener.
     */
    public QlickRewardVideoAd.RewardAdInteractionListener rewardListener;

    public RewardVideoLoader(Context context) {
        this.context = context;
        this.eventReporter = new RewardEventReporter();
    }


    /**
     * Results reach listener asynchronously, through onError or onRewardVideoAdLoad. A successful
     * response with a null AdInfo2 produces neither callback.
     */
    public void loadRewardVideoAd(final Context ctx, final QlickAdSlot slot, final QlickNative.RewardVideoAdListener listener) {

        // AdFacade.requestAdInActivity takes an Activity, so any other Context fails at once with
        // 50003 before a request is reported.
        if (!(ctx instanceof Activity)) {
            listener.onError(50003, "Context 需要为 Activity");
            return;
        }
        // A null slot still loads; all reporting for it then uses the id "unknown".
        final String slotId = slot != null ? slot.getSlotID() : "unknown";
        eventReporter.reportRequest(ctx, slotId);

        // onSuccess defers its work through Scheduler.post, so onRewardVideoAdLoad is called from
        // that Runnable rather than directly from AdFacade's callback.
        AdFacade.requestAdInActivity((Activity) ctx, slot, new AdListener2<AdInfo2>() {
            @Override
            public void onSuccess(final AdInfo2 adInfo) {

                // A null adInfo is dropped silently: nothing is reported and the caller gets no
                // callback.
                if (adInfo != null) {
                    Scheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first ad is wrapped and shown, but preload still downloads
                            // the resources for the whole adInfo.
                            List<AdData> adItems = adInfo.getAds();
                            if (adItems.isEmpty() && listener != null) {
                                eventReporter.reportNoAd(ctx, slotId, adInfo, 10000, "没有获取到广告");
                                listener.onError(10000, "没有获取到广告");
                                return;
                            }

                            // Load success is reported before the ad object reaches the caller, so
                            // the report comes first even if the caller shows the ad at once.
                            eventReporter.reportLoadSuccess(ctx, slotId, adInfo);

                            final AdData adData = adItems.get(0);
                            // Kept so that showWithScenes can report an invalid scene or a display
                            // failure to the same load listener.
                            final QlickNative.RewardVideoAdListener callback = listener;
                            //设置回调的广告对象对象
                            callback.onRewardVideoAdLoad(new QlickRewardVideoAd() {

                                // set when preloading left no usable resources
                                private boolean showDisabled = false;

                                // Set to true only by a preload of this ad whose outList is empty;
                                // then its shows use CachedAdData.
                                private boolean preloadSucceeded = false;

                                @Override
                                public String getPrice() {
                                    return adData.getPrice();
                                }

                                @Override
                                public String getCreative_id() {
                                    return adData.getCreativeId();
                                }

                                @Override
                                public AdRequest getAdFilterAdapter() {
                                    return null;
                                }

                                // The outcome sets the two flags that showWithScenes reads. A show
                                // started before onComplete therefore uses the network AdData and
                                // is never disabled.
                                @Override
                                public void preload(final QlickAd.PreloadListener listener) {
                                    ResourceDownloadManager.getInstance(ctx).preloadAd(adInfo, new ResourceDownloadManager.BatchListener() {
                                        @Override
                                        public void onBatchProgress(int completed, int total) {
                                        }

                                        // Keeps only the most recent onError message. It is what
                                        // onPreloadFailed receives, and it stays null if no
                                        // onError arrived before onComplete.
                                        private String errorMessage;

                                        @Override
                                        public void onError(String errorMsg) {
                                            this.errorMessage = errorMsg;
                                        }

                                        @Override
                                        public void onComplete(List<String> successSet, List<String> outList) {
                                            // Success means nothing was left out: outList is null
                                            // or empty, as when 3 of 3 resources downloaded. A
                                            // single leftover, such as 1 of 3, fails the preload.
                                            // The ad still stays showable unless successSet is
                                            // empty.
                                            if (outList == null || outList.isEmpty()) {
                                                preloadSucceeded = true;
                                                if (listener != null) {
                                                    listener.onPreloadSuccess();
                                                }
                                            } else {
                                                if (listener != null) {
                                                    listener.onPreloadFailed(errorMessage);
                                                }
                                            }
                                            // An empty successSet disables all later shows of this
                                            // ad. This holds even when outList was also empty, in
                                            // which case preloadSucceeded is set as well.
                                            if (successSet.isEmpty()) {
                                                showDisabled = true;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public int getInteractionType() {
                                    return adData.getInteractionType();
                                }

                                // The listener goes onto the loader field, which all of this
                                // loader's ads share. It is registered with AdSessionManager only
                                // when non-null, so passing null clears the field but leaves
                                // AdSessionManager's earlier listener in place.
                                @Override
                                public void setDownloadListener(QlickAppDownloadListener listener) {
                                    downloadListener = listener;
                                    if (listener != null) {
                                        AdSessionManager.getInstance().setDownloadListener(listener);
                                    }
                                }

                                @Override
                                public void destroy() {

                                }

                                @Override
                                public Map<String, Object> getMediaExtraInfo() {
                                    return Collections.emptyMap();
                                }

                                @Override
                                public String getAdId() {
                                    return adInfo.getAdId();
                                }

                                // Each event is reported first and then forwarded to the caller's
                                // listener, so a null listener still gets every event reported.
                                // The new wrapper replaces any earlier one both on the loader and
                                // in AdSessionManager.
                                @Override
                                public void setRewardAdInteractionListener(QlickRewardVideoAd.RewardAdInteractionListener rewardListener) {
                                    RewardVideoLoader.this.rewardListener = new QlickRewardVideoAd.RewardAdInteractionListener() {
                                        @Override
                                        public void onAdShow() {
                                            eventReporter.reportShow(ctx, slotId, adInfo, slot, QlickRewardVideoActivity.class);
                                            if (rewardListener != null) {
                                                rewardListener.onAdShow();
                                            }
                                        }

                                        @Override
                                        public void onAdClick() {
                                            // The click is reported against adInfo without naming
                                            // a specific AdData.
                                            eventReporter.reportClick(ctx, slotId, adInfo, (AdData) null, slot);
                                            if (rewardListener != null) {
                                                rewardListener.onAdClick();
                                            }
                                        }

                                        @Override
                                        public void onAdClose() {
                                            eventReporter.reportClose(ctx, slotId, adInfo, slot);

                                            if (rewardListener != null) {
                                                rewardListener.onAdClose();
                                            }
                                        }

                                        @Override
                                        public void onVideoError() {

                                            // Video errors are reported with code 50009 and the
                                            // message "VideoError" whatever the cause, since no
                                            // detail reaches this callback.
                                            eventReporter.reportVideoError(ctx, slotId, adInfo, 50009, "VideoError");
                                            if (rewardListener != null) {
                                                rewardListener.onVideoError();
                                            }
                                        }

                                        @Override
                                        public void onVideoComplete() {
                                            eventReporter.reportVideoComplete(ctx, slotId, adInfo, slot);
                                            if (rewardListener != null) {
                                                rewardListener.onVideoComplete();
                                            }
                                        }

                                        @Override
                                        public void onSkippedVideo() {
                                            eventReporter.reportSkip(ctx, slotId, adInfo, slot);
                                            if (rewardListener != null) {
                                                rewardListener.onSkippedVideo();
                                            }
                                        }

                                        @Override
                                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                            eventReporter.reportRewardVerify(ctx, slotId, adInfo, slot);
                                            if (rewardListener != null) {
                                                rewardListener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                                            }
                                        }

                                    };
                                    AdSessionManager.getInstance().setRewardAdInteractionListener(RewardVideoLoader.this.rewardListener);
                                }

                                // Once showDisabled is set, the method does nothing and gives no
                                // callback. Only CUSTOMIZE_SCENES starts the activity; any other
                                // scene reports 50000 to the load listener instead.
                                public final void showWithScenes(Activity activity, QlickAdStyle.RitScenes ritScenes, String sdkExtraData) {
                                    if (!showDisabled) {
                                        if (QlickAdStyle.RitScenes.CUSTOMIZE_SCENES == ritScenes) {

                                            Intent intent = new Intent(activity, QlickRewardVideoActivity.class);

                                            AdData useAd = adData;

                                            // use the locally cached resources once preloading has finished
                                            if (preloadSucceeded) {
                                                useAd = new CachedAdData(ctx, useAd);
                                            }

                                            // AdDisplayInfo.from flattens the chosen AdData,
                                            // cached or not, into the fields copied into the
                                            // Intent below; a null result is reported as 50009.
                                            AdDisplayInfo ad = AdDisplayInfo.from(useAd);
                                            if (ad == null && callback != null) {
                                                callback.onError(50009, "获取广告失败");
                                                return;
                                            }

                                            // A new session id is built on every show from adInfo,
                                            // the chosen AdData and slot; the activity receives it
                                            // as mSessionId.
                                            String sessionId = AdSessionManager.getInstance().createSessionId(adInfo, useAd, slot);
                                            // Only the APP ad type is sent as "APP"; every other
                                            // type is sent as "H5".
                                            switch (ad.adType) {
                                                case APP:
                                                    intent.putExtra("adtype", "APP");
                                                    break;
                                                default:
                                                    intent.putExtra("adtype", "H5");
                                                    break;
                                            }

                                            // The empty default gives the mute check a list when
                                            // there is no config manager. getCreatives may still
                                            // return null, and the check below handles that too.
                                            List<AdCreative> adCreatives = Collections.<AdCreative>emptyList();
                                            if (SdkContext.getInstance().getConfigManager() != null) {
                                                adCreatives = SdkContext.instance.getConfigManager().getCreatives(slotId);
                                            }
                                            intent.putExtra("btnText", ad.buttonText);
                                            intent.putExtra("mDownloadUrl", ad.downloadUrl);
                                            intent.putExtra("mIconUrl", ad.iconUrl);
                                            intent.putExtra("mMainTitle", ad.mainTitle);
                                            intent.putExtra("mPkgName", ad.packageName);
                                            intent.putExtra("mSubTitle", ad.subTitle);
                                            intent.putExtra("mVideoUrl", ad.videoUrl);
                                            intent.putExtra("mJumpUrl", ad.jumpUrl);
                                            intent.putExtra("mUniqueKey", ad.uniqueKey);
                                            intent.putExtra("mBigPicUrl", ad.bigPicUrl);
                                            // Mute is false by default. It is true only when the
                                            // slot's first creative exists and its isDefaultMute
                                            // returns true; with no config manager the list is
                                            // empty, so the value is false.
                                            intent.putExtra("mDefaultMute", adCreatives == null || adCreatives.isEmpty() || adCreatives.get(0) == null || !adCreatives.get(0).isDefaultMute() ? false : true);
                                            intent.putExtra("mSessionId", sessionId);
                                            long customizeSecond = 0;
                                            // The skip time stays 0 unless both the slot and its
                                            // scene config are present; a null slot passes the
                                            // outer test but fails the inner one.
                                            if (slot == null || slot.getSceneConfig() != null) {
                                                if (slot != null) {
                                                    customizeSecond = slot.getSceneConfig().getSkipTime();
                                                }
                                            }
                                            intent.putExtra("mDefaultSkipTime", customizeSecond);
                                            // The activity passed to show starts
                                            // QlickRewardVideoActivity, not the ctx used for
                                            // loading.
                                            activity.startActivity(intent);
                                        } else {
                                            if (callback != null) {
                                                callback.onError(50000, "场景无效");
                                            }
                                        }
                                    }
                                }

                                // Shorthand for the customize scene, which is the only scene that
                                // leads to a show.
                                @Override
                                public void showRewardVideoAd(Activity activity) {
                                    showWithScenes(activity, QlickAdStyle.RitScenes.CUSTOMIZE_SCENES, QlickAdStyle.RitScenes.CUSTOMIZE_SCENES.getScenesName());
                                }

                            });


                        }
                    });
                }
            }

            // The AdError's code and message are passed through unchanged; unlike the no-ad case,
            // nothing goes to eventReporter.
            @Override
            public void onError(AdError info) {
                listener.onError(info.getCode(), info.getMessage());
            }
        });
    }
}
