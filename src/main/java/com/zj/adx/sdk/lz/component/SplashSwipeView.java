/*
 * Shows a splash ad as a cover image with a looping swipe hint, and switches to a video when the
 * user swipes left. render loads the cover, and that load's success or failure is what goes to
 * eventListener. It also starts the endless arrow and point animation, and prepares a hidden video
 * controller whose listeners report start, pause, completion and 25/50/75 percent progress.
 * onTouchEvent measures horizontal travel from down to up and calls showVideo, which hides the
 * hint layer, starts playback and shows buyNow. Detaching cancels the hint animation and releases
 * the shared media player.
 */
package com.zj.adx.sdk.lz.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zj.adx.R;
import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.component.videoplayer.NiceVideoPlayer;
import com.zj.adx.sdk.component.videoplayer.QlickVideoPlayerController;
import com.zj.adx.sdk.component.videoplayer.VideoRenderingListener;
import com.zj.adx.sdk.image.ContextUtils;
import com.zj.adx.sdk.image.ImageLoader;
import com.zj.adx.sdk.player.MediaPlayerManager;
import com.zj.adx.sdk.player.VideoPlayer;
import com.zj.adx.sdk.track.VideoReporter;

public class SplashSwipeView extends BaseCustomView {

    public FrameLayout lottieContainer;
    public ImageView arrowImage;
    public ImageView pointImage;
    public ImageView coverImage;
    public TextView hint;
    public NiceVideoPlayer videoPlayer;
    public Button buyNow;
    public View container;

    public SplashSwipeView(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public SplashSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public SplashSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    @Override
    public void initAttrs(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.Qlick_SplashSlidingView, defStyle, 0);


        typedArray.recycle();
    }

    @Override
    public void initView(Context context) {
        // Inflated without a parent, so the addView at the end gives it MATCH_PARENT in both
        // directions. buyNow starts hidden, and showVideo shows it.
        container = LayoutInflater.from(context).inflate(R.layout.zjadx_qlick_splash_swipe_view, null);
        videoPlayer = container.findViewById(R.id.viedoView);
        coverImage = container.findViewById(R.id.image);
        lottieContainer = container.findViewById(R.id.lottie);
        buyNow = container.findViewById(R.id.buyNow);
        pointImage = container.findViewById(R.id.lanzhi_point_iv);
        arrowImage = container.findViewById(R.id.lanzhi_arrow_iv);
        hint = container.findViewById(R.id.hint);
        buyNow.setVisibility(GONE);
        buyNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public Animator arrowAnimator;


    /**
     * These per-playback flags let each progress milestone be reported once. onVideoRenderingStart
     * clears them, so a replay reports all three again.
     */
    public boolean progress25Sent;
    public boolean progress50Sent;
    public boolean progress75Sent;


    @Override
    public void render(AdInfo2 info, final AdData adData) {
        String url = "";
        try {
            // Render success depends on the cover image alone: onLoad shows it and reports
            // success, and onError reports 50009, whether or not the video later plays.
            ImageLoader imageLoader = new ImageLoader(ContextUtils.getApplication(getContext()), new ImageLoader.ErrorListener() {
                @Override
                public void onError(Exception e) {
                    if (eventListener != null) eventListener.onRenderFail(SplashSwipeView.this, 50009, e);
                }

                @Override
                public void onLoad(Bitmap bitmap) {
                    coverImage.setImageBitmap(bitmap);
                    if (eventListener != null) eventListener.onRenderSuccess(SplashSwipeView.this);
                }
            });
            imageLoader.start((String) adData.getImageList().get(0));
            // If anything before this throws, render failure 50009 is reported and url keeps its
            // initial value, which is then passed to the controller.
            url = adData.getMediaUrl();
        } catch (Exception e) {
            if (eventListener != null) eventListener.onRenderFail(SplashSwipeView.this, 50009, e);
        }

        lottieContainer.setVisibility(VISIBLE);

        // Both animations run from the values the views have now back to 0, restarting each second
        // with linear timing. Because the children repeat forever, the set never finishes on its
        // own; arrowAnimator keeps it so onDetachedFromWindow can cancel it.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator arrowTranslation = ObjectAnimator.ofFloat(arrowImage, View.TRANSLATION_X, arrowImage.getTranslationX(), 0);
        arrowTranslation.setRepeatCount(ValueAnimator.INFINITE);
        arrowTranslation.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator pointRotation = ObjectAnimator.ofFloat(pointImage, View.ROTATION, pointImage.getRotation(), 0);
        pointRotation.setRepeatCount(ValueAnimator.INFINITE);
        pointRotation.setRepeatMode(ValueAnimator.RESTART);

        animatorSet.playTogether(arrowTranslation, pointRotation);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        arrowAnimator = animatorSet;


        // The controller is hidden and only gets the URL here; nothing in render starts playback,
        // which waits for showVideo.
        QlickVideoPlayerController controller = new QlickVideoPlayerController(getContext());
        videoPlayer.setController(controller);
        controller.setVisibility(GONE);
        controller.setUrl(url);
        controller.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every milestone passed is reported in the same callback. A jump from 10 to 80
                // reports 25, 50 and 75 at once.
                if (progress >= 25 && !progress25Sent) {
                    VideoReporter.reportProgress(info, adData, 25);
                    progress25Sent = true;
                }
                if (progress >= 50 && !progress50Sent) {
                    VideoReporter.reportProgress(info, adData, 50);
                    progress50Sent = true;
                }
                if (progress >= 75 && !progress75Sent) {
                    VideoReporter.reportProgress(info, adData, 75);
                    progress75Sent = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // When playback ends, the cover comes back over the player; onVideoRenderingStart hides it
        // again.
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                coverImage.setVisibility(VISIBLE);
            }
        });
        videoPlayer.setOnVideoRenderingListener(new VideoRenderingListener() {
            @Override
            public void onVideoRenderingPrepared(VideoPlayer videoPlayer) {
            }

            @Override
            public void onVideoRenderingStart(VideoPlayer videoPlayer, int what, int extra) {
                coverImage.setVisibility(GONE);
                VideoReporter.reportStart(info, adData);
                progress25Sent = false;
                progress50Sent = false;
                progress75Sent = false;
            }

            @Override
            public void onVideoFrameUpdate(VideoPlayer videoPlayer, int currentPosition) {

            }

            @Override
            public void onVideoRenderingStopped(VideoPlayer videoPlayer, VideoRenderingListener.PlaybackState state) {
                // Only PAUSED and COMPLETED are reported; any other stop state is ignored.
                if (state.equals(PlaybackState.PAUSED)) {
                    VideoReporter.reportPause(info, adData);
                }
                if (state.equals(PlaybackState.COMPLETED)) {
                    VideoReporter.reportComplete(info, adData);
                }
            }
        });

    }

    /**
     * Every qualifying swipe calls this again. From here on, taps on the player go to
     * clickListener.
     */
    public final void showVideo() {
        lottieContainer.setVisibility(GONE);
        videoPlayer.start();
        buyNow.setVisibility(VISIBLE);
        videoPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void startAnim() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The set repeats forever, so it is cancelled here rather than left running on a detached
        // view. The release then frees the player held by the MediaPlayerManager singleton.
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
        }
        MediaPlayerManager.getInstance().release();
    }


    /**
     * Coordinates of the last gesture, in this view's pixels; only the x values decide anything.
     */
    public float downX;
    public float downY;
    public float upX;
    public float upY;

    public static final int DEFAULT_DRAG_DISTANCE = 20;
    public static final int DEFAULT_DURATION = 200;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The last MOVE point is kept; UP then replaces it with its own point.
                upX = event.getX();
                upY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                float deltaX = upX - downX;
                if (deltaX > 0 && Math.abs(deltaX) > 25f) {
                } else {
                    deltaX = upX - downX;
                    if (deltaX < 0 && Math.abs(deltaX) > 25f) {
                        showVideo();
                    }
                }
                break;
        }
        return true;
    }
}
