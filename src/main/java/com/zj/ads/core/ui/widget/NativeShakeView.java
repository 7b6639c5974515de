/*
 * Builds a small frame-layout badge that holds a bold white caption on a drawable background and a
 * hand image loaded from bundled assets, and ties its animation to window attachment. Attaching
 * registers the layout listener and calls show, which makes the view visible and posts a start
 * task to the view's queue. Detaching removes the listener and calls hide, which makes the view
 * gone and cancels the hand animation.
 */
package com.zj.ads.core.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zj.ads.R;
import com.zj.ads.common.utils.DensityUtils;
import com.zj.ads.core.JuTuiAssets;

public class NativeShakeView extends FrameLayout {

    private final String TITLE = "摇一摇";

    private float handSize = 35f;
    private float textSize = 12f;

    ImageView mHandView;
    ObjectAnimator mHandAnim;
    final ViewTreeObserver viewTreeObserver;
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    final void cancelFingerAnim() {
        // Animator and view state are touched only on the main thread, and from any other thread
        // the cancel is posted to this view's message queue instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // If no animator has been created yet, cancelling on the main thread does nothing.
            if (mHandAnim != null && mHandView != null) {
                mHandAnim.cancel();
                mHandView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            post(new CancelAnimationTask(this));
        }
    }

    private void initView() {
        TextView textView = new TextView(getContext());
        // The caption box is 82 by 25 dp and centered, and its 7 dp right padding with
        // right-aligned gravity keeps the text toward the right edge. The hand image is added
        // afterwards, so it is drawn over the caption in the same frame.
        LayoutParams textParams = new LayoutParams(DensityUtils.dp2px(getContext(), 82.0f), DensityUtils.dp2px(getContext(), 25.0f));
        textParams.gravity = Gravity.CENTER;
        textView.setPadding(0, 0, DensityUtils.dp2px(getContext(), 7.0f), 0);
        textView.setBackgroundResource(R.DRAWABLE.jutui_native_shake_bg_75);
        textView.setText(TITLE);
        textView.setTextSize(textSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(textParams);
        addView(textView);
        mHandView = new ImageView(getContext());
        // initView runs from the constructor, so handSize is still its initial 35 dp here.
        LayoutParams imageParams = new LayoutParams(DensityUtils.dp2px(getContext(), handSize), DensityUtils.dp2px(getContext(), handSize));
        final Bitmap bmp = JuTuiAssets.getAsset2Bitmap(getContext(), "jutui/ic_red_shake.png");
        mHandView.setImageBitmap(bmp);
        addView(mHandView, imageParams);
    }

    public void hide() {
        setVisibility(View.GONE);
        cancelFingerAnim();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach registers the layout listener on the window's observer and restarts the
        // animation. Every detach below removes the listener, hides the view and cancels it.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        hide();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation();
    }

    public void startAnimation() {
        // Posting defers the start until the view's message queue runs the task.
        post(new StartAnimationTask(this));
    }

    public NativeShakeView(Context context) {
        this(context, null);
    }

    public NativeShakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // This field keeps the observer seen at construction, while attach and detach look up the
        // current observer again.
        viewTreeObserver = getViewTreeObserver();
        // Registered on each attach and removed on each detach, on the window's observer.
        layoutListener = new GlobalLayoutListener(this);
    }


}
