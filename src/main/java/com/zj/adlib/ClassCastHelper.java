/*
 * Utility that always throws a ClassCastException with no message.
 */
package com.zj.adlib;

public final class ClassCastHelper {
    public static void throwClassCast() {
        throw new ClassCastException();
    }
}
