/*
 * Tests for CollectionUtils loops that let the consumer change the collection being walked.
 */
package com.zj.adx.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilsTest {

    @Test
    public void copyLoopsLetTheConsumerChangeTheOriginal() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        // The loop walks a copy, so adding to the list does not disturb it. Only the original a
        // and b are visited, which gives exactly aa and bb.
        CollectionUtils.forEachCopy(items, item -> items.add(item + item));
        assertEquals(Arrays.asList("a", "b", "aa", "bb"), items);

        Map<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        // Each entry is removed from the map while the loop runs, and every entry is still
        // reached.
        CollectionUtils.forEachEntry(map, entry -> map.remove(entry.getKey()));
        assertTrue(map.isEmpty());
    }
}
