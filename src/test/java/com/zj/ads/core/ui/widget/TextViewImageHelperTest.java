/*
 * Tests TextViewImageHelper's two ways to place an icon on a TextView: compound mode sets it as a
 * compound drawable sized in dp with a dp gap, span mode inserts it as a DrawableSpan before or
 * after the text. The 440dpi qualifier gives a density of 2.75, which the pixel checks rely on.
 * The last test checks that an unknown position leaves the drawables alone and that a null icon or
 * missing argument changes nothing.
 */
package com.zj.ads.core.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.Pair;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "440dpi")
public class TextViewImageHelperTest {

    private final TextView textView = new TextView(RuntimeEnvironment.getApplication());
    private final Drawable icon = new ColorDrawable(Color.RED);

    @Test
    public void compoundModePutsTheSizedIconBesideTheText() {
        TextViewImageHelper.setIcon(textView, icon, new Pair<>(18f, 18f), "ab",
            TextViewImageHelper.ALIGN_MODE_COMPOUND, TextViewImageHelper.POSITION_RIGHT, 4);

        assertEquals("ab", textView.getText().toString());
        // 18dp at a density of 2.75 is 49.5px, rounded to 50; the 4dp gap is 11px.
        assertEquals(new Rect(0, 0, 50, 50), icon.getBounds());
        // POSITION_RIGHT puts the icon in the third of the left, top, right, bottom slots.
        assertArrayEquals(new Drawable[] {null, null, icon, null}, textView.getCompoundDrawables());
        assertEquals(11, textView.getCompoundDrawablePadding());
    }

    @Test
    public void spanModePutsTheIconBeforeOrAfterTheText() {
        TextViewImageHelper.setIcon(textView, icon, new Pair<>(18f, 18f), "ab",
            TextViewImageHelper.ALIGN_MODE_SPAN, TextViewImageHelper.POSITION_TOP, 4);
        Spanned text = (Spanned) textView.getText();
        // Span mode adds two characters beside the text; POSITION_TOP puts them before "ab", with
        // the span starting at index 0.
        assertEquals("  ab", text.toString());
        DrawableSpan[] spans = text.getSpans(0, text.length(), DrawableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertSame(icon, spans[0].getDrawable());

        TextViewImageHelper.setIcon(textView, icon, new Pair<>(18f, 18f), "ab",
            TextViewImageHelper.ALIGN_MODE_SPAN, TextViewImageHelper.POSITION_BOTTOM, 4);
        text = (Spanned) textView.getText();
        // POSITION_BOTTOM appends them instead, so in "ab  " the span starts at index 3, the last
        // character.
        assertEquals("ab  ", text.toString());
        assertEquals(3, text.getSpanStart(text.getSpans(0, text.length(), DrawableSpan.class)[0]));
    }

    @Test
    public void unknownPositionKeepsTheDrawablesAndMissingArgumentsChangeNothing() {
        TextViewImageHelper.setCompoundDrawable(textView, icon, TextViewImageHelper.POSITION_LEFT, 0);
        // Position 9 is unknown: the left icon from the call before stays, yet the padding still
        // becomes this call's 4dp, which is 11px.
        TextViewImageHelper.setCompoundDrawable(textView, new ColorDrawable(), 9, 4);
        assertSame(icon, textView.getCompoundDrawables()[0]);
        assertEquals(11, textView.getCompoundDrawablePadding());

        // A null third argument makes setSpanDrawable return null.
        assertNull(TextViewImageHelper.setSpanDrawable(textView, icon, null, true));
        TextViewImageHelper.setIcon(textView, null, new Pair<>(18f, 18f), "cd",
            TextViewImageHelper.ALIGN_MODE_COMPOUND, TextViewImageHelper.POSITION_LEFT, 4);
        // With a null icon, setIcon leaves the text as it was, so "cd" is never set.
        assertEquals("", textView.getText().toString());
    }
}
