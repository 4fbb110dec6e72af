/*
 * Part of a plain stand-in for Google's ad-consent service (com.google.ads.consent); the service
 * itself is not rebuilt. The user's consent choice.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
