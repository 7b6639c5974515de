/*
 * Checks that IllegalStateHelper.failWith throws an IllegalStateException whose message is the
 * text with the element appended: "Unexpected element: " and 42 give "Unexpected element: 42".
 */
package com.zj.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class IllegalStateHelperTest {

    @Test
    public void failsWithTheTextFollowedByTheElement() {
        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> IllegalStateHelper.failWith("Unexpected element: ", 42));
        assertEquals("Unexpected element: 42", e.getMessage());
    }
}
