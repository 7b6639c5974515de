/*
 * A FrameLayout that clips itself and its children to a rounded rectangle or a circle, and can
 * stroke a border along that outline. All shape and paint state lives in RoundParams. The
 * constructors read the styled attributes, onSizeChanged sets the bounds and builds the clip path,
 * and draw rebuilds that path and clips the background with it. dispatchDraw draws the children
 * into an offscreen layer, paints the border and masks the layer with the path. Setters change the
 * radii, stroke or mode and invalidate, while drawableStateChanged and refreshDrawableState pick
 * the stroke color again from a stateful color list.
 */
package com.zj.adx.sdk.lz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.zj.adx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现了圆角的 {@link FrameLayout}。
 */
public class RoundFrameLayout extends FrameLayout {

    /**
     * Its shape and paint fields are null until loadAttributes runs, which every constructor does
     * before any draw.
     */
    public RoundParams roundParams = new RoundParams();

    public RoundFrameLayout(Context context) {
        super(context);
        roundParams.loadAttributes(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundParams.loadAttributes(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roundParams.loadAttributes(context, attrs);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        roundParams.loadAttributes(context, attrs);
    }

    public boolean isClipBackground() {
        return roundParams.clipBackground;
    }

    /**
     * 判断这个 View 是否以圆形的方式来进行绘制。
     */
    public boolean isRoundAsCircle() {
        return roundParams.roundAsCircle;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The offscreen layer lets the DST_OUT and DST_IN passes in drawBorder cut into the
        // children's pixels only, not into what is already on the canvas. The restore after the
        // border composites the masked layer back.
        canvas.saveLayer(roundParams.bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        roundParams.updateLayerType(this);
        // true means the border pass never forces the fallback hairline stroke.
        roundParams.drawBorder(canvas, true);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // Rebuilt on every draw, so radius and mode setters only need to invalidate.
        roundParams.updateClipPath(this);
        // When background clipping is off, the background draws unclipped but the children are
        // still masked in dispatchDraw.
        if (roundParams.clipBackground) {
            canvas.save();
            canvas.clipPath(roundParams.clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // updateStrokeColor only acts on a RoundFrameLayout with a stateful color list.
        roundParams.updateStrokeColor(this);
    }

    /**
     * radii holds an x,y pair per corner in Path.addRoundRect order, top-left, top-right,
     * bottom-right, bottom-left, so bottom-left is at index 6 and bottom-right at 4.
     */
    public float getBottomLeftRadius() {
        return roundParams.radii[6];
    }

    public float getBottomRightRadius() {
        return roundParams.radii[4];
    }

    public int getStrokeColor() {
        return roundParams.strokeColor;
    }

    public int getStrokeWidth() {
        return roundParams.strokeWidth;
    }

    public float getTopLeftRadius() {
        return roundParams.radii[0];
    }

    public float getTopRightRadius() {
        return roundParams.radii[2];
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds are set only here; before the first size change they are empty, so the clip
        // path is empty.
        roundParams.resize(this, w, h);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        roundParams.updateStrokeColor(this);
    }

    /**
     * Sets both the x and y radius of the corner so that it stays circular.
     */
    public void setBottomLeftRadius(int radius) {
        roundParams.radii[6] = radius;
        roundParams.radii[7] = radius;
        invalidate();
    }

    public void setBottomRightRadius(int radius) {
        roundParams.radii[4] = radius;
        roundParams.radii[5] = radius;
        invalidate();
    }

    /**
     * Takes effect in the next draw; it decides only whether the background is clipped.
     */
    public void setClipBackground(boolean clipBackground) {
        roundParams.clipBackground = clipBackground;
        invalidate();
    }

    /**
     * Sets all eight values, so all four corners get the same circular radius.
     */
    public void setRadius(int radius) {
        for (int i=0; i<roundParams.radii.length; i++) {
            roundParams.radii[i] = radius;
        }
        invalidate();
    }

    /**
     * In circle mode the radii are ignored for the outline, but they still count toward hasRadius
     * in drawBorder.
     */
    public void setRoundAsCircle(boolean roundAsCircle) {
        roundParams.roundAsCircle = roundAsCircle;
        invalidate();
    }

    /**
     * This is replaced by updateStrokeColor whenever the drawable state changes and the color list
     * is stateful.
     */
    public void setStrokeColor(int color) {
        roundParams.strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        roundParams.strokeWidth = width;
        invalidate();
    }

    public void setTopLeftRadius(int radius) {
        roundParams.radii[0] = radius;
        roundParams.radii[1] = radius;
        invalidate();
    }

    public void setTopRightRadius(int radius) {
        roundParams.radii[2] = radius;
        roundParams.radii[3] = radius;
        invalidate();
    }

    /**
     * Holds geometry, paint and Xfermodes shared by the layout's draw passes. loadAttributes must
     * run before resize, updateClipPath or drawBorder.
     */
    public static class RoundParams {
        public RectF bounds;
        public RectF contentRect;
        public Path clipPath;
        public Paint paint;
        public PointF centerPoint;
        public boolean roundAsCircle;
        public boolean hasRadius;
        /**
         * Eight values, x then y for each corner, in the order top-left, top-right, bottom-right,
         * bottom-left.
         */
        public float radii[] = new float[8];
        public PorterDuffXfermode dstOutMode;
        public PorterDuffXfermode srcOverMode;
        public PorterDuffXfermode dstInMode;
        /**
         * Null when the attribute is absent; then the stroke stays white until a setter changes
         * it.
         */
        public ColorStateList strokeColors;
        public int strokeColor;
        public int strokeWidth;
        /**
         * Defaults to true from the attributes, so the background is clipped unless the layout
         * turns it off.
         */
        public boolean clipBackground;
        /**
         * When set, the outline is inset by the view's padding.
         */
        public boolean clipPadding;
        public int defaultStrokeColor;

        public RoundParams() {
            roundAsCircle = false;
            hasRadius = false;
        }

        public void loadAttributes(Context context, AttributeSet attrs) {
            int defaultRadius;
            int topLeftRadius;
            int topRightRadius;
            int bottomLeftRadius;
            int bottomRightRadius;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QlickRoundFrameLayout);
            roundAsCircle = typedArray.getBoolean(R.styleable.QlickRoundFrameLayout_qlick_round_as_circle, false);
            strokeColors = typedArray.getColorStateList(R.styleable.QlickRoundFrameLayout_qlick_round_stroke_color);
            if (strokeColors != null) {
                strokeColor = strokeColors.getDefaultColor();
                defaultStrokeColor = strokeColors.getDefaultColor();
            } else {
                strokeColor = Color.WHITE;
                defaultStrokeColor = Color.WHITE;
            }

            // Defaults to 0, which draws no border.
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_stroke_width, 0);
            clipBackground = typedArray.getBoolean(R.styleable.QlickRoundFrameLayout_qlick_clip_background, true);
            clipPadding = typedArray.getBoolean(R.styleable.QlickRoundFrameLayout_qlick_clip_padding, false);
            defaultRadius = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_corner, 0);
            // Each corner falls back to the shared corner radius. Example: a shared radius of 16
            // px and a top-left of 0 gives a square top-left corner and 16 px on the other three.
            topLeftRadius = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_corner_top_left, defaultRadius);
            topRightRadius = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_corner_top_right, defaultRadius);
            bottomLeftRadius = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_corner_bottom_left, defaultRadius);
            bottomRightRadius = typedArray.getDimensionPixelSize(R.styleable.QlickRoundFrameLayout_qlick_round_corner_bottom_right, defaultRadius);
            typedArray.recycle();

            radii[0] = topLeftRadius;
            radii[1] = topLeftRadius;
            radii[2] = topRightRadius;
            radii[3] = topRightRadius;
            radii[5] = bottomRightRadius;
            radii[4] = bottomRightRadius;
            radii[7] = bottomLeftRadius;
            radii[6] = bottomLeftRadius;

            bounds = new RectF();
            clipPath = new Path();
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            contentRect = new RectF();
            centerPoint = new PointF(0, 0);
            dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
            dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }

        public void updateLayerType(View view) {
            // Build.VERSION_CODES.N is API 24, so this applies from API 25 upward.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        public void updateClipPath(View view) {
            int width = (int) bounds.width();
            int height = (int) bounds.height();
            // Example: a 200×100 view with padding 10 on every side gets contentRect 10,10 to
            // 190,90 when clipPadding is set, and 0,0 to 200,100 otherwise.
            if (clipPadding) {
                contentRect.left = view.getPaddingLeft();
                contentRect.top = view.getPaddingTop();
                contentRect.right = width - view.getPaddingRight();
                contentRect.bottom = height - view.getPaddingBottom();
            } else {
                contentRect.left = 0;
                contentRect.top = 0;
                contentRect.right = width;
                contentRect.bottom = height;
            }
            clipPath.reset();
            if (roundAsCircle) {
                // 以圆的方式来进行绘制。
                float radius = Math.min(contentRect.width(), contentRect.height()) / 2f;
                // The centre uses the full width and height with integer division, not the content
                // rect. Example: 201×100 gives centre (100, 50) and, without padding, radius 50.
                centerPoint.x = width / 2;
                centerPoint.y = height / 2;
                clipPath.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CW);
            } else {
                // 以圆角的方式进行绘制。
                clipPath.addRoundRect(contentRect, radii, Path.Direction.CW);
            }
        }

        public void resize(View view, int w, int h) {
            bounds.set(0, 0, w, h);
            updateClipPath(view);
        }

        public void drawBorder(Canvas canvas, boolean dispatchDraw) {
            // Only the x radius of each corner is checked; the setters and attributes always set x
            // and y together.
            hasRadius = roundAsCircle || radii[0] > 0 || radii[2] > 0 || radii[4] > 0 || radii[6] > 0;
            // Only a call with dispatchDraw false swaps in a 1 px transparent stroke, and that
            // change to strokeWidth and strokeColor stays on the object.
            if (hasRadius && !dispatchDraw && strokeWidth <= 0) {
                strokeWidth = 1;
                strokeColor = Color.TRANSPARENT;
            }
            if (strokeWidth > 0) {
                // DST_OUT with a white stroke erases the layer under the stroke line, and SRC_OVER
                // then paints the stroke color there. Children do not show through a translucent
                // stroke.
                paint.setXfermode(dstOutMode);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(clipPath, paint);
                paint.setXfermode(srcOverMode);
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(clipPath, paint);
            }
            // A DST_IN fill keeps only the pixels inside the path. The stroke is centred on the
            // path, so its outer half is cut off; a 4 px stroke shows 2 px inside the edge.
            paint.setXfermode(dstInMode);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(clipPath, paint);
        }

        public void updateStrokeColor(View view) {
            // Only a RoundFrameLayout can take the color through the cast below.
            if (view instanceof RoundFrameLayout) {
                // A non-stateful list has one color, already set as the stroke in loadAttributes,
                // so nothing needs picking.
                if (strokeColors != null && strokeColors.isStateful()) {
                    // The state list is built from the view's current flags in the same form
                    // Android uses for drawable states.
                    List<Integer> states = new ArrayList<>();
                    if (view instanceof Checkable) {
                        states.add(android.R.attr.state_checkable);
                        if (((Checkable) view).isChecked()) {
                            states.add(android.R.attr.state_checked);
                        }
                    }
                    if (view.isEnabled()) {
                        states.add(android.R.attr.state_enabled);
                    }
                    if (view.isFocused()) {
                        states.add(android.R.attr.state_focused);
                    }
                    if (view.isPressed()) {
                        states.add(android.R.attr.state_pressed);
                    }
                    if (view.isHovered()) {
                        states.add(android.R.attr.state_hovered);
                    }
                    if (view.isSelected()) {
                        states.add(android.R.attr.state_selected);
                    }
                    if (view.isActivated()) {
                        states.add(android.R.attr.state_activated);
                    }
                    if (view.hasWindowFocus()) {
                        states.add(android.R.attr.state_window_focused);
                    }
                    int[] roundState = new int[states.size()];
                    for (int i = 0; i < states.size(); i++) {
                        roundState[i] = states.get(i);
                    }
                    // Falls back to the list's default color when no state entry matches.
                    // setStrokeColor then invalidates, so the border redraws with the new color.
                    int color = strokeColors.getColorForState(roundState, defaultStrokeColor);
                    ((RoundFrameLayout)view).setStrokeColor(color);
                }
            }
        }
    }
}
