/*
 * Copies the fields of a native ad response into the WMCustomNativeAdData base so the host can
 * render the ad itself, then attaches the host's views to that response for media, impression and
 * click tracking. The constructor fills title, description, icon, button text, pattern type and
 * the image lists once, while the bind methods read the stored response again each time.
 * bindViewForInteraction wraps the host's ad view in the response's view container, and
 * bindMediaView checks that container's children to choose what to add, so the order of the two
 * calls changes the resulting view tree. After destroy the response is null and bindImageViews,
 * bindMediaView and bindViewForInteraction return at once.
 */
package com.velrilio.adscope;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beizi.fusion.NativeUnifiedAdResponse;
import com.czhj.sdk.common.utils.ImageManager;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.ArrayList;
import java.util.List;

public class BzNativeUnifiedAdData extends WMCustomNativeAdData {

    private static final String TAG = "adscope.BzNativeUnifiedAdData";
    /**
     * Null when constructed with null or after destroy; handed out as-is by getOriginNativeAdData.
     */
    private NativeUnifiedAdResponse bzNativeAdResponse;

    public BzNativeUnifiedAdData(final NativeUnifiedAdResponse nad) {
        // With a null response nothing is set, so the base class keeps its defaults.
        if (nad != null) {
            //设置必要参数
            bzNativeAdResponse = nad;
            // 设置按钮文案
            String ctaText = nad.getActionText();
            // Empty button text is skipped so the base value is left in place.
            if (!TextUtils.isEmpty(ctaText)) {
                setCTAText(ctaText);
            }
            // 设置标题
            setTitle(nad.getTitle());
            // 设置广告描述
            setDesc(nad.getDescription());
            //设置应用icon
            setIconUrl(nad.getIconUrl());
            //设置是否是模版渲染广告
            setIsExpressAd(false);
            //设置是否是Draw广告
            setIsNativeDrawAd(false);
            //设置交互类型
            setInteractionType(0);
            //设置广告样式类型，视频为4，否则为2
            if (nad.isVideo()) {
                setAdPatternType(4);
            } else {
                setAdPatternType(2);
            }
            //设置广告配图
            final List<String> imgList = nad.getImgList();
            // The multi-image list wins, and the single image URL is only used when that list is
            // null or empty; null entries are skipped, so [a, null, b] yields two images and two
            // URLs in the same order.
            if (imgList != null && !imgList.isEmpty()) {
                final List<WMImage> images = new ArrayList<>();
                final List<String> imageUrls = new ArrayList<>();
                for (final String s : imgList) {
                    if (s != null) {
                        imageUrls.add(s);
                        // Size is unknown here, so width and height report 0 and every entry
                        // reports itself valid.
                        images.add(new WMImage() {
                            public int getWidth() {
                                return 0;
                            }

                            public int getHeight() {
                                return 0;
                            }

                            public String getImageUrl() {
                                return s;
                            }

                            public boolean isValid() {
                                return true;
                            }
                        });
                    }
                }
                setImageList(images);
                setImageUrlList(imageUrls);
            } else {
                // Only a null single URL is rejected here, so an empty string is still added,
                // whereas bindImageViews treats an empty URL as absent.
                if (nad.getImageUrl() != null) {
                    final String s = nad.getImageUrl();
                    final List<WMImage> images = new ArrayList<>();
                    final List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(s);
                    images.add(new WMImage() {
                        public int getWidth() {
                            return 0;
                        }

                        public int getHeight() {
                            return 0;
                        }

                        public String getImageUrl() {
                            return s;
                        }

                        public boolean isValid() {
                            return true;
                        }
                    });
                    setImageList(images);
                    setImageUrlList(imageUrls);
                }
            }
        }
    }

    // 非视频广告时，将广告配图加载到传入的ImageView中
    public void bindImageViews(Context context, List<ImageView> imageViewList, int placeHolderId) {
        // Video ads load no images here; their media goes through bindMediaView.
        if (bzNativeAdResponse == null || imageViewList == null || imageViewList.isEmpty() || bzNativeAdResponse.isVideo()) {
            return;
        }

        List<String> imgList = bzNativeAdResponse.getImgList();
        if (imgList == null || imgList.isEmpty()) {
            String imageUrl = bzNativeAdResponse.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            imgList = new ArrayList<>();
            imgList.add(imageUrl);
        }
        // Views and URLs are paired by index up to the shorter list, e.g. 3 views and 2 URLs load
        // 2 images and leave the third view untouched.
        int size = Math.min(imageViewList.size(), imgList.size());
        for (int i = 0; i < size; i++) {
            ImageView iv = imageViewList.get(i);
            String url = imgList.get(i);
            if (iv != null && !TextUtils.isEmpty(url)) {
                // The same placeholder is shown while loading and on a load error.
                ImageManager.with(context).load(url).placeholder(placeHolderId).error(placeHolderId).into(iv);
            }
        }
    }

    public void bindMediaView(Context context, final ViewGroup mediaContainer) {
        if (bzNativeAdResponse == null) {
            return;
        }
        try {
            View videoView = bzNativeAdResponse.getVideoView();
            // Nothing is attached unless a video view exists. The container is emptied first, and
            // the SDK container is preferred over the bare video view, filling the parent, unless
            // bindViewForInteraction already put the ad view into that container.
            if (videoView != null && mediaContainer != null) {
                mediaContainer.removeAllViews();
                ViewGroup container = bzNativeAdResponse.getViewContainer();
                if (container != null && container.getChildCount() == 0) {
                    mediaContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    mediaContainer.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } catch (final Throwable e) {
            LogFactory.getLogger().e(() -> bindMediaViewErrorMessage(e));
        }
    }

    private static String bindMediaViewErrorMessage(Throwable e) {
        return "adscope.BzNativeUnifiedAdData bindMediaView error: " + e.getMessage();
    }

    public void bindViewForInteraction(Context context, View clickView, List<View> clickViewList, List<View> creativeViewList, View dislikeView) {
        if (bzNativeAdResponse == null) {
            return;
        }
        try {
            // The click view's own layout params are reused both inside the container and for the
            // container's slot in the parent, with match-parent as the default when it has none.
            ViewGroup.LayoutParams adViewLayoutParams = clickView.getLayoutParams();
            if (adViewLayoutParams == null) {
                adViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            ViewGroup container = bzNativeAdResponse.getViewContainer();
            // A view may have only one parent, so the click view is detached before going into the
            // container, and the container takes the click view's old child index to keep its
            // place on screen.
            if (clickView.getParent() != null) {
                ViewGroup parent = (ViewGroup) clickView.getParent();
                int index = parent.indexOfChild(clickView);
                parent.removeView(clickView);
                container.addView(clickView, adViewLayoutParams);
                parent.addView(container, index, adViewLayoutParams);
            } else {
                container.addView(clickView, adViewLayoutParams);
            }
            // Creative views are appended to the caller's own clickViewList, so that list is
            // changed in place before being registered.
            if (clickViewList != null && creativeViewList != null && !creativeViewList.isEmpty()) {
                clickViewList.addAll(creativeViewList);
            }
            bzNativeAdResponse.registerViewForInteraction(clickViewList);

            if (dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the dislike view is reported through the base class with 0,
                        // "adscope" and true.
                        callNativeAdDislikeSelect(0, "adscope", true);
                    }
                });
            }

        } catch (final Throwable e) {
            // Any Throwable during binding is logged and not rethrown.
            LogFactory.getLogger().e(() -> bindViewForInteractionErrorMessage(e));
        }
    }

    private static String bindViewForInteractionErrorMessage(Throwable e) {
        return "adscope.BzNativeUnifiedAdData bindViewForInteraction error: " + e.getMessage();
    }

    public void bindDislikeDialog(Activity activity) {
    }

    @Override
    public void destroy() {
        // The base class is destroyed first, then the response reference is released.
        super.destroy();
        bzNativeAdResponse = null;
    }

    public Object getOriginNativeAdData() {
        return bzNativeAdResponse;
    }

    public void render() {

    }

}
