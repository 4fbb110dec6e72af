/*
 * Builds a settings sheet anchored to the bottom of the screen over a blurred backdrop, created
 * through its Builder. createContentView inflates the layout, fills the version and cache labels,
 * and wires each button to an action. These actions toggle the push subscription together with a
 * stored flag, open a Facebook page, share the app link, rate the app, clear the cache, and open
 * the libraries, privacy and terms pages. Most actions launch an Intent through the stored
 * context. The sheet slides up from below when shown and back down when dismissed.
 */
package com.ixvotro.punjabistatus.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.OpenSourceActivity;
import com.ixvotro.punjabistatus.R;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;
import com.onesignal.OneSignal;

public class SettingsPopup extends BlurPopupWindow {

    /**
     * Set only by the two-argument constructor.
     */
    Activity activity;
    /**
     * Used by the click handlers to start every Intent and read string resources; both
     * constructors set it.
     */
    Context context;

    public SettingsPopup(Context androidContext, Activity activity) {

        super(androidContext);
        this.context = androidContext;
        this.activity = activity;
    }

    /**
     * The Builder uses this constructor. It leaves activity null, which no button uses.
     */
    public SettingsPopup(Context androidContext) {
        super(androidContext);
        this.context = androidContext;
    }

    @Override
    protected View createContentView(ViewGroup parent) {

        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_popup, parent, false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        root.setLayoutParams(layoutParams);
        // Hidden until onShow knows the measured height, so the sheet is not seen in place before
        // it slides up.
        root.setVisibility(View.INVISIBLE);

        TextView txtVersionInfo = root.findViewById(R.id.txtVersionInfo);
        // The label text comes from Functions and is read only once, when the view is created.
        txtVersionInfo.setText(Functions.getInstance().getPackageNameAndVersion());

        // Close Popup
        root.findViewById(R.id.buttoncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsPopup.this.dismiss();
            }
        });

        // [Button Action] Push Notifications
        final CheckBox chkNotification = root.findViewById(R.id.chkNotification);

        // Mirrors the stored "notifications" flag; a missing key reads as false, so on first run
        // the box starts unchecked.
        if (Functions.getInstance().localSharedPreferences.getBoolean("notifications", false)) {
            chkNotification.setChecked(true);
        } else {
            chkNotification.setChecked(false);
        }
        chkNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles its checked state before the click listener runs, so
                // isChecked already gives the new state. The OneSignal subscription and the stored
                // flag both follow it, and commit writes the preference synchronously.
                if (chkNotification.isChecked()) {
                    OneSignal.setSubscription(true);
                    Functions.getInstance().localEditor.putBoolean("notifications", true);
                    Functions.getInstance().localEditor.commit();
                } else {
                    OneSignal.setSubscription(false);
                    Functions.getInstance().localEditor.putBoolean("notifications", false);
                    Functions.getInstance().localEditor.commit();
                }
            }
        });

        root.findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the page in the Facebook app when installed, otherwise in the browser
                String facebookUrl = Functions.getInstance().isAppInstalled(context, "com.facebook.katana")
                        ? "fb://page/" + Functions.getInstance().FacebookPageId
                        : Functions.getInstance().FacebookPageUrl;
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    context.startActivity(facebookIntent);
                } catch (Exception e) {
                    facebookUrl = Functions.getInstance().FacebookPageUrl;
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    context.startActivity(facebookIntent);
                }
            }
        });

        root.findViewById(R.id.btnInviteFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message reads "<app_name> : <app_share_link>" and the subject "<app_name>
                // App"; the chooser offers every app that accepts text/plain.
                String strShareMessage = context.getString(R.string.app_name) + " : " + context.getString(R.string.app_share_link);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " App");
                shareIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        root.findViewById(R.id.btnRateUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.rate_url)));
                context.startActivity(playStoreIntent);
            }
        });


        // [Button Action] Clear cache
        final String cacheMemory = Functions.getInstance().countCache();
        // Filled from countCache once at creation and refreshed only by the clear button below.
        TextView txtCache = root.findViewById(R.id.txtCache);
        txtCache.setText("Cache Memory [" + cacheMemory + "]");
        root.findViewById(R.id.btnClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // run() is invoked directly, so this body executes synchronously on the click's UI
                // thread, where setText on the label is allowed. It deletes the cache, recounts it
                // and rewrites the label with the new figure.
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Functions.getInstance().deleteCache(context);
                        String cacheMemory = Functions.getInstance().countCache();
                        // Looks the label up again from root, which the anonymous class captures.
                        TextView txtCache = root.findViewById(R.id.txtCache);
                        txtCache.setText("Cache Memory [" + cacheMemory + "]");
                    }
                });
                thread.run();
            }
        });

        // [Button Action] libs

        root.findViewById(R.id.btnShowLibs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens OpenSourceActivity inside this app through the stored context.
                context.startActivity(new Intent(context, OpenSourceActivity.class));
            }
        });

        // [Button Action] Displays the privacy policy
        root.findViewById(R.id.btnPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy and terms pages are string-resource URLs opened with ACTION_VIEW, in
                // the same way as the rate button.
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacypolicylink)));
                context.startActivity(privacyPolicyIntent);
            }
        });

        // [Button Action] Displays the terms of use
        root.findViewById(R.id.btnTermsofuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent termsOfUseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.termsofuselink)));
                context.startActivity(termsOfUseIntent);
            }
        });
        return root;
    }

    @Override
    protected void onShow() {
        super.onShow();

        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the slide runs only on the first layout pass after each show.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                getContentView().setVisibility(View.VISIBLE);
                int height = getContentView().getMeasuredHeight();
                // Starts the sheet its own height below the bottom edge, for example 500 px for a
                // 500 px sheet, and moves translationY to 0.
                ObjectAnimator.ofFloat(getContentView(), "translationY", height, 0).setDuration(getAnimationDuration()).start();
            }
        });
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // Returns no animator, which leaves the slide in onShow as the only show motion.
        return null;
    }

    @Override
    protected ObjectAnimator createDismissAnimator() {
        int height = getContentView().getMeasuredHeight();
        // On dismiss, slides the sheet from 0 to its measured height, off the bottom edge.
        return ObjectAnimator.ofFloat(getContentView(), "translationY", 0, height).setDuration(getAnimationDuration());
    }

    public static class Builder extends BlurPopupWindow.Builder<SettingsPopup> {

        public Builder(Context context) {
            super(context);
            // Sets up the backdrop: the background is scaled to a quarter, the blur radius is 8,
            // and the tint is black at alpha 0x30.
            setScaleRatio(0.25f)
                    .setBlurRadius(8f)
                    .setTintColor(0x30000000);
        }

        @Override
        protected SettingsPopup createPopupWindow() {
            // Uses the constructor that sets the context and leaves activity unset.
            return new SettingsPopup(mContext);
        }
    }

}
