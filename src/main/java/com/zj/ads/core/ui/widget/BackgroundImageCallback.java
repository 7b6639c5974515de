/*
 * Receives the result of an image load for a confirm layout and, on success, installs the bitmap
 * as the background of the given frame layout, wrapped in a drawable built with the confirm
 * layout's resources. On failure it only logs the image URL, and raw bytes are not used.
 */
package com.zj.ads.core.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.zj.ads.common.log.Logger;
import com.zj.ads.common.utils.ImageLoadCallback;

public final class BackgroundImageCallback implements ImageLoadCallback {

    public final SecondConfirmLayout confirmLayout;
    public final FrameLayout backgroundView;
    public final String imageUrl;

    public BackgroundImageCallback(SecondConfirmLayout confirmLayout, FrameLayout backgroundView, String imageUrl) {
        this.confirmLayout = confirmLayout;
        this.backgroundView = backgroundView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the current background unchanged.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(confirmLayout.getResources(), bitmap);
            backgroundView.setBackground(drawable);
        }
    }

    @Override
    public final void onLoadFailed() {
        Logger.log("Failed to load background image: " + imageUrl);
    }

    @Override
    public final void onBytesLoaded(byte[] imageBytes) {
    }
}
