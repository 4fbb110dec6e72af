/*
 * Shows a bottom sheet for one status text, offering to copy it or share it to Facebook, WhatsApp,
 * Instagram or a general share target. The Builder carries the text and casts its context to the
 * Activity that the sharing handlers pass to Functions.checkWritePermission along with a target
 * name. Each handler then dismisses the popup held in Functions.dialogshare rather than this
 * instance, so that field must refer to the shown popup for the sheet to close. Showing and
 * dismissing slide the sheet up from the bottom edge and back below it.
 */
package com.ixvotro.punjabistatus.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.R;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;

public class SharePopup extends BlurPopupWindow {

    Activity activity;
    Context context;
    /**
     * The status being shared; it is passed unchanged to every copy and share call.
     */
    String statustext;

    public SharePopup(Context androidContext, Activity activity, String statustext) {

        super(androidContext);
        this.context = androidContext;
        this.activity = activity;
        this.statustext = statustext;
    }

    /**
     * Leaves activity, context and statustext null, so the click handlers would pass null text
     * and a null activity; the Builder uses the full constructor.
     */
    public SharePopup(Context androidContext) {
        super(androidContext);
    }

    @Override
    protected View createContentView(ViewGroup parent) {

        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_popup, parent, false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        root.setLayoutParams(layoutParams);
        // Hidden until onShow has measured it, so it appears only as it starts sliding.
        root.setVisibility(View.INVISIBLE);

        root.findViewById(R.id.buttoncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePopup.this.dismiss();
            }
        });

        root.findViewById(R.id.ll_copy_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text, then calls shareplus with the post id selected in Functions and
                // true, and only then closes the sheet.
                Functions.getInstance().copyStatus(statustext);

                Functions.getInstance().shareplus(Functions.getInstance().selectedPostId, true);

                Functions.getInstance().dialogshare.dismiss();
            }
        });

        root.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the target name "facebook", together with the activity, the clicked view
                // and the text, to checkWritePermission. The WhatsApp, Instagram and share buttons
                // differ only in that name.
                Functions.getInstance().checkWritePermission(activity, view, "facebook", statustext);
                Functions.getInstance().dialogshare.dismiss();
            }
        });
        root.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Functions.getInstance().checkWritePermission(activity, view, "whatsapp", statustext);
                Functions.getInstance().dialogshare.dismiss();
            }
        });
        root.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Functions.getInstance().checkWritePermission(activity, view, "instagram", statustext);
                Functions.getInstance().dialogshare.dismiss();
            }
        });

        root.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Functions.getInstance().checkWritePermission(activity, view, "share", statustext);
                Functions.getInstance().dialogshare.dismiss();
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
                // One-shot listener: it is removed so a later relayout does not restart the slide.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                getContentView().setVisibility(View.VISIBLE);
                int height = getContentView().getMeasuredHeight();
                // Slides the sheet from one sheet height below its place, for example 300 px, up
                // to translationY 0.
                ObjectAnimator.ofFloat(getContentView(), "translationY", height, 0).setDuration(getAnimationDuration()).start();
            }
        });
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // No show animator; the slide in onShow replaces it.
        return null;
    }

    @Override
    protected ObjectAnimator createDismissAnimator() {
        int height = getContentView().getMeasuredHeight();
        // Dismiss reverses the show slide, moving the sheet down by its measured height.
        return ObjectAnimator.ofFloat(getContentView(), "translationY", 0, height).setDuration(getAnimationDuration());
    }

    public static class Builder extends BlurPopupWindow.Builder<SharePopup> {

        /**
         * Held until createPopupWindow passes it to the new popup.
         */
        private String statustext;

        public Builder(Context context, String statustext) {
            super(context);
            this.statustext = statustext;
            // Uses the same backdrop as the other popups: a quarter-scale background, blur radius
            // 8, and a black tint at alpha 0x30.
            setScaleRatio(0.25f)
                    .setBlurRadius(8f)
                    .setTintColor(0x30000000);
        }

        /**
         * mContext must be an Activity; any other Context makes the cast throw ClassCastException
         * when the popup is built.
         */
        @Override
        protected SharePopup createPopupWindow() {
            // The popup is laid over an activity, which the share buttons hand on.
            return new SharePopup(mContext, (Activity) mContext, statustext);
        }
    }

}
