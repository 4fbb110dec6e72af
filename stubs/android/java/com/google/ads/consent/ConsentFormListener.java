/*
 * Part of a plain stand-in for Google's ad-consent service (com.google.ads.consent); the service
 * itself is not rebuilt. What ConsentForm reports; every method is called on the main thread.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
