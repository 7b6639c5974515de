/*
 * Loads a short-video content feed for one ad position and puts later episodes behind a rewarded
 * ad. loadConfig asks the server for the position's config and takes the head entry of the first
 * sort info. loadAdapter then builds that entry's local adapter class by reflection and hands it,
 * with the entry, to a VideoContentLoad. The status listener bound to that loader does three
 * things: it supplies the copied episode counts and drama mode, it forwards load results to the
 * caller, and on doTask it loads and shows a rewarded ad whose reward unlocks content. Errors are
 * sent to ErrorManager tagged with posId, and release clears the caller's references and destroys
 * the loader and the reward ad.
 */
package com.kc.openset.video;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.kc.openset.ad.AdAllListBean;
import com.kc.openset.ad.AdSortInfoBean;
import com.kc.openset.ad.OSETHttpUtils;
import com.kc.openset.ad.SortBean;
import com.kc.openset.ad.base.bridge.video.VideoContentBridge;
import com.kc.openset.ad.base.video.VideoContentLoad;
import com.kc.openset.ad.base.video.VideoContentStatusListener;
import com.kc.openset.ad.config.AdType;
import com.kc.openset.ad.config.AdapterType;
import com.kc.openset.ad.listener.OSETRewardAdLoadListener;
import com.kc.openset.ad.listener.OSETRewardListener;
import com.kc.openset.ad.reward.OSETRewardAd;
import com.kc.openset.ad.reward.OSETRewardVideo;
import com.kc.openset.bean.VideoContentConfigBean;
import com.kc.openset.bean.VideoContentItem;
import com.kc.openset.config.LocalAdapterConfig;
import com.kc.openset.util.ActivityUtils;
import com.kc.openset.util.CollectionUtils;
import com.kc.openset.util.ErrorManager;
import com.kc.openset.util.LogUtils;
import com.kc.openset.util.TrackUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Queue;

public class VideoTubeManager {
    private final String posId;
    /**
     * Held weakly so the manager does not keep the activity alive; release sets it to null, which
     * loadRewardAd then treats the same as a dead activity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set to null by release, and every use below checks it first, so callbacks that arrive after
     * release reach no caller.
     */
    private OSETVideoTuBeListener listener;
    private final AdType adType;
    private final int freeEpisodeCount;
    private final int unlockEpisodeCount;
    private final VideoTubeDramaMode dramaMode;
    private final String rewardPosId;
    private final String userId;
    /**
     * The last reward ad that loaded successfully; it is destroyed when a newer one replaces it,
     * or by release.
     */
    private OSETRewardAd rewardAd;
    /**
     * Null until loadAdapter has found the adapter constructor, and null again after release; the
     * public playback methods do nothing while it is null.
     */
    private VideoContentLoad contentLoad;


    /**
     * Config values are copied once here, so later changes to the config object are not seen.
     */
    public VideoTubeManager(Activity activity, VideoTubeConfig config, OSETVideoTuBeListener listener) {
        this.posId = config.getPosId();
        this.listener = listener;
        this.adType = config.getAdType();
        this.freeEpisodeCount = config.getFreeEpisodeCount();
        this.unlockEpisodeCount = config.getUnlockEpisodeCount();
        this.dramaMode = config.getDramaMode();
        this.rewardPosId = config.getRewardPosId();
        this.userId = config.getUserId();
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Results arrive asynchronously through the listener. An empty or null posId fails at once
     * with code 70039, but only when a listener is set, and nothing is sent to ErrorManager on
     * that path.
     */
    public void loadConfig() {
        if (TextUtils.isEmpty(posId)) {
            if (listener == null) return;
            listener.onLoadFail(String.valueOf(70039), "未设置posId，请检查配置。setPosId(String)方法是否调用或者入参是否是空");
            return;
        }
        OSETHttpUtils.getInstance().requestAdConfig(adType, posId, 10, new OSETHttpUtils.ICallBack() {
            @Override
            public void onLoadFail(String code, String message) {
                reportErrorMessage(code, message);
                LogUtils.writeD("VideoContentManager", "错误码=" + code + " 错误信息=" + message);
            }

            @Override
            public void onSuccess(AdAllListBean adAllListBean) {
                // Only the head of each queue is used. isEmpty covers a null or empty queue, and
                // the poll result is still checked, so any gap fails with 70040 before an adapter
                // is built.
                Queue<AdSortInfoBean> adSortInfoBeans = adAllListBean.getAdSortInfoBeans();
                if (CollectionUtils.isEmpty(adSortInfoBeans)) {
                    reportErrorMessage(String.valueOf(70040), "短视频配置异常，请联系技术人员处理。adSortInfoBeans=null。");
                    return;
                }
                AdSortInfoBean adSortInfoBean = adSortInfoBeans.poll();
                if (adSortInfoBean == null) {
                    reportErrorMessage(String.valueOf(70040), "短视频配置异常，请联系技术人员处理。adSortInfoBean=null");
                    return;
                }
                Queue<SortBean> sortBeanList = adSortInfoBean.getSortBeans();
                if (CollectionUtils.isEmpty(sortBeanList)) {
                    reportErrorMessage(String.valueOf(70040), "短视频配置异常，请联系技术人员处理。sortBeanList=empty");
                    return;
                }
                SortBean sortBean = sortBeanList.poll();
                if (sortBean == null) {
                    reportErrorMessage(String.valueOf(70040), "短视频配置异常，请联系技术人员处理。sortBean=null");
                    return;
                }
                loadAdapter(sortBean);
            }
        });
    }

    /**
     * Finds the adapter class registered for this seat id under the tube adapter type and builds
     * it. Every failure here is reported with 70039 but is not passed to the caller's listener.
     */
    private void loadAdapter(SortBean sortBean) {
        String sdkAdSeatsId = sortBean.getSdkAdSeatsId();
        VideoContentConfigBean videoContentConfigBean = LocalAdapterConfig.getVideoContentConfig(sdkAdSeatsId, AdapterType.ADAPTER_TYPE_VIDEO_CONTENT_TUBE);
        if (videoContentConfigBean == null) {
            LogUtils.writeE("VideoContentManager", sdkAdSeatsId + " 视频内容加载失败，本地配置异常 videoContentConfigBean=null");
            reportErrorMessage(String.valueOf(70039), "视频内容加载失败，本地配置异常。videoContentConfigBean=null");
            return;
        }
        Class sdkAdapterClass = videoContentConfigBean.getSdkAdapterClass();
        if (sdkAdapterClass == null) {
            LogUtils.writeE("VideoContentManager", sdkAdSeatsId + " 视频内容加载失败,本地适配器异常。sdkAdapterClass=null");
            reportErrorMessage(String.valueOf(70039), "视频内容加载失败，本地配置异常。sdkAdapterClass=null");
            return;
        }
        try {
            // Needs a no-argument constructor; without one, NoSuchMethodException is thrown and
            // caught below, as is a ClassCastException if the instance is not a
            // VideoContentBridge.
            Constructor sdkAdapterConstructor = sdkAdapterClass.getDeclaredConstructor();
            contentLoad = new VideoContentLoad();
            VideoContentBridge videoContentBridge = (VideoContentBridge) sdkAdapterConstructor.newInstance();
            // The listener is bound before init and load, so callbacks fired while the content
            // loads are not lost.
            bindContentListener(contentLoad);
            contentLoad.init(sortBean, videoContentBridge);
            contentLoad.setAdType(AdType.AD_TYPE_VIDEO_CONTENT_TUBE);
            contentLoad.load();
        } catch (Exception e) {
            LogUtils.writeE("VideoContentManager", sdkAdSeatsId + " 视频内容加载失败,加载过程中出现异常，message=" + TrackUtils.getTrackStr(e));
            reportErrorMessage(String.valueOf(70039), "视频内容加载失败，请求过程出现异常 message=" + TrackUtils.getTrackStr(e));
        }
    }

    /**
     * The counts and drama mode come from fields copied in the constructor, so each query returns
     * the same values for the life of this manager.
     */
    private void bindContentListener(VideoContentLoad contentLoad) {
        contentLoad.setStatusListener(new VideoContentStatusListener() {

            @Override
            public int getFreeEpisodeCount() {
                return freeEpisodeCount;
            }

            @Override
            public int getUnlockEpisodeCount() {
                return unlockEpisodeCount;
            }

            @Override
            public VideoTubeDramaMode getTubeDramaMode() {
                return dramaMode;
            }

            // The loader calls doTask when content needs unlocking; the unlock outcome comes back
            // through onReward or the failure callbacks in loadRewardAd.
            @Override
            public void doTask() {
                LogUtils.writeD("VideoContentManager", "doTask");
                loadRewardAd();
            }

            @Override
            public void doVideoPaused(VideoContentItem videoContentItem) {
                LogUtils.writeD("VideoContentManager", "doVideoPaused->videoContentItem=" + videoContentItem);
            }

            @Override
            public void doVideoStart(VideoContentItem videoContentItem) {
                LogUtils.writeD("VideoContentManager", "doVideoStart->videoContentItem=" + videoContentItem);
            }

            @Override
            public void doVideoResume(VideoContentItem videoContentItem) {
                LogUtils.writeD("VideoContentManager", "doVideoResume->videoContentItem=" + videoContentItem);
            }

            @Override
            public void doVideoCompleted(VideoContentItem videoContentItem) {
                LogUtils.writeD("VideoContentManager", "doVideoPaused->doVideoCompleted=" + videoContentItem);
            }

            // The fragment is handed over together with this manager, so the caller's result
            // object can reach the manager's own methods.
            @Override
            public void onLoadSuccess(Fragment fragment) {
                if (listener != null) {
                    VideoContentResultImp videoContentResultImp = new VideoContentResultImp(fragment, VideoTubeManager.this);
                    listener.onLoadSuccess(videoContentResultImp);
                }
            }

            @Override
            public void onLoadFail(String code, String message) {
                if (listener != null) {
                    listener.onLoadFail(code, message);
                }
            }

            // Playback errors go to ErrorManager only, not to the caller's listener.
            @Override
            public void doVideoError(VideoContentItem videoContentItem, String code, String message) {
                LogUtils.writeD("VideoContentManager", "doVideoPaused->doVideoError=" + videoContentItem + " errorCode=" + code + " errorMessage=" + message);
                reportErrorMessage(code, message);
            }
        });
    }

    /**
     * All reports carry posId, including those about the reward flow, which uses rewardPosId.
     */
    private void reportErrorMessage(String errorCode, String message) {
        ErrorManager.requestErrorMessage(errorCode, message, posId);
    }

    /**
     * 视频内容是否准备完成
     *
     * @return true/false
     */
    public boolean isReady() {
        // False before loadAdapter has created the loader and after release.
        return contentLoad != null && contentLoad.isReady();
    }

    /**
     * setActive, pausePlayback, resumePlayback and setSoundEnabled all pass straight to the loader
     * and do nothing before loading or after release.
     */
    public void setActive(boolean isActive) {
        if (contentLoad != null) {
            contentLoad.setActive(isActive);
        }
    }

    public void pausePlayback() {
        if (contentLoad != null) {
            contentLoad.pause();
        }
    }

    public void resumePlayback() {
        if (contentLoad != null) {
            contentLoad.resume();
        }
    }

    /**
     * 触发解锁流程
     */
    private void loadRewardAd() {
        // After release activityRef is null, so the unlock fails here with 70009. The caller's
        // listener gets no unlockFail on this path.
        if (activityRef == null || !ActivityUtils.isActivityAlive(activityRef.get())) {
            reportErrorMessage(String.valueOf(70009), "解锁失败，activity异常");
            return;
        }
        // The shared OSETRewardVideo instance is set up again on each call with this manager's
        // user id, activity and rewardPosId before loading.
        OSETRewardVideo.getInstance()
                .setUserId(userId)
                .setContext(activityRef.get())
                .setPosId(rewardPosId)
                .loadAd(new OSETRewardAdLoadListener() {
                    @Override
                    public void onLoadFail(String code, String msg) {
                        // ErrorManager gets 70041 with the ad's own code and message appended,
                        // while the caller's listener receives the ad's original code and message.
                        reportErrorMessage(String.valueOf(70041), "解锁失败，code=" + code + "、message=" + msg);
                        if (listener != null) {
                            listener.unlockFail(code, msg);
                        }
                    }

                    @Override
                    public void onLoadSuccess(OSETRewardAd dataBean) {
                        // The ad of an earlier unlock is destroyed before this one replaces it.
                        if (rewardAd != null && rewardAd != dataBean) {
                            rewardAd.destroy();
                        }
                        rewardAd = dataBean;
                        // Checked again because the activity may have died, or release() may have
                        // run, while the ad was loading. The ad is then never shown, so it is
                        // destroyed here, as release() may already be past.
                        if (activityRef == null || !ActivityUtils.isActivityAlive(activityRef.get())) {
                            reportErrorMessage(String.valueOf(70009), "解锁失败，activity异常");
                            dataBean.destroy();
                            rewardAd = null;
                            return;
                        }
                        // The activity is read from the weak reference again here, after the
                        // liveness check just above.
                        dataBean.showAd(activityRef.get(), new OSETRewardListener() {
                            @Override
                            public void onShow() {
                                LogUtils.writeD("VideoContentManager", "onShow key" + dataBean.getRequestId());
                            }

                            @Override
                            public void onClick() {
                                LogUtils.writeD("VideoContentManager", "onClick");
                            }

                            @Override
                            public void onReward() {
                                // The loader is unlocked before the caller is told, so content is
                                // already unlocked when unlockSuccess runs.
                                if (contentLoad != null) {
                                    contentLoad.onUnlocked();
                                }
                                if (listener != null) {
                                    listener.unlockSuccess();
                                }
                            }

                            @Override
                            public void onVideoStart() {
                                LogUtils.writeD("VideoContentManager", "onVideoStart");
                            }

                            @Override
                            public void onVideoEnd() {
                                LogUtils.writeD("VideoContentManager", "onVideoEnd key=" + dataBean.getRequestId());
                            }

                            @Override
                            public void onClose() {
                                LogUtils.writeD("VideoContentManager", "onClose key=" + dataBean.getRequestId());
                            }

                            @Override
                            public void onError(String code, String message) {
                                // A show failure is handled like a load failure: it is reported as
                                // 70041 and the caller gets the original code through unlockFail.
                                LogUtils.writeD("VideoContentManager", "onError code=" + code + " message=" + message);
                                reportErrorMessage(String.valueOf(70041), "解锁失败，code=" + code + "、message=" + message);
                                if (listener != null) {
                                    listener.unlockFail(code, message);
                                }
                            }

                            @Override
                            public void onServiceResponse(int code) {
                                LogUtils.writeD("VideoContentManager", "onServiceResponse code=" + code);
                            }
                        });
                    }
                });
    }

    public void setSoundEnabled(boolean isSoundEnabled) {
        if (contentLoad != null) {
            contentLoad.setSoundEnabled(isSoundEnabled);
        }
    }

    /**
     * The listener and activity are cleared first, so callbacks arriving later reach no caller and
     * a reward ad still loading is destroyed in onLoadSuccess. A second call is harmless because
     * each object is nulled after it is destroyed.
     */
    public void release() {
        listener = null;
        activityRef = null;
        if (contentLoad != null) {
            contentLoad.destroy();
            contentLoad = null;
        }
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }
}
