package com.beizi.fusion;

import android.content.Context;

/**
 * Stand-in for the BeiZi ad SDK's self-rendered native ad. Its response has no material beyond the
 * placement id; it reports shown when its container comes on screen and clicks on the registered
 * views.
 */
public class NativeUnifiedAd extends StandInAd {

    private final NativeUnifiedAdListener listener;

    /** adType: the kind of material asked for; the stand-in has one kind only, so it is not kept. */
    public NativeUnifiedAd(Context context, String placementId, NativeUnifiedAdListener listener, long timeoutMs, int adType) {
        super(context, placementId);
        this.listener = listener;
    }

    /** The stand-in draws no logo, so there is nothing to hide. */
    public void setHideAdLogo(boolean hide) {
    }

    public void loadAd() {
        answerLoad(() -> listener.onAdLoaded(new NativeUnifiedAdResponse(context, placementId, listener)), listener::onAdFailed);
    }

    /** No video plays, so there is nothing to resume. */
    public void resume() {
    }
}
