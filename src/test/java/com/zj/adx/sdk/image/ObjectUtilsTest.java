/*
 * Checks that ObjectUtils.isEmptyObject treats null as empty.
 */
package com.zj.adx.sdk.image;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectUtilsTest {

    @Test
    public void nullIsEmpty() {
        assertTrue(ObjectUtils.isEmptyObject(null));
    }
}
