package com.velrilio.sdk.common.util;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in for the mediation ad SDK's JSON helper. */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String mapToJson(Map<String, Object> map) {
        return map == null ? null : new JSONObject(map).toString();
    }
}
