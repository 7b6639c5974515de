/*
 * Loads a splash ad for an Activity held through a weak reference, then on the UI thread hands the
 * caller a QlickSplashAd that wraps a fresh SplashAdImpl. Request, load success or failure, no-ad,
 * show, click, skip and time-over events all go to one SplashEventReporter. Interaction events are
 * reported before they are forwarded through SplashListenerWrapper. The returned ad puts the
 * impl's view into either the container passed to show or the one stored on the slot, and a
 * container with no parent is swapped for the slot's original container. Load success is reported
 * before the ad list is checked, so an empty result is reported both as a success and as no ad.
 */
package com.zj.adx.sdk.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdError;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.ad2.AdListener2;
import com.zj.adx.sdk.ad2.SlotInfo;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickNative;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.facade.AdFacade;
import com.zj.adx.sdk.filter.AdRequest;
import com.zj.adx.sdk.image.ResourceDownloadManager;
import com.zj.adx.sdk.interf.QlickAd;
import com.zj.adx.sdk.interf.QlickAppDownloadListener;
import com.zj.adx.sdk.interf.QlickSplashAd;
import com.zj.adx.sdk.report.SplashEventReporter;
import com.zj.adx.sdk.wrapper.SplashListenerWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

public class SplashAdManager {


    public static final String TAG = "QlickSplashAdManager:";

    /**
     * Held weakly so the manager does not keep the Activity alive; once the reference is cleared,
     * loadSplashAd fails with 50003.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Replaced on each successful load; each returned ad keeps its own reference to its impl.
     */
    public SplashAdImpl splashAd;
    public final SplashEventReporter reporter;

    public SplashAdManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        reporter = new SplashEventReporter();
    }

    public void loadSplashAd(final QlickAdSlot slot, final QlickNative.SplashAdListener listener) {

        final Activity activity = activityRef.get();

        // A cleared weak reference ends the load with 50003 before any request is reported.
        if (activity == null && listener != null) {
            listener.onError(50003, "Activity 不可用");
            return;
        }

        // A null slot is still requested; reporting then uses the id "unknown".
        String slotID = slot != null ? slot.getSlotID() : "unknown";
        final String finalSlotID = slotID;


        reporter.reportRequest(activity, slotID);

        // From here the callbacks hold the Activity strongly until they finish.
        AdFacade.loadAdInActivity(activity, slot, new AdListener2<AdInfo2>() {
            @Override
            public void onSuccess(final AdInfo2 adInfo) {
                // An exception thrown while reporting or posting becomes error 50011.
                // runOnUiThread runs the Runnable immediately when already on the UI thread, so
                // this catch covers the Runnable's exceptions only in that case.
                try {
                    reporter.reportLoadSuccess(activity, finalSlotID, adInfo);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The impl, with its view and orientation sensor, is created and bound
                            // to the slot even when the checks below find no ad.
                            splashAd = new SplashAdImpl(activity, listener);
                            splashAd.bindAdSlot(slot);
                            // A null adInfo is reported as no-ad with 10000, after load success
                            // has already been reported for it.
                            if (adInfo == null) {
                                reporter.reportNoAd(activity, finalSlotID, adInfo, 10000, "没有获取到广告");
                                listener.onError(10000, "没有获取到广告");
                                return;
                            }

                            final List<AdData> ads = adInfo.getAds();

                            if (ads.isEmpty()) {
                                reporter.reportNoAd(activity, finalSlotID, adInfo, 10000, "没有获取到广告");
                                listener.onError(10000, "没有获取到广告");
                                return;
                            }

                            // Only the first ad is used. Preload and destroy still act on the
                            // whole adInfo.
                            final AdData adItem = ads.get(0);
                            QlickSplashAd splashResult = new QlickSplashAd() {

                                private String adId;
                                private AdRequest filterAdapter;
                                private boolean shown = false;
                                // This ad's own impl, kept when a later load replaces the
                                // manager's splashAd.
                                private final SplashAdImpl splashAd = SplashAdManager.this.splashAd;

                                {
                                    // The adapter is built once per ad from the slot and the first
                                    // AdData, and it also supplies the SlotInfo that getAdId
                                    // reads.
                                    filterAdapter = new com.zj.adx.sdk.adapter.DefaultAdFilterAdapter(slot, adItem);
                                }

                                @Override
                                public void preload(final QlickAd.PreloadListener listener) {
                                    ResourceDownloadManager.getInstance(SdkContext.getContext()).preloadAd(adInfo, new ResourceDownloadManager.BatchListener() {
                                        @Override
                                        public void onBatchProgress(int completed, int total) {
                                        }

                                        private String errorMessage;

                                        @Override
                                        public void onError(String errorMsg) {
                                            this.errorMessage = errorMsg;
                                        }

                                        @Override
                                        public void onComplete(List<String> successSet, List<String> outList) {
                                            if (outList == null || outList.isEmpty()) {
                                                if (listener != null) {
                                                    listener.onPreloadSuccess();
                                                }
                                            } else {
                                                if (listener != null) {
                                                    listener.onPreloadFailed(errorMessage);
                                                }
                                            }
                                        }
                                    });
                                }


                                @Override
                                public void preload() {
                                    preload(null);
                                }

                                // The id is computed lazily from the adapter's SlotInfo. A null or
                                // empty id is never cached, so each call asks again until a
                                // non-empty one is found.
                                @Override
                                public String getAdId() {
                                    if (TextUtils.isEmpty(adId)) {
                                        SlotInfo slotInfo = filterAdapter.getSlotInfo();
                                        if (slotInfo != null) {
                                            adId = slotInfo.getAdId();
                                        }
                                    }
                                    return adId;
                                }

                                @Override
                                public String getCreative_id() {
                                    return adItem.getCreativeId();
                                }

                                @Override
                                public String getPrice() {
                                    return adItem.getPrice();
                                }

                                // Needs show(ViewGroup) to have run first, because only its
                                // bindAdData call sets the AdData that the impl reads here.
                                @Override
                                public int getInteractionType() {
                                    return splashAd.getInteractionType();
                                }

                                @Override
                                public AdRequest getAdFilterAdapter() {
                                    return filterAdapter;
                                }

                                @Override
                                public void setDownloadListener(QlickAppDownloadListener listener) {
                                    splashAd.setDownloadListener(listener);
                                }

                                @Override
                                public void destroy() {
                                    ResourceDownloadManager.getInstance(SdkContext.getContext()).cancelAd(adInfo);
                                }

                                @Override
                                public void setSplashInteractionListener(QlickSplashAd.AdInteractionListener splashInteractionListener) {
                                    // The caller's listener is wrapped twice:
                                    // SplashListenerWrapper goes around it, and a reporting
                                    // listener goes around that. Each event is therefore reported
                                    // before it is forwarded.
                                    final AdInteractionListener wrapped = new SplashListenerWrapper(adInfo, splashInteractionListener);

                                    splashAd.setSplashInteractionListener(new AdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {
                                            reporter.reportClick(activity, finalSlotID, adInfo, (AdData) null, slot);
                                            wrapped.onAdClicked(view, type);
                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {
                                            reporter.reportShow(activity, finalSlotID, adInfo, slot, view);
                                            wrapped.onAdShow(view, type);
                                        }

                                        @Override
                                        public void onAdSkip() {
                                            reporter.reportSkip(activity, finalSlotID, adInfo, slot);
                                            wrapped.onAdSkip();
                                        }

                                        @Override
                                        public void onAdTimeOver() {
                                            reporter.reportTimeOver(activity, finalSlotID, adInfo, slot);
                                            wrapped.onAdTimeOver();
                                        }
                                    });
                                }


                                // A null container fails with 50000 when a load listener exists.
                                // Otherwise data is bound again on every call, and the container
                                // is cleared before the view is added.
                                @Override
                                public void show(ViewGroup container) {
                                    if (container == null && listener != null) {
                                        listener.onError(50000, "not container provide");
                                        return;
                                    }
                                    if (slot != null) {
                                        // Storing the container on the slot lets the no-argument
                                        // show reuse it later.
                                        slot.setAdContainer(container);
                                    }
                                    splashAd.bindAdData(adInfo);
                                    if (container != null) {
                                        container.removeAllViews();
                                    }
                                    // The view is added only when it has no parent. On a second
                                    // show into the same container, removeAllViews above has
                                    // already detached it, so it is added again; if it sits in
                                    // another container it stays there.
                                    if (splashAd != null && splashAd.getView() != null) {
                                        View splashResultView = splashAd.getView();
                                        if (splashResultView.getParent() == null) {
                                            // a detached container falls back to the slot's original one
                                            if (container != null && container.getParent() == null && slot != null) {
                                                container = slot.getOriginalAdContainer();
                                            }
                                            if (container != null) {
                                                container.addView(splashAd.getView());
                                            }
                                        }
                                    }
                                }

                                // Uses the container stored on the slot, for example by an earlier
                                // show(container). Without one it reports 50000 when a slot
                                // exists, and it returns quietly when slot is null. Unlike
                                // show(ViewGroup) it never calls bindAdData, so the view shows
                                // whatever the impl was last bound to.
                                @Override
                                public void show() {
                                    if (slot != null && slot.getAdContainer() == null && listener != null) {
                                        listener.onError(50000, "not container provide");
                                        return;
                                    }
                                    if (slot == null || slot.getAdContainer() == null) {
                                        return;
                                    }
                                    slot.getAdContainer().removeAllViews();
                                    if (splashAd != null && splashAd.getView() != null) {
                                        View splashResultView = splashAd.getView();
                                        if (splashResultView.getParent() == null) {
                                            ViewGroup container = slot.getAdContainer();
                                            // A stored container that has no parent is swapped for
                                            // the slot's original container before the view is
                                            // added.
                                            if (container.getParent() == null) {
                                                container = slot.getOriginalAdContainer();
                                            }
                                            if (container != null) {
                                                container.addView(splashAd.getView());
                                            }
                                        }
                                    }
                                }

                            };
                            // The caller receives the ad inside the UI-thread Runnable, after the
                            // impl has been bound to the slot.
                            listener.onSplashAdLoad(splashResult);
                            if (slot != null) {
                                slot.getAdContainer();
                            }
                        }
                    });

                } catch (Exception e) {
                    // The exception's details are not passed on; the listener receives only 50011
                    // and the no-ad message.
                    listener.onError(50011, "没有获取到广告");
                    e.getMessage();
                }
            }

            @Override
            public void onError(AdError info) {
                // The failure is reported with the AdError's code and message, then forwarded to
                // the listener unchanged.
                reporter.reportLoadError(activity, finalSlotID, info.getCode(), info.getMessage());
                listener.onError(info.getCode(), info.getMessage());
                info.getMessage();
            }

        });
    }
}
