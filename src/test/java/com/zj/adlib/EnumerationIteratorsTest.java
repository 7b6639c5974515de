/*
 * Checks the Iterator that EnumerationIterators builds over an Enumeration: it yields the elements
 * in order, shares the enumeration's position and refuses remove.
 */
package com.zj.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EnumerationIteratorsTest {

    @Test
    public void iteratesTheEnumerationInOrder() {
        List<String> seen = new ArrayList<>();
        Iterator<String> iterator = EnumerationIterators.iterator(new Vector<>(List.of("a", "b", "c")).elements());
        iterator.forEachRemaining(seen::add);
        assertEquals(List.of("a", "b", "c"), seen);
    }

    @Test
    public void advancingConsumesTheEnumerationAndRemoveIsRefused() {
        Enumeration<String> enumeration = new Vector<>(List.of("a", "b")).elements();
        Iterator<String> iterator = EnumerationIterators.iterator(enumeration);
        assertEquals("a", iterator.next());
        // Iterator and enumeration share one cursor: after the iterator takes "a", the
        // enumeration's next element is "b", which leaves the iterator nothing.
        assertEquals("b", enumeration.nextElement());
        assertFalse(iterator.hasNext());
        // remove throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, iterator::remove);
    }
}
