/*
 * Shows a centred rate-the-app popup over a blurred backdrop, built through its nested Builder,
 * which the blur library uses to create the window. createContentView inflates the card hidden.
 * onShow then waits for the first layout pass, reveals the card and slides it up by its own
 * measured height, and createDismissAnimator slides it back down on dismiss. Its three buttons
 * close the popup, open the rating link, or clear shared state and end the process.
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
import android.widget.FrameLayout;

import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.R;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;

public class RatePopup extends BlurPopupWindow {
    /**
     * Static, so every RatePopup shares one value; each constructor call overwrites it, and the
     * Builder reads it back.
     */
    static Activity activity;

    public RatePopup(Context androidContext, Activity activity) {
        super(androidContext);
        RatePopup.activity = activity;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_popup, parent, false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        root.setLayoutParams(layoutParams);
        // Kept invisible until onShow has a measured height, so the card is not drawn at its
        // resting place before it slides in.
        root.setVisibility(View.INVISIBLE);
        root.findViewById(R.id.buttoncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RatePopup.this.dismiss();
            }
        });
        root.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State in the Functions singleton is cleared and the popup dismissed first,
                // because nothing after killProcess runs.
                Functions.getInstance().clearallvar();
                RatePopup.this.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        root.findViewById(R.id.buttonRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses, then hands the rate_url string resource to whichever app handles
                // ACTION_VIEW for that URI.
                RatePopup.this.dismiss();
                String rateUrl = getContext().getString(R.string.rate_url);

                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse(rateUrl));
                getContext().startActivity(playStoreIntent);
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
                // Unregisters itself so the slide starts only on the first layout pass of each
                // show.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                getContentView().setVisibility(View.VISIBLE);
                int height = getContentView().getMeasuredHeight();
                // Starts the card one full height below its resting place and animates
                // translationY to 0 over the library's animation duration; for example, with a
                // measured height of 400 px it starts at 400.
                ObjectAnimator.ofFloat(getContentView(), "translationY", height, 0).setDuration(getAnimationDuration()).start();
            }
        });
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // No show animator is returned; the slide started in onShow takes its place.
        return null;
    }

    @Override
    protected ObjectAnimator createDismissAnimator() {
        // Reverses the show slide, moving translationY from 0 to the measured height so the card
        // leaves downward.
        int height = getContentView().getMeasuredHeight();
        return ObjectAnimator.ofFloat(getContentView(), "translationY", 0,
                height).setDuration(getAnimationDuration());
    }

    public static class Builder extends BlurPopupWindow.Builder<RatePopup> {

        public Builder(Context context) {
            super(context);
            // Sets up the blurred backdrop: the background is scaled to a quarter, the blur radius
            // is 8, and the tint is black at alpha 0x30.
            setScaleRatio(0.25f)
                    .setBlurRadius(8f)
                    .setTintColor(0x30000000);
        }

        @Override
        protected RatePopup createPopupWindow() {
            // Passes the shared static activity, so the constructor writes the same value back
            // into it.
            return new RatePopup(mContext, activity);
        }
    }


}
