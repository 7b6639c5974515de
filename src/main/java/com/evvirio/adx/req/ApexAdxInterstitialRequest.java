/*
 * Typed request with no extra fields; InterstitialAdInstance casts its request to it.
 */
package com.evvirio.adx.req;

import java.util.Map;

public class ApexAdxInterstitialRequest extends ApexAdxRequest {

    public ApexAdxInterstitialRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
