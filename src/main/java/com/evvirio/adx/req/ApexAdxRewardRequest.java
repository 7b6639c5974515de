/*
 * Reward-typed request with no fields beyond placement id, user id and options.
 */
package com.evvirio.adx.req;

import java.util.Map;

public class ApexAdxRewardRequest extends ApexAdxRequest {

    public ApexAdxRewardRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
