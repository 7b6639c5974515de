/*
 * Frame layout that paints a filled, anti-aliased rounded rectangle behind its children, white
 * with a 6 dp radius by default. The setters change the color or the radius and redraw.
 */
package com.zj.ads.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zj.ads.common.utils.DensityUtils;

public class RoundLayout extends FrameLayout {

    private RectF bgRect;
    private float bgRadius;
    private final Paint bgPaint = new Paint();

    public RoundLayout(Context context){
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);

        this.bgRadius = DensityUtils.dp2px(context, 6);

        // Without this call, a layout with no background skips onDraw, and the rectangle would
        // never be painted.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgRect == null){
            bgRect = new RectF(0f, 0f, getWidth(), getHeight());
        }
        // Uses the current width and height on every draw, so the rectangle follows size changes.
        canvas.drawRoundRect(0f, 0f, getWidth(), getHeight(), bgRadius, bgRadius, bgPaint);
    }

    public void setBgColor(String bgColor){
        // parseColor throws IllegalArgumentException for a string it cannot parse, such as an
        // unknown color name, and the previous color then stays.
        bgPaint.setColor(Color.parseColor(bgColor));
        invalidate();
    }

    public void setRadius(float radius){
        // The radius argument is in dp and is converted to pixels here.
        this.bgRadius = DensityUtils.dp2px(getContext(), radius);
        invalidate();
    }
}
