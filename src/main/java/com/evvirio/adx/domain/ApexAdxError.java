/*
 * Immutable error value, built only through parseErr. Callers supply their own code strings.
 */
package com.evvirio.adx.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK error: code and message.
 */
public class ApexAdxError {
    private final String code;
    private final String message;

    private ApexAdxError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApexAdxError parseErr(String code, String message) {
        return new ApexAdxError(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The error as the plug-in sends it to Dart: {code, message, placementId}. */
    public Map<String, Object> toMap(String placementId) {
        // A new map on every call; a null placementId is still put under its key.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("placementId", placementId);
        return map;
    }
}
