/*
 * Tests the rounded background RoundLayout paints. The xhdpi qualifier gives a density of 2, so dp
 * values double in pixels. draw places the layout in a 100 by 50 FrameLayout, draws the parent
 * onto a RoundRectCanvas and reads back the right edge, x radius and paint color of the last
 * drawRoundRect call.
 */
package com.zj.ads.core.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RoundLayoutTest {

    /** Keeps the last round rect drawn: its width, radius and color. */
    private static final class RoundRectCanvas extends Canvas {
        float right;
        float radius;
        int color;

        RoundRectCanvas() {
            super(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
            // The override records without calling super, so nothing reaches the bitmap and only
            // the last call's values remain.
            this.right = right;
            this.radius = rx;
            this.color = paint.getColor();
        }
    }

    /** Draws the layout as its parent does, so a view that skips drawing paints nothing. */
    private static RoundRectCanvas draw(RoundLayout layout) {
        FrameLayout parent = new FrameLayout(layout.getContext());
        parent.addView(layout);
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 50);
        RoundRectCanvas canvas = new RoundRectCanvas();
        parent.draw(canvas);
        return canvas;
    }

    @Test
    public void paintsAWhiteRoundBackgroundOfSixDp() {
        RoundRectCanvas canvas = draw(new RoundLayout(RuntimeEnvironment.getApplication()));
        // The default radius of 6dp is 12px at density 2, and the rect spans the full 100px width.
        assertEquals(100f, canvas.right, 0f);
        assertEquals(12f, canvas.radius, 0f);
        assertEquals(Color.WHITE, canvas.color);
    }

    @Test
    public void radiusIsGivenInDpAndColorAsText() {
        RoundLayout layout = new RoundLayout(RuntimeEnvironment.getApplication());
        // The radius is taken in dp: 10 becomes 20px.
        layout.setRadius(10);
        // The color is parsed from text, so "#FF0000" gives Color.RED, while text that is no color
        // throws IllegalArgumentException.
        layout.setBgColor("#FF0000");
        RoundRectCanvas canvas = draw(layout);
        assertEquals(20f, canvas.radius, 0f);
        assertEquals(Color.RED, canvas.color);

        assertThrows(IllegalArgumentException.class, () -> layout.setBgColor("red-ish"));
    }
}
