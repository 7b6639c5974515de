package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the BeiZi ad SDK's self-rendered native material. Offline there is no material: the
 * title is the placement id and there are no images and no video.
 */
public class NativeUnifiedAdResponse {

    private final String title;
    private final FrameLayout container;
    private final NativeUnifiedAdListener listener;

    NativeUnifiedAdResponse(Context context, String placementId, NativeUnifiedAdListener listener) {
        this.title = placementId;
        this.listener = listener;
        this.container = new FrameLayout(context);
        StandInAd.reportOnScreen(container, listener::onAdShown);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return null;
    }

    public String getActionText() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public boolean isVideo() {
        return false;
    }

    public List<String> getImgList() {
        return Collections.emptyList();
    }

    public String getImageUrl() {
        return null;
    }

    public View getVideoView() {
        return null;
    }

    /** The view that must hold the app's ad views, so that the SDK sees them on screen. */
    public ViewGroup getViewContainer() {
        return container;
    }

    public void registerViewForInteraction(List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClick());
            }
        }
    }
}
