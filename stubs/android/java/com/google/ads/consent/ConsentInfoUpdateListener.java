/*
 * Part of a plain stand-in for Google's ad-consent service (com.google.ads.consent); the service
 * itself is not rebuilt. Answer to ConsentInformation.requestConsentInfoUpdate.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
