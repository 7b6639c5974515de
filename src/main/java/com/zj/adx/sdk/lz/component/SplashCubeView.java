/*
 * A splash ad view that shows an ad on a cube layout with an icon, a hint, a rocking indicator
 * image and a mask, and finishes when the device is tilted far enough. loadAd gives the ad to the
 * cube, loads the icon in the background and reports onAdLoaded or error 50009, then builds the
 * rocking animator; onAttachedToWindow starts it 300 ms later, and when it ends the view registers
 * an orientation listener. Angle readings reach onSlideProgress as MSG_PROGRESS messages through
 * progressHandler; past the threshold the view hides the hint and indicator, fades the mask and
 * rotates the cube. The sensor is a shared singleton with one listener slot, so attach and detach
 * give this view's listener to it and take it back. In this class, only applyParallaxOffset adds
 * the inflated root to the view.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.adx.R;
import com.zj.adx.sdk.feature.OrientationSensor;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.image.ContextUtils;
import com.zj.adx.sdk.image.ImageLoader;

public class SplashCubeView extends BaseCustomView {
    /**
     * The what code of the messages the sensor listener posts; handleMessage ignores any other
     * code.
     */
    public static final int MSG_PROGRESS = 99;
    public View rootView;
    public TextView hintView;
    public RelativeLayout middleLayout;
    public TextView buyNowView;
    public ImageView iconView;
    public CubeLayout cubeLayout;
    public View maskView;
    public ImageView lottieView;
    public ObjectAnimator rotateAnimator;
    public boolean finished = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so readings
     * from the sensor callback are handled there and onSlideProgress can touch views.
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
     * Counts processed readings that did not finish the interaction; it is reset to 0 on the
     * reading that does.
     */
    public int idleCount = 0;
    /**
     * startProgress is the baseline (the first reading ever seen), lastProgress is the highest
     * reading processed so far, and firstUpdate stays true until the first reading arrives.
     */
    public int startProgress;
    public int lastProgress;
    public boolean firstUpdate = true;
    /**
     * The listener this view last gave the shared sensor; kept so a detach can take it back and a
     * re-attach can give it again.
     */
    public OrientationSensor.OrientationListener progressListener;

    // Finishes the interaction once the angle has grown past the threshold since the first reading
    public final void onSlideProgress(int currentProgress) {
        // The baseline is taken once; a listener registered again later keeps the old baseline,
        // since only initViews sets firstUpdate back to true.
        if (firstUpdate) {
            startProgress = currentProgress;
            firstUpdate = false;
        }
        // Only readings above the highest so far are processed. Because lastProgress starts at 0,
        // readings of 0 or less are never processed, though the first one still becomes the
        // baseline. Example: baseline 10, then 12, 11 and 45: 12 gives offset 2, 11 is dropped,
        // and 45 gives offset 35, which finishes only if 35 exceeds angleThreshold.
        if (lastProgress < currentProgress) {
            if (!finished) {
                int offset = currentProgress - startProgress;
                lastProgress = currentProgress;
                int scrollMax = context.getResources().getDisplayMetrics().widthPixels;
                // The offset must be strictly greater than the threshold; once finished is set,
                // every later reading is dropped by the check above.
                if (offset > OrientationSensor.angleThreshold) {
                    idleCount = 0;
                    hintView.setVisibility(GONE);
                    finished = true;
                    lottieView.setVisibility(GONE);
                    startMaskAnimation();
                    cubeLayout.rotate();
                }
                if (!finished) {
                    idleCount++;
                }
            }
        }
    }

    public SplashCubeView(Context context) {
        super(context);

        initAttributes(null, 0);
    }

    public SplashCubeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    public SplashCubeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(attrs, defStyle);
    }

    @Override
    public void initViews(Context context) {
        // Inflated with no parent, so the layout root's own params are not used;
        // applyParallaxOffset attaches it with a computed size.
        rootView = LayoutInflater.from(context).inflate(R.layout.zjadx_qlick_splash_cube_view, null);
        hintView = rootView.findViewById(R.id.hint);
        middleLayout = rootView.findViewById(R.id.middle);
        buyNowView = rootView.findViewById(R.id.buyNow);
        iconView = rootView.findViewById(R.id.icon);
        cubeLayout = rootView.findViewById(R.id.cubeLayout);
        maskView = rootView.findViewById(R.id.mask);
        lottieView = rootView.findViewById(R.id.lottie);
        // Resets the interaction state so a freshly inflated view waits for a new baseline
        // reading.
        firstUpdate = true;
        finished = false;
        // The middle area and the buy-now text both forward taps to clickListener, and do nothing
        // while it is null.
        middleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        buyNowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Replaces whatever listener the shared OrientationSensor.INSTANCE holds, so only the view
     * that registered last receives angles. While detached the listener is only kept, and
     * onAttachedToWindow gives it to the sensor.
     */
    public void registerProgressListener() {
        progressListener = new OrientationSensor.OrientationListener() {
            @Override
            public void onAngleChanged(int currentAngle) {
                // Each reading gets its own Message with the angle in arg1; readings are handled
                // one by one, in the order they were posted.
                Message msg = new Message();
                msg.arg1 = currentAngle;
                msg.what = MSG_PROGRESS;
                progressHandler.sendMessage(msg);
            }
        };
        if (isAttachedToWindow()) {
            OrientationSensor.INSTANCE.setOrientationListener(progressListener);
        }
    }

    public void startMaskAnimation() {
        // Fades the mask from 0.8 alpha to fully clear over 1000 ms; one repeat makes it play
        // twice, and fillAfter keeps it clear afterwards.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setFillAfter(true);
        maskView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Registers a fresh listener after the fade; onSlideProgress drops its readings
                // because finished is already true.
                registerProgressListener();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        maskView.startAnimation(alphaAnimation);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator exists only between loadAd and the end of its run, since its end callback
        // sets it to null.
        if (rotateAnimator != null) {
            if (!rotateAnimator.isStarted()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the delayed task because in those 300 ms the
                        // animator may have been set to null or started.
                        if (rotateAnimator != null && !rotateAnimator.isStarted()) {
                            rotateAnimator.start();
                        }
                    }
                }, 300);
            }
        }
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
                // Cancelling also fires the animator's end callback, which sets rotateAnimator to
                // null and makes a new progressListener that may go to the sensor; doing this
                // before the check below lets that check remove it again.
                rotateAnimator.cancel();
            }
        }
        // The shared sensor must not keep this detached view; a later view's listener stays.
        if (OrientationSensor.INSTANCE.orientationListener == progressListener) {
            OrientationSensor.INSTANCE.setOrientationListener(null);
        }
    }

    @Override
    public void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.Qlick_SplashSlidingView, defStyle, 0);
        // No attribute values are read; the TypedArray is recycled at once, as it must be after
        // use.
        attributes.recycle();
    }

    @Override
    public void loadAd(AdInfo2 adInfo, final AdData ad) {
        // The cube gets the ad before the icon starts loading, whether or not that load succeeds.
        cubeLayout.setAd(ad);
        try {
            // onAdLoaded is reported only after the icon bitmap arrives. A load failure, or an
            // exception thrown while starting the loader, reports code 50009.
            new ImageLoader(ContextUtils.getApplication(getContext()), new ImageLoader.ErrorListener() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    iconView.setImageBitmap(bitmap);
                    if (SplashCubeView.this.eventListener != null) {
                        SplashCubeView.this.eventListener.onAdLoaded(SplashCubeView.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (SplashCubeView.this.eventListener != null) {
                        SplashCubeView.this.eventListener.onAdError(SplashCubeView.this, 50009, e);
                    }
                }
            }).start(ad.getIconUrl());
        } catch (Exception e) {
            if (eventListener != null) {
                eventListener.onAdError(this, 50009, e);
            }
        }
        // Rocks the indicator from 15 to -15 and back to 15 degrees at constant speed over 1200
        // ms, a single run; it is only built here, and onAttachedToWindow starts it.
        rotateAnimator = ObjectAnimator.ofFloat(lottieView, View.ROTATION, 15f, -15f, 15f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1200);
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cleared before registering so a later attach does not start a finished animator
                // again.
                rotateAnimator = null;
                registerProgressListener();
            }
        });

    }

    @Override
    public void onAdShown() {
        
    }

    // Content is 10% larger than the given size and shifted up-left by 5% of the width
    public void applyParallaxOffset(int width, int height) {
        double parentW = width;
        double parentH = height;
        double contentWidth = parentW * 1.1;
        // Keeps the given aspect ratio at 110% scale. Example: width 1080 and height 1920 give
        // content 1188 x 2112, root shifted by -54 x and -96 y, and the middle area shifted by -48
        // y, so the content overhangs evenly on every side.
        double contentHeight = contentWidth * parentH / parentW;
        rootView.setTranslationX((float) (-parentW * 0.05));
        rootView.setTranslationY((float) (-parentW * 0.05 * parentH / parentW));
        middleLayout.setTranslationY((float) (-parentW * 0.025 * parentH / parentW));
        // The indicator follows the middle area's vertical shift so the two stay aligned.
        lottieView.setTranslationY(middleLayout.getTranslationY());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) contentWidth, (int) contentHeight);
        // Call this once: addView throws if rootView already has a parent.
        addView(rootView, layoutParams);
    }
}
