/*
 * Container that hosts one feed ad. bind picks a concrete BaseFeedView subclass from the ad type
 * or style and routes the child's events back through this view. The child is centred inside a
 * white layout inflated from resources. Clicks pass through expressListener, which sends play
 * tracks and runs DpUtil click handling before notifying the publisher's adListener; dislike
 * choices pass through dislikeForwarder. The ready, attached, rendered and shown flags gate the
 * show, so tracking and onAdShow fire once. setAdSlot has to come before bind, because bind reads
 * the slot's accepted size to cap measurement in onMeasure.
 */
package com.zj.adx.sdk.lz.component.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.api.QlickAdSlot;
import com.zj.adx.sdk.constant.AdTypes;
import com.zj.adx.sdk.data.AdDataWrapper;
import com.zj.adx.sdk.feature.FeatureUtil;
import com.zj.adx.sdk.feature.ResourceUtils;
import com.zj.adx.sdk.image.ImageUtils;
import com.zj.adx.sdk.interf.QlickAdDislike;
import com.zj.adx.sdk.interf.QlickAppDownloadListener;
import com.zj.adx.sdk.interf.QlickExpressAd;
import com.zj.adx.sdk.interf.QlickNativeExpressAd;
import com.zj.adx.sdk.lz.utils.DpUtil;
import com.zj.adx.sdk.model.AdStyleInfo;
import com.zj.adx.sdk.f1.AdTrackManager;

public class FeedView extends RelativeLayout {
    public final Context context;
    /**
     * Current child ad view; each bind replaces it.
     */
    public BaseFeedView adView;
    public QlickNativeExpressAd.ExpressAdInteractionListener adListener;
    public QlickAppDownloadListener downloadListener;
    public AdData adData;
    public AdInfo2 adConfig;
    public QlickAdSlot adSlot;
    public QlickAdDislike.DislikeInteractionCallback dislikeCallback;
    /**
     * Size caps in pixels taken from the slot's accepted size; 0 means that dimension has no cap.
     */
    public float maxWidth = 0;
    public float maxHeight = 0;

    public FeedView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(context, ResourceUtils.getLayoutId(context, "zjadx_qlick_feed_view"), this);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Flags that gate the one-time show. ready is set by onReady, and attached follows window
     * attach and detach. rendered is set on a render success delivered to adListener while there
     * is no parent, and shown latches once the show has fired.
     */
    public volatile boolean ready;
    public volatile boolean attached;
    public volatile boolean rendered;
    public volatile boolean shown;
    public boolean needsLayout = true;
    /**
     * Identity tag that marks the bound child so a later bind can find and remove it; a fresh
     * Object equals only itself, so no other tag matches it.
     */
    public final Object adViewTag = new Object();

    /**
     * Forwards to whatever callback is set when the event happens, so the publisher can set or
     * replace it after bind.
     */
    public QlickAdDislike.DislikeInteractionCallback dislikeForwarder = new QlickAdDislike.DislikeInteractionCallback() {
        @Override
        public void onCancel() {
            if (dislikeCallback != null) {
                dislikeCallback.onCancel();
            }
        }

        @Override
        public void onSelected(int optionId, String name) {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(optionId, name);
            }
        }
    };

    public QlickExpressAd.ExpressAdInteractionListener expressListener = new QlickExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view) {
             // Picks an Activity context for click handling: first this view's, then the clicked
             // view's, otherwise the constructor context.
             Context clickContext;
            if (getContext() instanceof Activity) {
                clickContext = getContext();
            } else if (view != null && view.getContext() instanceof Activity) {
                clickContext = view.getContext();
            } else {
                clickContext = context;
            }
            // Play tracks are sent before the click action runs, and the publisher's onAdClicked
            // always receives this container rather than the inner view.
            AdTrackManager.sendPlayTracks(adConfig, adData);
            DpUtil.handleClick(clickContext, FeedView.this.adConfig, adData, FeedView.this.adSlot, downloadListener);
            if (adListener != null) {
                adListener.onAdClicked(FeedView.this);
            }
        }

        @Override
        public void onAdShow(View view) {
            if (adListener != null) {
                adListener.onAdShow(FeedView.this);
            }
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            if (adListener != null) {
                adListener.onRenderFail(FeedView.this, message, code);
            }
        }

        @Override
        public void onRenderSuccess(View view) {
            // A render success is accepted only while the container has no parent, as it is
            // straight after bind detached it. If the publisher has already attached it, the
            // success is reported as a render failure instead.
            if (getParent() == null) {
                if (adListener != null) {
                    rendered = true;
                    adListener.onRenderSuccess(FeedView.this);
                }
                return;
            }
            if (adListener != null) {
                adListener.onRenderFail(FeedView.this, "FeedView 已被添加", 50007);
            }
        }
    };

    /**
     * Detaches this view from any parent first, so the later render callback finds no parent and
     * can report success.
     */
    public void bind(AdInfo2 adConfig, AdData adData) {
        this.adData = adData;
        this.adConfig = adConfig;

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Banner ad types skip the style lookup; every other type needs a style ID that maps to a
        // known AdStyleInfo, otherwise a render failure is reported and bind returns early.
        if (!TextUtils.isEmpty(adData.getAdType()) && adData.getAdType().equals(AdTypes.BANNER)) {


            NativeExpressBannerADView nativeBannerADView = new NativeExpressBannerADView(context);
            adView = nativeBannerADView;
            nativeBannerADView.bindData(adConfig, adData);


        } else {
            if (TextUtils.isEmpty(adData.getStyleId())) {
                if (expressListener != null) {
                    expressListener.onRenderFail(FeedView.this, "FeedView Style 非法，请联系相关人员处理", 50007);
                }
                return;
            }
            AdStyleInfo styleInfo = AdStyleInfo.getByStyleId(adData.getStyleId());
            if (styleInfo == null) {
                if (expressListener != null) {
                    expressListener.onRenderFail(FeedView.this, "FeedView Style 非法，请联系相关人员处理", 50007);
                    return;
                }
            }
            // Video styles and the default case get the data wrapped in AdDataWrapper, while the
            // other styles bind the raw AdData. Both three-image styles share one view, and all
            // eight video styles share another.
            switch (styleInfo) {
                case FEED_LEFT:
                    NativeLeftImgADView nativeLeftImgADView = new NativeLeftImgADView(context);
                    adView = nativeLeftImgADView;
                    nativeLeftImgADView.bindData(adConfig, adData);
                    break;
                case FEED_RIGHT:
                    NativeRightImgADView nativeRightImgADView = new NativeRightImgADView(context);
                    adView = nativeRightImgADView;
                    nativeRightImgADView.bindData(adConfig, adData);
                    break;
                case FEED_IMG:
                    NativeImgAdView nativeImgAdView = new NativeImgAdView(context);
                    adView = nativeImgAdView;
                    nativeImgAdView.bindData(adConfig, adData);
                    break;
                case FEED_BOTTOM_FLOAT:
                    NativeBottomImgFloatAdView nativeBottomImgFloatAdView = new NativeBottomImgFloatAdView(context);
                    adView = nativeBottomImgFloatAdView;
                    nativeBottomImgFloatAdView.bindData(adConfig, adData);
                    break;
                case FEED_TOP_FLOAT:
                    NativeTopImgFloatAdView nativeTopImgFloatAdView = new NativeTopImgFloatAdView(context);
                    adView = nativeTopImgFloatAdView;
                    nativeTopImgFloatAdView.bindData(adConfig, adData);
                    break;
                case FEED_TEXT_FLOAT:
                    NativeImgFloatAdView nativeImgFloatAdView = new NativeImgFloatAdView(context);
                    adView = nativeImgFloatAdView;
                    nativeImgFloatAdView.bindData(adConfig, adData);
                    break;
                case FEED_THREE_IMG:
                case FEED_THREE_IMG_DOWNLOAD:
                    NativeThreeImgADView nativeThreeImgADView = new NativeThreeImgADView(context);
                    adView = nativeThreeImgADView;
                    nativeThreeImgADView.bindData(adConfig, adData);
                    break;
                case FEED_LANDSCAPE_VIDEO:
                case FEED_LANDSCAPE_VIDEO_DOWNLOAD:
                case FEED_PORTRAIT_VIDEO:
                case FEED_PORTRAIT_VIDEO_DOWNLOAD:
                case EXACT_LANDSCAPE_VIDEO:
                case EXACT_LANDSCAPE_VIDEO_DOWNLOAD:
                case EXACT_PORTRAIT_VIDEO:
                case EXACT_PORTRAIT_VIDEO_DOWNLOAD:
                    NativeVideoAdView nativeVideoAdView = new NativeVideoAdView(context);
                    adView = nativeVideoAdView;
                    AdDataWrapper videoData = new AdDataWrapper(context, adData);
                    nativeVideoAdView.bindData(adConfig, videoData);
                    break;
                default:
                    NativeBottomImgADView nativeBottomImgADView = new NativeBottomImgADView(context);
                    adView = nativeBottomImgADView;
                    AdDataWrapper bottomImgData = new AdDataWrapper(context, adData);
                    nativeBottomImgADView.bindData(adConfig, bottomImgData);
                    break;
            }
        }
        // The child reports into this container's forwarders rather than straight to the
        // publisher, so tracking and click handling stay in this class.
        adView.setExpressAdInteractionListener(expressListener);
        adView.setDislikeInteractionCallback(dislikeForwarder);

        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        // 没有 LayoutParams 时创建默认的，并添加规则
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Only RelativeLayout params can carry the centring rule; any other params type is applied
        // unchanged.
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
            relativeLp.addRule(RelativeLayout.CENTER_IN_PARENT); // 居中规则
        }
        adView.setLayoutParams(lp);

        // A zero accepted size leaves the earlier cap in place, so a cap set by a previous bind
        // carries over.
        if (adSlot.getExpressViewAcceptedHeight() != 0) {
            maxHeight = ImageUtils.dpToPx(null,adSlot.getExpressViewAcceptedHeight());
        }
        if (adSlot.getExpressViewAcceptedWidth() != 0) {
            maxWidth = ImageUtils.dpToPx(null,adSlot.getExpressViewAcceptedWidth());
        }

        // The child tagged with adViewTag by an earlier bind is replaced, so the shown view always
        // belongs to the ad that clicks and tracking use.
        View previous = findViewWithTag(adViewTag);
        if (previous != null) {
            removeView(previous);
        }
        adView.setTag(adViewTag);
        addView(adView);
        // The slot is handed to the child after it is added, which reruns the child's dislike
        // setup against this slot's cached creatives.
        adView.setAdSlot(adSlot);
    }

    public void onReady() {
        ready = true;
    }

    /**
     * Fires only when all gates are open. Example: attached and rendered true but ready false does
     * nothing. onAttachedToWindow calls it, so ready and rendered need to be set before the view
     * attaches for the show to fire then.
     */
    public final void notifyShowIfReady() {
        if (ready && attached && rendered && !shown) {
            shown = true;
            // Feature processing and end tracks run before the publisher's onAdShow.
            FeatureUtil.processAd(adConfig, adData, this, adSlot);
            AdTrackManager.sendEndTracks(adConfig, adData);
            if (adListener != null) {
                adListener.onAdShow(this);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        notifyShowIfReady();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing attached leaves shown set, so reattaching never fires a second show.
        attached = false;
    }

    /**
     * Measures normally, then clamps each dimension that exceeds its cap and measures again with
     * exact specs. Example: measured 1080x600 with maxWidth 900 and no height cap gives an exact
     * 900x600. Both specs become EXACTLY even when only one dimension was clamped.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxWidth == 0 && maxHeight == 0) return;

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();

        if (maxWidth != 0) {
            if (w > maxWidth) {
                newWidth = (int) maxWidth;
            }
        }
        if (maxHeight != 0) {
            if (h > maxHeight) {
                newHeight = (int) maxHeight;
            }
        }
        // 重要：重新调用 super.onMeasure 应用新尺寸
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;
    }

    /**
     * Only stores the slot; it takes effect on the next bind, which passes it to the child and
     * reads its size caps.
     */
    public void setAdSlot(QlickAdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setDislikeInteractionCallback(QlickAdDislike.DislikeInteractionCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public void setDownloadListener(QlickAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Publisher listener that receives click, show and render events with this container as the
     * view.
     */
    public void setExpressAdInteractionListener(QlickNativeExpressAd.ExpressAdInteractionListener adListener) {
        this.adListener = adListener;
    }
}
