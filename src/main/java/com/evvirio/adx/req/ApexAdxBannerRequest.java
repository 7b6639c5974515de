/*
 * Typed request with nothing beyond ApexAdxRequest; BannerAdInstance casts its request to it.
 */
package com.evvirio.adx.req;

import java.util.Map;

public class ApexAdxBannerRequest extends ApexAdxRequest {

    public ApexAdxBannerRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
