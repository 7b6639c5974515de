/*
 * An ImageSpan that takes only a drawable, so the drawable's bounds must be set before it is
 * drawn.
 */
package com.zj.ads.core.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws the drawable, at its current bounds, in place of the characters it spans.
 */
public class DrawableSpan extends ImageSpan {

    /**
     * The one-argument ImageSpan constructor aligns the drawable to the bottom of the line.
     */
    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }
}
