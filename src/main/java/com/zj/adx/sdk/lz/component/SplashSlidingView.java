/*
 * Shows a three-image splash ad whose middle image is a horizontally clipped layer, and turns
 * device tilt into one sliding reveal. render loads the three image URLs in one batch; only when
 * all are present does it fill the views and wrap img2 in the ClipDrawable that every animation
 * here drives through setLevel, so startAnim and the slides need a successful render first.
 * startAnim plays a 2000 ms guide that moves the clip level and img3's offset together. Its end
 * registers an orientation listener whose angles travel through handler to onSlide. onSlide takes
 * the first angle as a baseline and, once tilt passes the sensor threshold either way, plays a
 * single left or right slide and shows buyNow.
 */
package com.zj.adx.sdk.lz.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.adx.R;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.feature.OrientationSensor;
import com.zj.adx.sdk.image.ContextUtils;
import com.zj.adx.sdk.image.ImageBatchLoader;
import com.zj.adx.sdk.image.ImageUtils;

import java.util.Map;

public class SplashSlidingView extends BaseCustomView {
    public static String TAG = "ChangeWidthView";

    public ImageView img1;
    public ImageView img2;
    public ImageView img3;
    public ImageView pointImage;
    public TextView hint;
    public LinearLayout buyNow;

    public float screenWidth;
    public static final int MSG_SLIDE = 99;
    public static int WIDTH_DIVISOR = 90;

    public ClipDrawable clipLeft;
    public ClipDrawable clipDrawable;
    public float pixelsPerUnit;
    /**
     * Integer division happens before the float conversion: 5000 / 90 gives 55, stored as 55.0,
     * and it uses whatever WIDTH_DIVISOR holds when the instance is created.
     */
    public float levelScale = 5000 / WIDTH_DIVISOR;
    public float currentY = 0.0F;
    public int direction = 1;
    public boolean sliding = false;
    public boolean repeated = false;

    public boolean moved;
    /**
     * The listener this view last gave the shared sensor; kept so a detach can take it back and a
     * re-attach can give it again.
     */
    public OrientationSensor.OrientationListener orientationListener;

    public SplashSlidingView(Context context) {
        super(context);
    }

    public SplashSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initAttrs(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.Qlick_SplashSlidingView, defStyle, 0);


        typedArray.recycle();
    }

    @Override
    public void initView(Context context) {
        // Inflated with no parent, so the root's XML layout params are dropped; the addView at the
        // end supplies MATCH_PARENT for both sides.
        rootView = LayoutInflater.from(context).inflate(R.layout.zjadx_qlick_splash_sliding_view, null);
        img1 = rootView.findViewById(R.id.lanzhi_img1);
        img2 = rootView.findViewById(R.id.lanzhi_img2);
        img3 = rootView.findViewById(R.id.lanzhi_img3);
        hint = rootView.findViewById(R.id.hint);
        buyNow = rootView.findViewById(R.id.buyNow);
        screenWidth = ImageUtils.getScreenWidth(context);
        // Half the screen width is split into WIDTH_DIVISOR units and scaled by density; a width
        // of 1080 with density 3 gives 540 / 90 * 3 = 18.
        pixelsPerUnit = (screenWidth / 2f) / WIDTH_DIVISOR * context.getResources().getDisplayMetrics().density;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Taps on the whole ad and on buyNow both go to the same clickListener; while it is null,
        // taps are ignored.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        buyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void render(AdInfo2 adInfo2, AdData adData) {
        try {
            // Exceptions thrown while the batch is set up, such as get(0) on an empty image list,
            // land in the catch below and report 50009.
            ImageBatchLoader imageLoader = new ImageBatchLoader(ContextUtils.getApplication(getContext()));
            imageLoader.setBitmapListener(new ImageBatchLoader.BitmapsListener() {
                @Override
                public void onBitmapsLoaded(Map<String, Bitmap> bitmaps) {
                    // The map is keyed by URL and holds only the images that loaded. Success needs
                    // all three URLs (the same URL twice counts once); otherwise render failure
                    // 50009 is reported. A failed bitmap lookup is swallowed and the clip is still
                    // set up.
                    if (bitmaps.containsKey(adData.getMediaUrl()) && bitmaps.containsKey(adData.getImageList().get(0))
                            && bitmaps.containsKey(adData.getIconUrl())) {
                        try {
                            img1.setImageBitmap(bitmaps.get(adData.getMediaUrl()));
                            img2.setImageBitmap(bitmaps.get(adData.getImageList().get(0)));
                            img3.setImageBitmap(bitmaps.get(adData.getIconUrl()));
                        } catch (Exception e) {
                        }
                        setupClip(img2);
                        if (eventListener != null) eventListener.onRenderSuccess(SplashSlidingView.this);
                    } else if (eventListener != null) {
                        eventListener.onRenderFail(SplashSlidingView.this, 50009, new Exception("image load failed"));
                    }
                }
            });

            imageLoader.addUrls(adData.getMediaUrl(), (String) adData.getImageList().get(0), adData.getIconUrl());
            imageLoader.startByMode();
        } catch (Exception e) {
            if (eventListener != null)
                eventListener.onRenderFail(SplashSlidingView.this, 50009, e);
        }
    }

    /**
     * Wraps the given view's current drawable in a ClipDrawable anchored to the right and clipping
     * horizontally, then puts it on img2. Levels run from 0 to 10000, so 5000 shows the right
     * half. clipDrawable is created only here, so every setLevel elsewhere in the class depends on
     * this having run.
     */
    public void setupClip(ImageView imageView) {
        clipDrawable = new ClipDrawable(imageView.getDrawable(), Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        img2.setImageDrawable(clipDrawable);
        clipDrawable.setLevel((int) (10000 * 0.5f));
    }


    @Override
    public void startAnim() {
        playGuideAnimation();
    }

    /**
     * Angle changes are posted through handler, so onSlide runs on the handler's looper thread,
     * not the sensor callback thread. A guide that ends while the view is detached only keeps the
     * listener, and onAttachedToWindow gives it to the sensor.
     */
    public void registerOrientationListener() {
        // Each call makes a new listener and replaces the field, so onDetachedFromWindow compares
        // the sensor's listener against the newest one.
        orientationListener = new OrientationSensor.OrientationListener() {
            @Override
            public void onAngleChanged(int angle) {
                Message msg = new Message();
                msg.arg1 = angle;
                msg.what = MSG_SLIDE;
                handler.sendMessage(msg);
            }
        };
        if (isAttachedToWindow()) {
            OrientationSensor.INSTANCE.setOrientationListener(orientationListener);
        }
    }

    /**
     * The alpha animation fades hint in over 2000 ms and also serves as the clock: the update
     * listener reads the play time and sets the clip level and img3's offset itself. All three
     * distances are fractions of densityWidth, half the screen width times density, and each step
     * is a distance divided by its phase's nominal length in ms.
     */
    public void playGuideAnimation() {
        float densityWidth = screenWidth / 2f * context.getResources().getDisplayMetrics().density;
        float toLeftX = densityWidth * 0.85f;//向左移动的x
        final float leftStep = toLeftX / 750f;
        float toRightX = densityWidth * 1.25f;//向右移动的x
        final float rightStep = toRightX / 750f;
        float backX = densityWidth * 0.4f;
        final float backStep = backX / 500f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(hint, "alpha", 0f, 1f);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Three phases: slide left, slide right, slide back to the start
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = animation.getCurrentPlayTime();
                // From 0 to 738 ms the level grows about 5.67 per ms, from 5000 to about 9182 at
                // 738, while img3 moves left to about 0.98 of toLeftX.
                if (time <= 738) {
                    float step = 4250f / 750f;
                    clipDrawable.setLevel((int) (5000f + step * ((float) time)));
                    img3.setTranslationX(-(time * leftStep));
                } else if (1476 >= time && time > 738) {
                    float step = 8.333333f;
                    clipDrawable.setLevel((int) ((5000f + 4250f) - step * ((float) (time - 738))));
                    img3.setTranslationX(-toLeftX + (time - 738) * rightStep);
                } else if (1476 < time && time <= 2000) {
                    float step = 4f;
                    clipDrawable.setLevel((int) (3000f + step * ((float) (time - 1476))));
                    img3.setTranslationX(backX - (time - 1476) * backStep);
                }
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end restores the exact resting state (half reveal, no offset), because the
                // last frame only lands near it; tilt input is enabled only after that.
                clipDrawable.setLevel(5000);
                img3.setTranslationX(0);
                registerOrientationListener();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                repeated = true;
            }
        });
        objectAnimator.setDuration(2000);
        objectAnimator.start();
    }

    /**
     * Hides the hint and plays a 1000 ms round trip on a scaleX animation that stays at 1, so it
     * changes nothing and serves only as a clock. moveX is pixels per ms: img3 moves left by 500 *
     * moveX, which is 0.9 of densityWidth, while the level goes from 5000 to 9500 at 9 per ms.
     * Both then return to the start by 1000 ms.
     */
    public void slideLeft() {
        hint.setVisibility(View.GONE);
        float densityWidth = screenWidth / 2f * context.getResources().getDisplayMetrics().density;
        float moveX = densityWidth / 500 * 0.9f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(hint, "scaleX", 1f, 1f, 1f);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int halfDuration = 500;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = animation.getCurrentPlayTime();
                if (time <= halfDuration) {
                    float step = 4500f / halfDuration;
                    clipDrawable.setLevel((int) (5000f + step * ((float) time)));
                    img3.setTranslationX(-time * moveX);
                } else {
                    float step = 4500f / halfDuration;
                    clipDrawable.setLevel((int) (5000f + 4500f - step * ((float) (time - halfDuration))));
                    img3.setTranslationX(-moveX * halfDuration + moveX * (time - halfDuration));
                }
            }
        });
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    /**
     * Mirrors slideLeft over the same 1000 ms: img3 moves right to 500 * moveX and the level falls
     * from 5000 to 500 at 9 per ms, then both come back. Its end listener clears animating.
     */
    public void slideRight() {
        hint.setVisibility(View.GONE);
        float densityWidth = screenWidth / 2f * context.getResources().getDisplayMetrics().density;
        float moveX = densityWidth / 500 * 0.9f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(hint, "scaleX", 1f, 1f, 1f);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int halfDuration = 500;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long time = animation.getCurrentPlayTime();
                if (time <= halfDuration) {
                    float step = 4500f / halfDuration;
                    clipDrawable.setLevel((int) (5000 - step * ((float) time)));
                    img3.setTranslationX(time * moveX);
                } else {
                    float step = 4500f / halfDuration;
                    clipDrawable.setLevel((int) (5000f - 4500 + step * ((float) (time - halfDuration))));
                    img3.setTranslationX(halfDuration * moveX - moveX * (time - halfDuration));
                }
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    /**
     * Baseline angle, taken from the first reading onSlide receives.
     */
    public int startAngle;
    public int startY;

    public boolean firstTouch = true;
    public boolean animating = false;

    public static int BASE_DIVISOR = 90;
    public static int STEP_SIZE = 1;

    /**
     * The first angle delivered becomes the baseline, even if a slide is already running. A slide
     * starts only when the difference is strictly past OrientationSensor.angleThreshold; a reading
     * exactly at the threshold does nothing. Both branches set moved, and no code in this class
     * clears it, so each view slides at most once and later angles return early.
     */
    public final void onSlide(int angle) {
        if (firstTouch) {
            startAngle = angle;
            firstTouch = false;
        }
        if (moved || animating) return;
        int angleDiff = angle - startAngle;
        if (angleDiff > OrientationSensor.angleThreshold) {
            //大于
            animating = true;
            slideRight();
            moved = true;
            buyNow.setVisibility(View.VISIBLE);
        } else if (angleDiff < -OrientationSensor.angleThreshold) {
            //小于
            animating = true;
            slideLeft();
            moved = true;
            buyNow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again when a view that listened before its detach comes back.
        if (orientationListener != null) {
            OrientationSensor.INSTANCE.setOrientationListener(orientationListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shared sensor must not keep this detached view; a later view's listener stays.
        if (OrientationSensor.INSTANCE.orientationListener == orientationListener) {
            OrientationSensor.INSTANCE.setOrientationListener(null);
        }
    }

    /**
     * Created with the no-argument constructor during construction, so it binds to the looper of
     * the thread that builds the view. Only MSG_SLIDE messages are acted on.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SLIDE:
                    onSlide(msg.arg1);
                    break;
            }
        }
    };
}
