/*
 * Static helpers that attach an icon to a TextView, either as a compound drawable on one of four
 * sides or as an image span before or after the text. setIcon first sizes the drawable from dp to
 * pixels and then chooses a path by align mode. Span mode puts the icon at the start for left or
 * top and at the end otherwise. Any other mode sets the text and uses a compound drawable with the
 * given spacing.
 */
package com.zj.ads.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;
import android.widget.TextView;

import com.zj.ads.common.utils.DensityUtils;

public class TextViewImageHelper {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_BOTTOM = 3;

    public static final int ALIGN_MODE_COMPOUND = 0;
    public static final int ALIGN_MODE_SPAN = 1;

    /**
     * @param textView      文字
     * @param iconDrawable  图片drawable
     * @param position      图片位置
     * @param spacingDp     图片与文字间隔间隔
     */
    public static void setCompoundDrawable(TextView textView, Drawable iconDrawable, int position, int spacingDp) {
        if (textView == null || iconDrawable == null) return;

        // The padding is set even when position matches no side, and in that case the existing
        // compound drawables are left unchanged.
        textView.setCompoundDrawablePadding(DensityUtils.dp2px(textView.getContext(), spacingDp));
        switch (position) {
            case POSITION_LEFT:
                // setCompoundDrawables draws with the drawable's current bounds, so the drawable
                // must already be sized, as setIcon does through setDrawableSize.
                textView.setCompoundDrawables(iconDrawable, null, null, null);
                break;
            case POSITION_TOP:
                textView.setCompoundDrawables(null, iconDrawable, null, null);
                break;
            case POSITION_RIGHT:
                textView.setCompoundDrawables(null, null, iconDrawable, null);
                break;
            case POSITION_BOTTOM:
                textView.setCompoundDrawables(null, null, null, iconDrawable);
                break;
            default:
                break;
        }
    }

    /**
     * @param drawableSizeDp  图片大小
     */
    public static Drawable setDrawableSize(Drawable d, Pair<Float, Float> drawableSizeDp, Context context) {
        if (d == null) return null;
        // The size is dp times display density, rounded: 24 dp at density 2.75 gives (int) 66.5,
        // which is 66 px. The pair and both of its values must be non-null, or unboxing throws.
        d.setBounds(0, 0, (int) (drawableSizeDp.first * context.getResources().getDisplayMetrics().density +  0.5F),
            (int) (drawableSizeDp.second * context.getResources().getDisplayMetrics().density + 0.5F));
        return d;
    }

    /**
     * @param iconDrawable      图片drawable
     * @param drawableSizeDp    图片大小
     * @param content           文字
     * @param alignMode         对齐方式
     * @param position          图片位置
     * @param spacingDp  图片与引文字之间的间隔
     */
    public static void setIcon(TextView textView, Drawable iconDrawable, Pair<Float, Float> drawableSizeDp, String content, int alignMode, int position, int spacingDp) {
        if (textView == null || iconDrawable == null) return;

        iconDrawable = setDrawableSize(iconDrawable, drawableSizeDp, textView.getContext());
        switch (alignMode) {
            case ALIGN_MODE_SPAN:
                // A span can sit only inline, so top is treated as leading, and right or bottom as
                // trailing. spacingDp does not apply on this path.
                boolean isLeft = position == POSITION_LEFT || position == POSITION_TOP;
                setSpanDrawable(textView, iconDrawable, content, isLeft);
                break;
            default:
                textView.setText(content);
                setCompoundDrawable(textView, iconDrawable, position, spacingDp);
                break;
        }
    }

    public static SpannableString setSpanDrawable(TextView textView, Drawable iconDrawable, String content, boolean isLeft) {
        // Returns null and leaves the TextView untouched when any argument is null.
        if (textView == null || iconDrawable == null || content == null) return null;

        // Two spaces go on the icon's side: the span replaces one and the other separates the icon
        // from the text. For example, "Go" with isLeft becomes "  Go" with the span over index 0,
        // and otherwise becomes "Go  " with the span over index 3.
        String newStr = isLeft ? "  " + content : content + "  ";
        SpannableString text = new SpannableString(newStr);
        DrawableSpan span = new DrawableSpan(iconDrawable);
        if (isLeft) {
            text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int maxLen = newStr.length();
            text.setSpan(span, maxLen - 1, maxLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        return text;
    }


    /**
     * Uses the same dp-to-pixel rounding as the Pair overload, with width and height passed as
     * ints.
     */
    public static Drawable setDrawableSize(Drawable d, int widthDp, int heightDp, Context context) {
        if (d == null) return null;
        d.setBounds(0, 0, (int) (widthDp * context.getResources().getDisplayMetrics().density  + 0.5F),
            (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5F));
        return d;
    }
}
