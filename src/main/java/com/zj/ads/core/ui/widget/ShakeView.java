/*
 * Builds a vertical badge with a shake hand image from bundled assets above a bold, white,
 * two-line caption, and manages its animation. show acts only when the view is not already
 * visible: it installs a new animated circle border drawable as the background, replacing the
 * initial drawable resource, and then posts a start task. hide, also called on detach, makes the
 * view gone, cancels the hand animator and stops the circle drawable. The Builder creates the view
 * without children, copies its sizes in, and only then builds the children.
 */
package com.zj.ads.core.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.ads.R;
import com.zj.ads.common.utils.DensityUtils;
import com.zj.ads.core.JuTuiAssets;

public class ShakeView extends LinearLayout {

    private final String TITLE = "摇一摇或点击\n查看详情";

    private float handSize = 37.5f;
    private float textSize = 14f;

    ImageView mHandView;
    ObjectAnimator mHandAnim;
    private TextView mTextView;
    AnimatedBorderCircleDrawable circleDrawable;

    /**
     * When isCreate is false the children are not built, which lets the Builder set sizes before
     * initView runs.
     */
    private ShakeView(Context context, AttributeSet attrs, boolean isCreate) {
        super(context, attrs);
        if (isCreate) {
            initView();
        }
    }

    final void cancelFingerAnim() {
        // Cancels directly on the main thread, and from any other thread posts a cancel task to
        // this view's queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (mHandAnim != null && mHandView != null) {
                mHandAnim.cancel();
                mHandView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            post(new ShakeCancelTask(this));
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.DRAWABLE.jutui_shake_bg_80);
        mHandView = new ImageView(getContext());
        // The sizes here are 37.5 and 14 when a public constructor is used, or whatever the
        // Builder copied in.
        LayoutParams imageParams = new LayoutParams(DensityUtils.dp2px(getContext(), handSize), DensityUtils.dp2px(getContext(), handSize));
        final Bitmap bmp = JuTuiAssets.getAsset2Bitmap(getContext(), "jutui/ic_shake.png");
        mHandView.setImageBitmap(bmp);
        addView(mHandView, imageParams);
        mTextView = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DensityUtils.dp2px(getContext(), 2.0f);
        mTextView.setText(TITLE);
        mTextView.setTextSize(textSize);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, textParams);
    }

    public void hide() {
        setVisibility(View.GONE);
        cancelFingerAnim();
        if (null != circleDrawable) {
            circleDrawable.stop();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hide();
    }

    public void show() {
        // A second show while the view is visible keeps the existing drawable and animation
        // instead of restarting them.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        startAnimation();
    }

    public void startAnimation() {
        // Each start creates a fresh drawable, so circleDrawable refers to the one that hide must
        // stop.
        circleDrawable = new AnimatedBorderCircleDrawable(getContext());
        setBackground(circleDrawable);
        post(new ShakeShowTask(this));
    }

    public ShakeView(Context context) {
        this(context, null, true);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    public ShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, true);
    }

    /**
     * This public constructor lets callers such as Builder reach the constructor that takes
     * isCreate.
     */
    public ShakeView(Context context, AttributeSet attrs, boolean isCreate, ShakeShowTask showTask) {
        this(context, attrs, isCreate);
    }

    private ShakeView(Context context, AttributeSet attrs, int defStyleAttr, boolean createView) {
        super(context, attrs, defStyleAttr);
        if (createView) {
            initView();
        }
    }

    public void updateSizeByScreen(boolean isFullScreen) {
        // Does nothing if the children were never built.
        if(mHandView == null || mTextView == null) return;
        // Full screen uses a 122 dp badge, a 56 dp hand and 14 and 12 sp text, while the other
        // mode uses 98 dp, 45 dp and 12 and 10 sp.
        if (isFullScreen){
            // getLayoutParams is null until the view has been given layout params, for example by
            // being added to a parent, so this method must run after that.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = DensityUtils.dp2px(getContext(), 122.0f);
            params.height = DensityUtils.dp2px(getContext(), 122.0f);
            ViewGroup.LayoutParams handParams = mHandView.getLayoutParams();
            handParams.width = DensityUtils.dp2px(getContext(), 56.0f);
            handParams.height = DensityUtils.dp2px(getContext(), 56.0f);
            // The first caption line, indices 0 to 6, gets the larger size and the second line,
            // indices 7 to 11, the smaller one. Index 6 is the newline between them, and 11 is the
            // string's length.
            SpannableString spannableString = new SpannableString(TITLE);
            // Converts sp to pixels with rounding: at scaledDensity 3, 14 sp gives (int) 42.5,
            // which is 42 px.
            final AbsoluteSizeSpan span14 = new AbsoluteSizeSpan((int) (14 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5F));
            spannableString.setSpan(span14, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final AbsoluteSizeSpan span12 = new AbsoluteSizeSpan((int) (12 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5F));
            spannableString.setSpan(span12, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(spannableString);
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = DensityUtils.dp2px(getContext(), 98.0f);
            params.height = DensityUtils.dp2px(getContext(), 98.0f);
            ViewGroup.LayoutParams handParams = mHandView.getLayoutParams();
            handParams.width = DensityUtils.dp2px(getContext(), 45.0f);
            handParams.height = DensityUtils.dp2px(getContext(), 45.0f);
            SpannableString spannableString = new SpannableString(TITLE);
            final AbsoluteSizeSpan span12 = new AbsoluteSizeSpan((int) (12 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5F));
            spannableString.setSpan(span12, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final AbsoluteSizeSpan span10 = new AbsoluteSizeSpan((int) (10 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5F));
            spannableString.setSpan(span10, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(spannableString);
        }
    }

    /**
     * Builder fields default to 0. A build without setHandSize therefore gives a zero-size hand
     * image, and a build without setTextSize gives zero-size text.
     */
    public static class Builder {
        private float handSize;
        private float textSize;

        public ShakeView build(Context context) {
            ShakeView shakeView = new ShakeView(context, null, false, null);
            shakeView.handSize = handSize;
            shakeView.textSize = textSize;
            shakeView.initView();
            return shakeView;
        }

        public Builder setHandSize(float handSize) {
            this.handSize = handSize;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

    }

}
