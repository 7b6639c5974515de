/*
 * The three values a consent setting can take.
 */
package com.evvirio.adx.enums;

public enum ConsentStatus {
    ACCEPT,
    DENIED,
    UNKNOWN
}
