package standin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Not outside code: what the stand-ins' shown ads look like. An ad is one solid colour of its own with
 * its words centred in white; a close or skip control is its word on amber, a darker amber while pressed.
 */
public final class StandInViews {

    private static final int CONTROL = 0xFFFFC107;
    private static final int CONTROL_PRESSED = 0xFFFF8F00;

    private StandInViews() {
    }

    /** A view of one solid colour with words centred on it. */
    public static TextView solid(Context context, String words, int colour) {
        TextView view = word(context, words, Color.WHITE);
        view.setBackgroundColor(colour);
        return view;
    }

    /** Fills ad with colour and centres words on it; the children it holds stay as they are. */
    public static void fill(FrameLayout ad, String words, int colour) {
        ad.setBackgroundColor(colour);
        ad.addView(word(ad.getContext(), words, Color.WHITE), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** A close or skip control showing its word. */
    public static TextView control(Context context, String word) {
        TextView view = word(context, word, Color.BLACK);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(CONTROL_PRESSED));
        states.addState(new int[0], new ColorDrawable(CONTROL));
        view.setBackground(states);
        return view;
    }

    private static TextView word(Context context, String words, int textColour) {
        TextView view = new TextView(context);
        view.setText(words);
        view.setTextColor(textColour);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
