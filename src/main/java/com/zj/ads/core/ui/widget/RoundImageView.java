/*
 * Draws an image view clipped to a rectangle whose chosen corners are rounded by quadratic curves
 * of a given length. The clip path is built lazily: size changes and the corner setters mark it
 * stale, and the next draw rebuilds it before clipping. When the view is too small for the corner
 * length, the path stays empty and drawing proceeds without a clip.
 */
package com.zj.ads.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    /**
     * Corner length in pixels as given, with no density conversion, and 10 by default.
     */
    protected int mCornerLength = 10;
    protected boolean mTopLeftCorner = true;
    protected boolean mTopRightCorner = true;
    protected boolean mBottomLeftCorner = true;
    protected boolean mBottomRightCorner = true;


    //需要一个clipPath
    private Path mClipPath;
    private float width;
    private float height;
    //尺寸或圆角变化后需要重建clipPath
    private boolean mPathNeedsUpdate = true;

    public RoundImageView(Context context){
        this(context, null);
    }

    /**
     * 设置圆角及其边
     * @param length   圆角尺寸
     * @param mTopLeftCorner   左上角
     * @param mTopRightCorner  右上角
     * @param mBottomLeftCorner 左下角
     * @param mBottomRightCorner 右下角
     */
    public void setCornerParams(int length, boolean mTopLeftCorner, boolean mTopRightCorner, boolean mBottomLeftCorner, boolean mBottomRightCorner){
        this.mCornerLength = length;
        this.mTopLeftCorner = mTopLeftCorner;
        this.mTopRightCorner = mTopRightCorner;
        this.mBottomLeftCorner = mBottomLeftCorner;
        this.mBottomRightCorner = mBottomRightCorner;
        this.mPathNeedsUpdate = true;
        invalidate();
    }

    /**
     * 设置圆角尺寸
     * @param length   圆角尺寸
     */
    public void setCornerParams(int length){
        this.mCornerLength = length;
        this.mPathNeedsUpdate = true;
        invalidate();
    }

    public RoundImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    private void updateClipPath(){
        if(this.mClipPath == null){
            this.mClipPath = new Path();
        } else {
            this.mClipPath.reset();
        }
        // If either side is no larger than the corner length, for example a 10 by 40 view with the
        // default 10, the path stays empty and mPathNeedsUpdate stays true, so every later draw
        // retries the rebuild and draws unclipped.
        if(width <=mCornerLength || height <= mCornerLength){
            return;
        }
        // top line
        if(mTopLeftCorner){
            this.mClipPath.moveTo(mCornerLength, 0);
        } else {
            this.mClipPath.moveTo(0, 0);
        }
        if(mTopRightCorner){
            this.mClipPath.lineTo(width - mCornerLength, 0);
            // For a 100 by 60 view with length 10, the top edge ends at x 90 and the curve reaches
            // (100, 10) through control point (100, 0).
            this.mClipPath.quadTo(width, 0, width, mCornerLength);
        } else {
            this.mClipPath.lineTo(width, 0);
        }
        if(mBottomRightCorner){
            this.mClipPath.lineTo(width, height - mCornerLength);
            this.mClipPath.quadTo(width, height, width - mCornerLength, height);
        } else {
            this.mClipPath.lineTo(width, height);
        }
        if(mBottomLeftCorner){
            this.mClipPath.lineTo(mCornerLength, height);
            this.mClipPath.quadTo(0, height, 0, height - mCornerLength);
        } else {
            this.mClipPath.lineTo(0, height);
        }
        if(mTopLeftCorner){
            this.mClipPath.lineTo(0, mCornerLength);
            this.mClipPath.quadTo(0, 0, mCornerLength, 0);
        } else {
            this.mClipPath.lineTo(0, 0);
        }
        this.mClipPath.close();
        this.mPathNeedsUpdate = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if(mPathNeedsUpdate){
            updateClipPath();
        }
        // This check covers both a path that was never built and the too-small case.
        if(mClipPath == null || mClipPath.isEmpty()){
            super.draw(canvas);
            return;
        }
        // save and restore bracket the clip so it does not carry over to whatever the canvas draws
        // after this view.
        canvas.save();
        //设置圆角
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The new size takes effect only when the next draw rebuilds the path.
        this.mPathNeedsUpdate = true;
    }
}
