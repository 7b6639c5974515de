/*
 * Helpers for org.json data: a recursive merge of a custom object with a default object, a
 * camelCase-to-snake_case rewrite of keys through nested objects and arrays, and null-tolerant
 * getters that return a fallback. keysToSnakeCase and convertJsonValue call each other to walk the
 * tree, and mergeJson calls itself for nested objects.
 */
package com.zj.adx.sdk.feature;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The custom object is copied through its string form, so neither input is changed, and then
     * the keys of defaultJson are applied to the copy. A key missing from custom takes the default
     * value, two nested objects are merged recursively, and any other pair takes the default
     * value. Example: custom {"a":1,"b":{"x":1}} and default {"a":2,"b":{"y":2}} give
     * {"a":2,"b":{"x":1,"y":2}}.
     */
    public static JSONObject mergeJson(JSONObject custom, JSONObject defaultJson) throws JSONException {
        if (custom == null && defaultJson == null) {
            return new JSONObject();
        }
        if (custom == null) {
            return new JSONObject(defaultJson.toString());
        }
        if (defaultJson == null) {
            return new JSONObject(custom.toString());
        }
        try {
            JSONObject merged = new JSONObject(custom.toString());
            Iterator<String> keys = defaultJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object defVal = defaultJson.get(key);
                if (!merged.has(key)) {
                    merged.put(key, defVal);
                } else {
                    Object customVal = merged.get(key);
                    if (customVal instanceof JSONObject && defVal instanceof JSONObject) {
                        merged.put(key, mergeJson((JSONObject) customVal, (JSONObject) defVal));
                    } else {
                        merged.put(key, defVal);
                    }
                }
            }
            return merged;
        } catch (JSONException e) {
            // On a JSONException the custom argument itself is returned, not a copy of it.
            return custom;
        }
    }

    public static boolean hasUpperCase(String value) {
        // value must not be null, because toCharArray would throw.
        for (char c : value.toCharArray()) {
            if (Character.isUpperCase(c)) {
                return true;
            }
        }
        return false;
    }

    public static String toSnakeCaseIfCamel(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Keys that already contain an underscore, or that have no uppercase letter, come back
        // unchanged, so "user_Id" stays as it is.
        if (value.contains("_") || !hasUpperCase(value)) {
            return value;
        }
        return toSnakeCase(value);
    }

    public static String toIndentedString(JSONObject json) {
        return toIndentedString(json, 4);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return json.optJSONObject(key);
    }

    /**
     * Each key goes through toSnakeCaseIfCamel and each value through convertJsonValue into a new
     * object. If two keys map to the same snake key, such as "userId" and "user_id", the one
     * iterated later wins because put overwrites. On JSONException the input is returned
     * unconverted.
     */
    public static JSONObject keysToSnakeCase(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String snakeKey = toSnakeCaseIfCamel(key);
                Object value = json.get(key);
                result.put(snakeKey, convertJsonValue(value));
            }
            return result;
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Objects recurse through keysToSnakeCase and arrays are rebuilt element by element. Strings,
     * numbers, booleans and JSONObject.NULL are returned as they are.
     */
    public static Object convertJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return keysToSnakeCase((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            JSONArray newArr = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                newArr.put(convertJsonValue(arr.get(i)));
            }
            return newArr;
        }
        return value;
    }

    /**
     * Each uppercase letter is lowercased and gets an underscore in front of it unless it is at
     * index 0: "userID" becomes "user_i_d" and "Name" becomes "name".
     */
    public static String toSnakeCase(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * indent is the number of spaces per nesting level. A null object yields the text "null", and
     * a formatting failure falls back to the compact single-line form.
     */
    public static String toIndentedString(JSONObject json, int indent) {
        if (json == null) {
            return "null";
        }
        try {
            return json.toString(indent);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * A null object or an empty key returns fallback without any lookup. After that, optString
     * also returns fallback when the key is absent.
     */
    public static String optStringOr(JSONObject json, String key, String fallback) {
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        return json.optString(key, fallback);
    }

    public static int optIntOr(JSONObject json, String key, int fallback) {
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        // A value that is not a number or a numeric string also yields fallback.
        return json.optInt(key, fallback);
    }

    public static boolean optBooleanOr(JSONObject json, String key, boolean fallback) {
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        return json.optBoolean(key, fallback);
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return json.optJSONArray(key);
    }
}
