/*
 * Base of every typed request. Its fields are final, but the options map is held by reference and
 * is not copied.
 */
package com.evvirio.adx.req;

import java.util.Map;

/**
 * An ad request: placement id, user id and the ad options; any of them may be null.
 */
public class ApexAdxRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public ApexAdxRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the very map passed in, so later changes the caller makes show through here.
     */
    public Map<String, Object> getOptions() {
        return options;
    }
}
