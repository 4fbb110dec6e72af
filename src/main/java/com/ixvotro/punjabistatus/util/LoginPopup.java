/*
 * Shows a centred form whose content slides up from below. createContentView inflates it hidden,
 * and onShow waits for the first layout to learn its measured height. It then animates
 * translationY from that height to zero. The dismiss animator runs the same slide in reverse. The
 * login button checks both fields, passes the number to LoginActivity as three extras, and then
 * closes the popup.
 */
package com.ixvotro.punjabistatus.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixvotro.punjabistatus.LoginActivity;
import com.ixvotro.punjabistatus.R;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;

/**
 * Centered popup asking for the phone number; it opens LoginActivity, which sends the code.
 */
public class LoginPopup extends BlurPopupWindow {
    private final Activity activity;

    public LoginPopup(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_login_popup, parent, false);

        // Replaces the params inflate built from the layout file, so the form spans the full width
        // and sits centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        root.setLayoutParams(layoutParams);
        // Invisible until onShow knows its height and slides it in.
        root.setVisibility(View.INVISIBLE);

        final EditText editTextIsdCode = root.findViewById(R.id.editTextIsdCode);
        final EditText editTextMobile = root.findViewById(R.id.editTextMobile);
        root.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String isdcode = editTextIsdCode.getText().toString().trim();
                // A leading '+' is dropped so only the code's digits are kept; "+44" and "44" both
                // give "44".
                if (isdcode.startsWith("+")) {
                    isdcode = isdcode.substring(1);
                }
                String mobile = editTextMobile.getText().toString().trim();
                // Both parts are required; whitespace-only input is empty after trim, so it also
                // shows the toast and keeps the popup open.
                if (isdcode.isEmpty() || mobile.isEmpty()) {
                    new CustomToastWithoutImage().Show_Toast(getContext(), "Enter mobile number");
                    return;
                }
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("isdcode", isdcode);
                intent.putExtra("mobile", mobile);
                // Rebuilds the full number with exactly one '+', e.g. isdcode "44" and mobile
                // "12345" give "+4412345".
                intent.putExtra("phoneNumber", "+" + isdcode + mobile);
                activity.startActivity(intent);
                // The popup closes only after LoginActivity has been started; invalid input
                // returns earlier and keeps it open.
                LoginPopup.this.dismiss();
            }
        });
        root.findViewById(R.id.buttoncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginPopup.this.dismiss();
            }
        });
        return root;
    }

    @Override
    protected void onShow() {
        super.onShow();

        // The measured height is zero before layout, so the slide-in waits for this callback
        // instead of starting in createShowAnimator.
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the slide runs once, not on every later relayout.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Made visible here, in the same pass that starts the animation, so the form never
                // shows in its final place before sliding.
                getContentView().setVisibility(View.VISIBLE);
                int height = getContentView().getMeasuredHeight();
                // Starts one full height below its resting place and moves up to 0, over the
                // popup's animation duration.
                ObjectAnimator.ofFloat(getContentView(), "translationY", height, 0).setDuration(getAnimationDuration()).start();
            }
        });
    }

    @Override
    protected ObjectAnimator createShowAnimator() {
        // The slide-in is started in onShow once the height is known.
        return null;
    }

    @Override
    protected ObjectAnimator createDismissAnimator() {
        // Uses the already measured height, so the slide-out mirrors the slide-in, going from 0
        // down to the full height.
        int height = getContentView().getMeasuredHeight();
        return ObjectAnimator.ofFloat(getContentView(), "translationY", 0,
                height).setDuration(getAnimationDuration());
    }
}
