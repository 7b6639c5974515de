/*
 * A splash ad view that shows one ad image and sizes it to the container. loadAd takes the aspect
 * ratio from the ad's stated size, then loads the image: a landscape or square bitmap is drawn at
 * screen width, centered over a blurred copy of itself stretched to the screen, while a portrait
 * bitmap is shown as it is and marked for fit cropping. onMeasure compares the container's ratio
 * with the image's, picks the image view's fit type when they differ enough, and measures again.
 * Load failures report error 50009, and taps on the image go to clickListener.
 */
package com.zj.adx.sdk.lz.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zj.adx.R;
import com.zj.adx.sdk.component.FitSizeImageView;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.image.ContextUtils;
import com.zj.adx.sdk.image.ImageLoader;
import com.zj.adx.sdk.image.ImageUtils;

public class SplashImageView extends BaseCustomView {
    public View rootView;
    public FitSizeImageView imageView;
    public CustomVideoView videoView;
    /**
     * Stays -1 until loadAd; any value of 0 or less turns off the onMeasure fitting. A stated
     * height of 0 gives Infinity, or NaN when the width is also 0, and NaN also turns the fitting
     * off.
     */
    public float aspectRatio = -1;
    /**
     * Set only for portrait bitmaps and cleared in onMeasure when the container's ratio is close
     * to the image's; once cleared it stays false until the next portrait load.
     */
    public boolean needsFitCrop = false;

    @Override
    public void onAdShown() {
        
    }

    public SplashImageView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    public void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.Qlick_SplashSlidingView, defStyle, 0);
        attributes.recycle();
    }

    @Override
    public void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.zjadx_qlick_splash_img_view, null);
        imageView = rootView.findViewById(R.id.image);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        // The content is centered both through its own layout params and through this container's
        // gravity.
        layoutParams.gravity = Gravity.CENTER;
        addView(rootView, layoutParams);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void loadAd(AdInfo2 adInfo, final AdData ad) {
        try {
            aspectRatio = (float) ad.getImageWidth() / ad.getImageHeight();
            new ImageLoader(ContextUtils.getApplication(getContext()), new ImageLoader.ErrorListener() {
                @Override
                public void onLoad(Bitmap bitmap) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Landscape images are drawn centered over a blurred, screen-sized copy of themselves
                    if (width >= height) {
                        // Example: screen 1080 x 1920 and a 1200 x 600 bitmap: the stretched copy
                        // is 1080 x 1920 and blurred with radius 22; the original is scaled to
                        // 1080 x 540 and drawn at y = (1920 - 540) / 2 = 690.
                        imageView.setImageBitmap(overlayBitmap(blurBitmap(context, scaleBitmap(bitmap, ImageUtils.getScreenWidth(context), ImageUtils.getScreenHeight(context)), 22f), bitmap));
                    } else {
                        needsFitCrop = true;
                        imageView.setImageBitmap(bitmap);
                    }
                    if (SplashImageView.this.eventListener != null) {
                        SplashImageView.this.eventListener.onAdLoaded(SplashImageView.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (SplashImageView.this.eventListener != null) {
                        SplashImageView.this.eventListener.onAdError(SplashImageView.this, 50009, e);
                    }
                }
            }).start(ad.getImageUrl());
        } catch (Exception e) {
            if (eventListener != null) {
                eventListener.onAdError(this, 50009, e);
            }
        }
        // The click listener is set whether or not the image loads.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure above always runs; the rest applies only after loadAd set a positive
        // ratio.
        if (aspectRatio > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                float sizeAspectRatio = (float) widthSize / (float) heightSize;
                // Close enough to the image's ratio: no special fitting needed
                if (Math.abs(sizeAspectRatio - aspectRatio) < 0.21f) {
                    needsFitCrop = false;
                }
                if (needsFitCrop) {
                    if (aspectRatio > sizeAspectRatio) {
                        imageView.setFitType(1);
                    } else {
                        imageView.setFitType(0);
                    }
                }
            }
            if (needsFitCrop) {
                // Measures again so the image view's new fit type takes effect; outside exact
                // specs this also runs whenever the flag is still set.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public Bitmap overlayBitmap(Bitmap background, Bitmap overlay) {
        int bgHeight = background.getHeight();

        int fgHeight = overlay.getHeight();
        int fgWidth = overlay.getWidth();
        // Draws on a mutable copy so the given background bitmap is not changed.
        Bitmap overlayBackground = background.copy(background.getConfig(), true);
        Canvas canvas = new Canvas(overlayBackground);
        // The overlay is scaled to screen width with its aspect ratio kept; the integer division
        // truncates the height. It is then centered vertically.
        Bitmap result = Bitmap.createScaledBitmap(overlay, ImageUtils.getScreenWidth(context), fgHeight * ImageUtils.getScreenWidth(context) / fgWidth, false);
        canvas.drawBitmap(result, 0, (bgHeight - result.getHeight()) / 2f, null);
        return overlayBackground;
    }

    public Bitmap scaleBitmap(Bitmap original, int w, int h) {
        // The aspect ratio is not kept, and filtering is off (false).
        return Bitmap.createScaledBitmap(original, w, h, false);
    }

    public Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap);

        try {
            RenderScript rs = RenderScript.create(context);

            Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, output);

            // U8_4 is the 8-bit four-channel element the blur works on; ScriptIntrinsicBlur
            // accepts radii up to 25.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blur.setRadius(blurRadius);
            blur.setInput(tmpIn);
            blur.forEach(tmpOut);
            // The blurred result goes into output, and all RenderScript objects are freed. If any
            // step throws, output is returned unblurred.
            tmpOut.copyTo(output);
            tmpIn.destroy();
            tmpOut.destroy();
            blur.destroy();
            rs.destroy();
        } catch (Exception e) {

        }
        return output;
    }
}
