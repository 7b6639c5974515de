/*
 * Checks that ClassCastHelper.throwClassCast fails with a ClassCastException whose message is
 * null.
 */
package com.zj.adlib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ClassCastHelperTest {

    @Test
    public void alwaysThrowsAClassCastWithoutMessage() {
        assertNull(assertThrows(ClassCastException.class, ClassCastHelper::throwClassCast).getMessage());
    }
}
