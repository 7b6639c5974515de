/*
 * Receives the image loader's results for the holder's splash image and either displays them or
 * reports a show error through the holder's loader. Both paths accept material only when its size
 * is under half the heap still free (max minus used); raw bytes are played as an animation in a
 * GifImageView, and bitmaps are set directly.
 */
package com.zj.ads.core.splash.api;

import android.graphics.Bitmap;

import com.zj.ads.common.utils.ImageLoadListener;
import com.zj.ads.core.ui.gif.GifImageView;

/**
 * 图片加载回调，处理开屏广告图片素材的加载结果
 *
 * @file ImageLoadCallback.java
 */
public final class ImageLoadCallback implements ImageLoadListener {
    public final SplashAdHolder holder;

    public ImageLoadCallback(SplashAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onBytesLoaded(byte[] bytes) {
        if (bytes != null) {
            int byteCount = bytes.length;
            // Example: max 256 MB with 100 MB used leaves 156 MB, so the limit is 78 MB and a 2 MB
            // image passes; the difference is cast to int before halving.
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            if (byteCount < (int) (Runtime.getRuntime().maxMemory() - usedMemory) / 2) {
                // Assumes splashImage is a GifImageView whenever raw bytes arrive.
                GifImageView gifImageView = (GifImageView) this.holder.splashImage;
                gifImageView.setOnAnimationStop(new GifAnimationStopListener(gifImageView));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
                return;
            }
        }
        // Null or oversized bytes end the show with an error.
        this.holder.loader.handleShowError();
    }

    /**
     * Nothing is needed when loading starts.
     */
    @Override
    public final void onLoadStart() {

    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            int byteCount = bitmap.getByteCount();
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            if (byteCount < (int) (Runtime.getRuntime().maxMemory() - usedMemory) / 2) {
                this.holder.splashImage.setImageBitmap(bitmap);
                return;
            }
        }
        // Null or oversized bitmaps end the show with an error.
        this.holder.loader.handleShowError();
    }
}
