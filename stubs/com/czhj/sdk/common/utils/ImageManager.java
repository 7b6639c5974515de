package com.czhj.sdk.common.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the image loader of the mediation ad SDK's common library. Offline no image is
 * fetched, so the url and the error image are not kept and the target keeps the placeholder.
 */
public final class ImageManager {

    private int placeholderResId;

    private ImageManager() {
    }

    public static ImageManager with(Context context) {
        return new ImageManager();
    }

    public ImageManager load(String url) {
        return this;
    }

    public ImageManager placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public ImageManager error(int resId) {
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageResource(placeholderResId);
    }
}
