/*
 * Tests the path RoundImageView clips its drawing to. drawClip measures and lays the view out at
 * an exact square size, draws it onto a ClipCanvas and returns the region of the last path
 * clipped, or null if the view never clipped. Points inside or outside that region show which
 * corners are rounded.
 */
package com.zj.ads.core.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewTest {

    /** Keeps the path the view clips to, as a region of its size. */
    private static final class ClipCanvas extends Canvas {
        Region clip;
        final int size;

        ClipCanvas(int size) {
            super(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
            this.size = size;
        }

        @Override
        public boolean clipPath(Path path) {
            clip = new Region();
            // The path is intersected with the full square, so the region holds only the part of
            // the path inside the bitmap.
            clip.setPath(path, new Region(0, 0, size, size));
            // Still clips the real canvas, so the view draws as it would on any canvas.
            return super.clipPath(path);
        }
    }

    private static Region drawClip(RoundImageView view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        ClipCanvas canvas = new ClipCanvas(size);
        view.draw(canvas);
        // Null when drawing made no clipPath call.
        return canvas.clip;
    }

    @Test
    public void clipsTheDrawingToRoundCorners() {
        Region clip = drawClip(new RoundImageView(RuntimeEnvironment.getApplication()), 100);
        // With default settings the top-left and bottom-right corner points are cut off while the
        // centre and the middle of the top edge stay inside.
        assertFalse(clip.contains(1, 1));
        assertFalse(clip.contains(98, 98));
        assertTrue(clip.contains(50, 50));
        assertTrue(clip.contains(50, 1));
    }

    @Test
    public void cornerFlagsAndSizeDecideTheClip() {
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());
        // Radius 10 with the first flag false: the top-left point (1, 1) stays inside the clip
        // while the top-right point (98, 1) is cut off.
        view.setCornerParams(10, false, true, true, true);
        Region clip = drawClip(view, 100);
        assertTrue(clip.contains(1, 1));
        assertFalse(clip.contains(98, 1));

        // A view no larger than the corner is drawn unclipped.
        RoundImageView small = new RoundImageView(RuntimeEnvironment.getApplication());
        small.setCornerParams(20);
        assertNull(drawClip(small, 20));
    }
}
