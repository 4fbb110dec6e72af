/*
 * A plain stand-in for Google's ad-consent form (com.google.ads.consent); the service itself is
 * not rebuilt. show() asks the user in a plain dialog, stores the choice through
 * ConsentInformation and reports it. Every listener call is posted to the main thread, never made
 * inside the call that causes it. Only the members the app calls.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context mContext;
    private final URL mPrivacyUrl;
    private final ConsentFormListener mListener;
    private final boolean mPersonalizedOption;
    private final boolean mNonPersonalizedOption;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ConsentForm(Builder builder) {
        mContext = builder.context;
        mPrivacyUrl = builder.privacyUrl;
        mListener = builder.listener;
        mPersonalizedOption = builder.personalizedOption;
        mNonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /** Nothing to fetch: reports the form as loaded. */
    public void load() {
        // Nothing here ever calls onConsentFormError, which Google's form reports when the form
        // cannot be loaded.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onConsentFormLoaded();
            }
        });
    }

    /** Shows the choice (only the options asked for); it cannot be cancelled. */
    public void show() {
        String message = "This app is free thanks to ads. Choose which ads you agree to see: "
                + "personalised ads use information about you, non-personalised ads do not.";
        if (mPrivacyUrl != null) {
            message += "\n\nPrivacy policy: " + mPrivacyUrl;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                .setTitle("Ad consent")
                .setMessage(message)
                .setCancelable(false);
        if (mPersonalizedOption) {
            dialog.setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    choose(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (mNonPersonalizedOption) {
            dialog.setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    choose(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        dialog.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onConsentFormOpened();
            }
        });
    }

    private void choose(final ConsentStatus status) {
        ConsentInformation.getInstance(mContext).setConsentStatus(status);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The second argument is always false. This Builder has no ad-free option, unlike
                // Google's form, which can offer one through withAdFreeOption and then report the
                // user's preference here.
                mListener.onConsentFormClosed(status, false);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            this.personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            this.nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
