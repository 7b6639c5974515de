/*
 * Tests for JsonUtils: merging defaults into a custom config, converting camelCase keys to
 * snake_case, and optional reads with fallbacks.
 */
package com.zj.adx.sdk.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void defaultsMergeIntoACopyOfTheCustomConfig() throws Exception {
        JSONObject custom = new JSONObject("{\"a\":1,\"b\":{\"x\":1},\"c\":true}");
        // Values from the second object win (a becomes 2). Nested objects merge key by key (b gets
        // both x and y). Keys found only in the custom object stay (c). The custom object itself
        // keeps a = 1.
        JSONObject merged = JsonUtils.mergeJson(custom, new JSONObject("{\"a\":2,\"b\":{\"y\":3}}"));
        assertEquals(new JSONObject("{\"a\":2,\"b\":{\"x\":1,\"y\":3},\"c\":true}").toString(), merged.toString());
        assertEquals(1, custom.getInt("a"));
        // A null custom config yields just the defaults.
        assertEquals("{\"a\":1}", JsonUtils.mergeJson(null, new JSONObject("{\"a\":1}")).toString());
    }

    @Test
    public void camelKeysBecomeSnakeCaseThroughNestedObjectsAndArrays() throws Exception {
        // Every capital letter gets its own underscore and is lowered, so URLPath becomes
        // u_r_l_path. user_Id has no lowercase-to-capital step and stays as it is. Objects inside
        // arrays and nested objects are converted too.
        JSONObject json = new JSONObject(
                "{\"userId\":1,\"user_Id\":2,\"list\":[{\"appName\":\"x\"}],\"inner\":{\"URLPath\":3}}");
        JSONObject snake = JsonUtils.keysToSnakeCase(json);
        assertEquals(1, snake.getInt("user_id"));
        assertEquals(2, snake.getInt("user_Id"));
        assertEquals("x", snake.getJSONArray("list").getJSONObject(0).getString("app_name"));
        assertEquals(3, snake.getJSONObject("inner").getInt("u_r_l_path"));
    }

    @Test
    public void optionalReadsFallBackForNullJsonEmptyKeyOrMissingKey() throws Exception {
        JSONObject json = new JSONObject("{\"n\":4,\"s\":\"v\"}");
        assertEquals(4, JsonUtils.optIntOr(json, "n", 9));
        assertEquals(9, JsonUtils.optIntOr(json, "m", 9));
        assertEquals("f", JsonUtils.optStringOr(null, "s", "f"));
        assertEquals(true, JsonUtils.optBooleanOr(json, "", true));
        // A key whose value is not an object gives null rather than an error.
        assertNull(JsonUtils.optJsonObject(json, "n"));
    }
}
