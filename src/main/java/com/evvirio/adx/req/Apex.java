/*
 * Holds one user id for the whole process.
 */
package com.evvirio.adx.req;

/**
 * The app's user id, given at setup; requests that carry none fall back to it.
 */
public class Apex {
    /**
     * Volatile, so a value set on one thread is seen by reads on others.
     */
    private static volatile String userId;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
