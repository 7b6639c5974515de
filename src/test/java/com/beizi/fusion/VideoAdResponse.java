/*
 * Makes a NativeUnifiedAdResponse that reports itself as video and returns one fixed View as its
 * video view, so the adapters' video-material paths can run in tests.
 */
package com.beizi.fusion;

import android.content.Context;
import android.view.View;

/** The stand-in's self-rendered material with a video view, for the adapters' tests. */
public class VideoAdResponse extends NativeUnifiedAdResponse {

    public final View videoView;

    public VideoAdResponse(Context context) {
        // The listener ignores every callback; only the video fields of the material matter here.
        super(context, "p-video", new NativeUnifiedAdListener() {
            public void onAdLoaded(NativeUnifiedAdResponse response) {
            }

            public void onAdFailed(int errorCode) {
            }

            public void onAdShown() {
            }

            public void onAdClick() {
            }
        });
        // Created once per response, so getVideoView returns the same view on every call.
        videoView = new View(context);
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public View getVideoView() {
        return videoView;
    }
}
