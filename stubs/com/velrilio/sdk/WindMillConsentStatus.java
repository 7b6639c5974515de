package com.velrilio.sdk;

/** Stand-in for the mediation ad SDK's GDPR consent values. */
public enum WindMillConsentStatus {
    UNKNOWN, ACCEPT, DENIED
}
