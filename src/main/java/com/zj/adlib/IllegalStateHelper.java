/*
 * Always throws an IllegalStateException whose message is the text followed by the element's
 * string form, which is "null" for a null element.
 */
package com.zj.adlib;

public final class IllegalStateHelper {
    public static void failWith(String message, Object element) {
        throw new IllegalStateException(message + element);
    }
}
