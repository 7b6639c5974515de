package com.czhj.sdk.common.json;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in for the JSON serializer of the mediation ad SDK's common library. */
public final class JSONSerializer {

    private JSONSerializer() {
    }

    public static String Serialize(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
