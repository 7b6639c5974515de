/*
 * Adapts an Enumeration to an Iterator by delegating hasNext and next to hasMoreElements and
 * nextElement. Iterating therefore consumes the enumeration itself, so a second iterator over the
 * same enumeration sees only the elements that remain.
 */
package com.zj.adlib;

import java.util.Enumeration;
import java.util.Iterator;

public abstract class EnumerationIterators extends IteratorsBase {
    public static final <T> Iterator<T> iterator(Enumeration<T> enumeration) {
        // Read-only iterator view over the enumeration
        final class EnumerationIterator implements Iterator<T>, MappedMarker {
            @Override
            public boolean hasNext() {
                return enumeration.hasMoreElements();
            }

            @Override
            public T next() {
                return enumeration.nextElement();
            }

            @Override
            public void remove() {
                // Removal is always refused because an Enumeration offers no way to delete
                // elements.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new EnumerationIterator();
    }
}
