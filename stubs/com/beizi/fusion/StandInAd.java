package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInViews;

import java.util.Map;

/**
 * Part of the BeiZi ad SDK stand-in: what its ad classes share. A load answers on the main thread:
 * failed with NO_PLACEMENT without a placement id, else loaded. A shown ad is a solid indigo view with
 * "Ad <placement id>" that reports a click when clicked and closes itself after DISPLAY_MS.
 */
abstract class StandInAd {

    /** Load failure code for a request without a placement id. */
    static final int NO_PLACEMENT = 10001;
    static final long DISPLAY_MS = 5000L;

    final Context context;
    final String placementId;
    final Handler handler = new Handler(Looper.getMainLooper());
    private String bidResponse;
    private boolean loaded;
    private boolean destroyed;
    private View shownView;
    private Runnable closeTask;

    /** The answer comes on the next main-loop turn, so no load runs into its timeout. */
    StandInAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Posts the answer to a load. An answer already under way still arrives after destroy(), but
     * the ad then stays not loaded.
     */
    void answerLoad(Runnable onLoaded, Failure onFailed) {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                onFailed.onFailed(NO_PLACEMENT);
                return;
            }
            loaded = !destroyed;
            onLoaded.run();
        });
    }

    /** Puts the ad view into parent; after DISPLAY_MS it is removed again and onClosed runs. */
    void show(ViewGroup parent, Runnable onClick, Runnable onClosed) {
        TextView view = StandInViews.solid(context, "Ad " + placementId, 0xFF283593);
        view.setOnClickListener(v -> onClick.run());
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shownView = view;
        closeTask = () -> {
            closeTask = null;
            removeShownView();
            onClosed.run();
        };
        handler.postDelayed(closeTask, DISPLAY_MS);
    }

    /** Runs onShown once, when view first comes into a window. */
    static void reportOnScreen(View view, Runnable onShown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void removeShownView() {
        if (shownView != null && shownView.getParent() != null) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
        }
        shownView = null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setBidResponse(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    /** The price of the bid response ({"price": n}) when one was set, else 0. */
    public int getECPM() {
        if (TextUtils.isEmpty(bidResponse)) {
            return 0;
        }
        try {
            return new JSONObject(bidResponse).optInt("price");
        } catch (JSONException e) {
            return 0;
        }
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiZis", "win " + placementId + " " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiZis", "loss " + placementId + " " + info);
    }

    /** Ends a shown ad at once (without the close report) and marks the ad not loaded. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        if (closeTask != null) {
            handler.removeCallbacks(closeTask);
            closeTask = null;
        }
        removeShownView();
    }

    interface Failure {
        void onFailed(int code);
    }
}
