/*
 * Base for feed ad views: it turns the SDK's internal show, render and click events into the
 * publisher-facing express-ad callbacks and wires up the dislike control. Given a dislikeView and
 * clickContainer, setupDislikeButton reads the cached creatives for the slot. The first creative
 * decides whether the dislike control shows and whether a tap opens a two-option dialog or reports
 * straight away. setupListeners forwards clicks, show and render results to expressAdListener.
 * setAdSlot reruns setupDislikeButton, so setting the slot once dislikeView exists re-reads the
 * cache for that slot.
 */
package com.zj.adx.sdk.lz.component.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zj.adlib.SdkLogger;
import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.api.QlickFilterWord;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.interf.QlickAdDislike;
import com.zj.adx.sdk.interf.QlickAppDownloadListener;
import com.zj.adx.sdk.interf.QlickExpressAd;
import com.zj.adx.sdk.listener.AdEventListener;
import com.zj.adx.sdk.listener.AdShowListener;
import com.zj.adx.sdk.lz.component.BaseCustomView;
import com.zj.adx.sdk.lz.component.QlickDislikeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseFeedView extends BaseCustomView {
    public QlickAdSlot adSlot;
    /**
     * Creatives cached for the slot, loaded by setupDislikeButton; only the first entry decides
     * dislike visibility and dialog behaviour.
     */
    public List<AdCreative> ads;
    public QlickAdDislike.DislikeInteractionCallback dislikeCallback;
    public QlickAppDownloadListener appDownloadListener;
    /**
     * Control that triggers dislike handling; while it is null, setupDislikeButton does nothing.
     */
    public View dislikeView;
    /**
     * Area whose taps are reported as ad clicks; while it is null, setupListeners installs no
     * click, show or render forwarding.
     */
    public ViewGroup clickContainer;
    public View auxiliaryView;
    /**
     * Receiver of the forwarded events; each forwarding path checks it for null when the event
     * happens, so it can be set after setupListeners has run.
     */
    public QlickExpressAd.ExpressAdInteractionListener expressAdListener;

    /**
     * Runs dislike and listener setup right away; each step returns without effect while the view
     * it needs is still null.
     */
    public BaseFeedView(Context context) {
        super(context);
        setupDislikeButton();
        setupListeners();
        afterInit();
    }

    public abstract void applySize(int widthPx, int heightPx);

    /**
     * Reruns dislike setup so the creatives for this slot ID are fetched and the control's
     * visibility and tap behaviour follow the first creative.
     */
    public void setAdSlot(QlickAdSlot adSlot) {
        this.adSlot = adSlot;
        setupDislikeButton();
    }

    public final void afterInit() {
        // 无额外初始化
    }

    /**
     * Only logs; it never throws or changes state, and it runs on each attach to a window.
     */
    public final void checkComponents() {
        if (dislikeView != null) {
            if (clickContainer == null) {
                SdkLogger.log("缺失指定 click 组件");
            }
        } else {
            SdkLogger.log("确实 dislike 组件");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkComponents();
    }

    /**
     * The ads list is replaced only when a slot is set, and it becomes an empty list when there is
     * no cache. Example: when the first cached creative reports dislike as not visible, the
     * control is set GONE. With no slot or an empty list, it stays visible and a tap opens the
     * dialog.
     */
    public final void setupDislikeButton() {
        if (dislikeView != null) {
            if (adSlot != null) {
                if (SdkContext.getInstance().getAdCache() != null) {
                    this.ads = SdkContext.instance.getAdCache().getAdsForSlot(adSlot.getSlotID());
                } else {
                    this.ads = Collections.emptyList();
                }
            }
            // A missing slot, list or first creative falls through to showing the control, so only
            // a flag on the first creative can hide it.
            if (adSlot == null || ads == null || ads.isEmpty() || ads.get(0) == null || ads.get(0).isDislikeVisible()) {
                dislikeView.setOnClickListener(v -> {
                    // The check is repeated at tap time against the current ads field, not the
                    // values seen when the listener was installed.
                    if (adSlot == null || ads == null || ads.isEmpty() || ads.get(0)==null || ads.get(0).isDislikeDialogEnabled()) {
                        // The dialog offers two fixed options with IDs "1" and "2"; the chosen
                        // option's name is passed back to the callback unchanged.
                        ArrayList<QlickFilterWord> filterWords  = new ArrayList<>();
                        QlickFilterWord notInterested = new QlickFilterWord();
                        notInterested.setId("1");
                        notInterested.setName("不感兴趣");
                        QlickFilterWord tooManyAds = new QlickFilterWord();
                        tooManyAds.setId("2");
                        tooManyAds.setName("广告太多了");
                        filterWords.add(notInterested);
                        filterWords.add(tooManyAds);

                        QlickDislikeDialog dialog = new QlickDislikeDialog(
                                getContext(),
                                filterWords
                        );

                        dialog.setOnDislikeItemClick(new QlickDislikeDialog.OnDislikeItemClick() {
                            @Override
                            public void onItemClick(QlickFilterWord filterWord) {
                                if (dislikeCallback != null) {
                                    String id = filterWord.getId();
                                    // For the built-in options, "1" and "2" parse to optionId 1
                                    // and 2.
                                    int optionId = 0;

                                    // 尝试解析为整数 ID
                                    if (TextUtils.isDigitsOnly(id)) {
                                        optionId = Integer.valueOf(id);
                                    }
                                    // 非数字 ID 传递 0

                                    dislikeCallback.onSelected(optionId, filterWord.getName());
                                }
                            }
                        });
                        // Every dismissal, however it is triggered, is reported as onCancel.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (dislikeCallback != null) {
                                    dislikeCallback.onCancel();
                                }
                            }
                        });
                        // The dialog appears only for a live Activity context; with any other
                        // context, or a finishing or destroyed activity, the tap produces neither
                        // a dialog nor a callback.
                        if (getContext() instanceof Activity) {
                            if (!((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()) {
                                dialog.show();
                            }
                        }
                    } else {
                        // When the first creative disables the dialog, a tap reports at once with
                        // option -1 and an empty name.
                        if (dislikeCallback != null){
                            dislikeCallback.onSelected(-1, "");
                        }
                    }

                });
            } else {
                dislikeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both event listeners are installed through super. This bypasses this class's own
     * setAdShowListener override, which discards its argument, so the forwarding is not swallowed.
     */
    public final void setupListeners() {
        if (clickContainer != null) {
            clickContainer.setOnClickListener(v -> {
                if (expressAdListener != null) {
                    expressAdListener.onAdClicked(v);
                }
            });

            super.setAdShowListener(new AdShowListener() {
                @Override
                public void onShowFailed(View view, int code, Exception e) {
                    if (expressAdListener != null){
                        // Show failures reach the publisher as render failures, carrying the
                        // exception message and the code.
                        expressAdListener.onRenderFail(view, e.getMessage(), code);
                    }
                }

                @Override
                public void onShown(View view) {
                    if (expressAdListener != null){
                        expressAdListener.onAdShow(view);
                    }
                }
            });

            // Render results are mapped one to one onto onRenderFail and onRenderSuccess.
            super.setAdRenderListener(new AdEventListener() {
                @Override
                public void onRenderFailed(View view, int code, Exception e) {
                    if (expressAdListener != null){
                        expressAdListener.onRenderFail(view, e.getMessage(), code);
                    }
                }

                @Override
                public void onRendered(View view) {
                    if (expressAdListener != null){
                        expressAdListener.onRenderSuccess(view);
                    }
                }
            });
        }
    }

    public void setAppDownloadListener(QlickAppDownloadListener downloadListener) {
        this.appDownloadListener = downloadListener;
    }

    public void setDislikeInteractionCallback(QlickAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public void setExpressAdInteractionListener(QlickExpressAd.ExpressAdInteractionListener expressAdListener) {
        this.expressAdListener = expressAdListener;
    }

    public BaseFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDislikeButton();
        setupListeners();
        afterInit();
    }

    public BaseFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs, defStyleAttr);
        init(context);
        setupDislikeButton();
    }

    public BaseFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 外部设置的展示监听被忽略，展示回调由 setupListeners 通过父类设置
    @Override
    public void setAdShowListener(AdShowListener listener) {
    }
}
