/*
 * A splash ad view that shows three ad images in a horizontal gallery, plus a background image, an
 * icon and a rocking indicator, and scrolls the gallery when the device is tilted. loadAd fetches
 * all five images as one batch and reports onAdLoaded when the batch finishes, or error 50009 if
 * starting it throws. onAdShown starts the rocking animation; when it ends, an orientation
 * listener is registered with the shared sensor, whose readings reach onSlideProgress as
 * MSG_PROGRESS messages through progressHandler. Past the tilt threshold the indicator is hidden
 * and the gallery scrolls to its third page. Attach and detach give this view's listener to the
 * single-slot sensor and take it back, so another view's listener is not removed.
 */
package com.zj.adx.sdk.lz.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.adx.R;
import com.zj.adx.sdk.feature.OrientationSensor;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.image.ContextUtils;
import com.zj.adx.sdk.image.ImageBatchLoader;

import java.util.Map;

public class SplashGalleryView extends BaseCustomView {

    public static final int MSG_PROGRESS = 99;
    public int scrollStep = 90 / 2;
    public ImageView firstImage;
    public ImageView secondImage;
    public ImageView thirdImage;
    public ImageView iconView;
    public ImageView backgroundView;
    public HorizontalView galleryView;
    public ImageView lottieView;
    public LinearLayout buyNowLayout;
    public View rootView;
    public TextView hintView;
    public Button actionButton;
    public ObjectAnimator rotateAnimator;
    public boolean finished = false;
    /**
     * Built on the thread that creates the view, so sensor readings are handled on that thread's
     * looper before any view is touched.
     */
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    onSlideProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * idleCount counts readings that did not finish; startProgress is the baseline taken from the
     * first reading, and lastProgress is the highest reading processed.
     */
    public int idleCount = 0;
    public int startProgress;
    public int lastProgress;
    public boolean firstUpdate = true;
    /**
     * The listener this view last gave the shared sensor; kept so a detach can take it back and a
     * re-attach can give it again.
     */
    public OrientationSensor.OrientationListener progressListener;

    // Scrolls to the third page once the angle has grown past the threshold since the first reading
    public final void onSlideProgress(int currentProgress) {
        if (firstUpdate) {
            startProgress = currentProgress;
            firstUpdate = false;
        }
        // Same rule as the cube view: only readings above the highest so far count, and
        // lastProgress starts at 0, so readings of 0 or less never count. Example: baseline 5,
        // then 20 gives offset 15, and the scroll fires only if 15 exceeds angleThreshold.
        if (lastProgress < currentProgress) {
            if (!finished) {
                int offset = currentProgress - startProgress;
                lastProgress = currentProgress;
                int scrollMax = context.getResources().getDisplayMetrics().widthPixels;
                if (offset > OrientationSensor.angleThreshold) {
                    idleCount = 0;
                    lottieView.setVisibility(GONE);
                    finished = true;
                    // Page index 2 is the gallery's third child; finished, set just before this,
                    // stops any further scroll.
                    scrollToPage(2);
                }
                if (!finished) {
                    idleCount++;
                }
            }
        }
    }

    public SplashGalleryView(Context context) {
        super(context);

        initAttributes(null, 0);
    }

    public SplashGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    public SplashGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs, defStyle);
    }

    @Override
    public void initViews(Context context) {
        // Unlike the cube view, the root is added right here to fill this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.zjadx_qlick_splash_gallery_view, null);
        galleryView = rootView.findViewById(R.id.horizontalScrollView);
        firstImage = rootView.findViewById(R.id.lanzhi_img1);
        secondImage = rootView.findViewById(R.id.lanzhi_img2);
        thirdImage = rootView.findViewById(R.id.lanzhi_img3);
        iconView = rootView.findViewById(R.id.icon);
        backgroundView = rootView.findViewById(R.id.background);
        buyNowLayout = rootView.findViewById(R.id.buyNow);
        lottieView = rootView.findViewById(R.id.lottie);
        // Only firstUpdate is reset here; finished keeps its current value.
        firstUpdate = true;
        buyNowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void registerProgressListener() {
        // Unlike the cube variant, this registers with the sensor even while detached, replacing
        // any other view's listener at once.
        progressListener = new OrientationSensor.OrientationListener() {
            @Override
            public void onAngleChanged(int currentAngle) {
                Message msg = new Message();
                msg.arg1 = currentAngle;
                msg.what = MSG_PROGRESS;
                progressHandler.sendMessage(msg);
            }
        };
        OrientationSensor.INSTANCE.setOrientationListener(progressListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again when a view that listened before its detach comes back.
        if (progressListener != null) {
            OrientationSensor.INSTANCE.setOrientationListener(progressListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
        }
        // The shared sensor must not keep this detached view; a later view's listener stays.
        if (OrientationSensor.INSTANCE.orientationListener == progressListener) {
            OrientationSensor.INSTANCE.setOrientationListener(null);
        }
    }

    public void onAdHidden() {
        
    }

    @Override
    public void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.Qlick_SplashSlidingView, defStyle, 0);
        attributes.recycle();
    }

    @Override
    public void loadAd(AdInfo2 adInfo, final AdData ad) {
        try {
            // The listener is set before the URLs are added and loading starts. The five URLs are
            // the main image, the first three extra image URLs and the icon; if getImageUrls()
            // cannot supply index 2, the exception is caught below and reported as error 50009.
            ImageBatchLoader loader = new ImageBatchLoader(ContextUtils.getApplication(getContext()));
            loader.bitmapsListener = new ImageBatchLoader.BitmapsListener() {
                @Override
                public void onBitmapsLoaded(Map<String, Bitmap> bitmaps) {
                    // A URL missing from the map gives a null bitmap for that view; any exception
                    // here is caught, and onAdLoaded is still reported.
                    try {
                        firstImage.setImageBitmap(bitmaps.get(ad.getImageUrl()));
                        secondImage.setImageBitmap(bitmaps.get(ad.getImageUrls().get(0)));
                        thirdImage.setImageBitmap(bitmaps.get(ad.getImageUrls().get(1)));
                        backgroundView.setImageBitmap(bitmaps.get(ad.getImageUrls().get(2)));
                        iconView.setImageBitmap(bitmaps.get(ad.getIconUrl()));
                    } catch (Exception e) {
                    }
                    if (SplashGalleryView.this.eventListener != null) {
                        SplashGalleryView.this.eventListener.onAdLoaded(SplashGalleryView.this);
                    }
                }
            };
            loader.addUrls(ad.getImageUrl(), ad.getImageUrls().get(0), ad.getImageUrls().get(1), ad.getImageUrls().get(2), ad.getIconUrl());
            loader.startByMode();
        } catch (Exception e) {
            if (eventListener != null) {
                eventListener.onAdError(this, 50009, e);
            }
        }

    }

    @Override
    public void onAdShown() {
        // Same 15 to -15 to 15 degree rocking over 1200 ms as the cube view, but started here at
        // once; its end, including one caused by cancel on detach, registers the tilt listener.
        rotateAnimator = ObjectAnimator.ofFloat(lottieView, View.ROTATION, 15f, -15f, 15f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1200);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rotateAnimator = null;
                registerProgressListener();
            }
        });
        rotateAnimator.start();
    }

    public final void fitScreenLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        layoutParams.width = width;
        layoutParams.height = height;
    }

    public final void scrollToPage(final int page) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Before layout the child width is 0 and the method returns, which also keeps the division
        // below from dividing by zero.
        View view = galleryView.getChildAt(page);
        int viewWidth = galleryView.getChildAt(page).getWidth();
        if (viewWidth == 0) {
            return;
        }
        // Scroll target from the child's left edge and how many child widths fit on screen.
        // Example: screen 1080, child 400 wide at left 800: wholeCount 2, center = 800 - 400 + 200
        // = 600. With a child as wide as the screen, center equals its left edge.
        int wholeCount = width / viewWidth;
        int center = (galleryView.getChildAt(page).getLeft() - (wholeCount * viewWidth / 2)) + viewWidth / 2;
        galleryView.animateScrollTo(center, 0, 2000);
    }
}
