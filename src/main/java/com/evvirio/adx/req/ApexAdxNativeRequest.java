/*
 * Native request that adds an ad count to the common placement id, user id and options.
 */
package com.evvirio.adx.req;

import java.util.Map;

public class ApexAdxNativeRequest extends ApexAdxRequest {
    // Number of ads to load.
    private final int adCount;

    public ApexAdxNativeRequest(String placementId, String userId, int adCount, Map<String, Object> options) {
        super(placementId, userId, options);
        this.adCount = adCount;
    }
}
