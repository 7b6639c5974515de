package com.velrilio.sdk.core.api.ad.feed;

/** Stand-in for the mediation ad SDK's description of one native ad image. */
public interface WMImage {

    int getWidth();

    int getHeight();

    String getImageUrl();

    boolean isValid();
}
