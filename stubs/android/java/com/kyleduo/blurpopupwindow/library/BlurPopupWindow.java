/*
 * A small working replacement of the BlurPopupWindow library (com.kyleduo.blurpopupwindow), which
 * no registry serves. The popup is a view laid over the activity's content: a tinted layer over
 * the screen (the screen shows through the tint; nothing is blurred) holding the content view a
 * subclass creates. Only the members the app calls.
 */
package com.kyleduo.blurpopupwindow.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurPopupWindow extends FrameLayout {

    private static final int TINT_COLOR = 0x30000000;
    private static final long ANIMATION_DURATION = 300;

    private View mContentView;
    private boolean mDismissOnClickBack;
    private boolean mDismissOnTouchBackground;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    public BlurPopupWindow(Context context) {
        super(context);
        setBackgroundColor(TINT_COLOR);
        // Focusable so that key events (Back) come to this view while it is shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        mContentView = createContentView(this);
        if (mContentView != null) {
            addView(mContentView);
        }
    }

    protected View createContentView(ViewGroup parent) {
        return null;
    }

    protected void onShow() {
    }

    protected ObjectAnimator createShowAnimator() {
        return null;
    }

    protected ObjectAnimator createDismissAnimator() {
        return null;
    }

    public View getContentView() {
        return mContentView;
    }

    public long getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    public void setDismissOnClickBack(boolean dismissOnClickBack) {
        mDismissOnClickBack = dismissOnClickBack;
    }

    public void setDismissOnTouchBackground(boolean dismissOnTouchBackground) {
        mDismissOnTouchBackground = dismissOnTouchBackground;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Lays the popup over the activity's content, then runs the show animator (if any) and
     * onShow(). A layout pass follows, as after any addView.
     */
    public void show() {
        ViewGroup root = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        root.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        ObjectAnimator showAnimator = createShowAnimator();
        if (showAnimator != null) {
            showAnimator.start();
        }
        onShow();
    }

    /**
     * Tells the dismiss listener, runs the dismiss animator and removes the popup when it ends
     * (at once when there is no animator). A second call while dismissing does nothing.
     */
    public void dismiss() {
        if (mDismissing || getParent() == null) {
            return;
        }
        mDismissing = true;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
        ObjectAnimator dismissAnimator = createDismissAnimator();
        if (dismissAnimator == null) {
            removeFromParent();
            return;
        }
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeFromParent();
            }
        });
        dismissAnimator.start();
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mDismissing = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mDismissOnClickBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Takes every touch that the content does not, so nothing under the popup receives it; a touch
     * outside the content dismisses when asked to.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouchBackground && event.getAction() == MotionEvent.ACTION_UP) {
            Rect contentRect = new Rect();
            mContentView.getHitRect(contentRect);
            if (!contentRect.contains((int) event.getX(), (int) event.getY())) {
                dismiss();
            }
        }
        return true;
    }

    public interface OnDismissListener {
        void onDismiss(BlurPopupWindow popupWindow);
    }

    /**
     * Holds the look the subclasses ask for (scale, blur radius, tint); no caller builds a popup
     * through it, the subclasses only override createPopupWindow().
     */
    public static abstract class Builder<T extends BlurPopupWindow> {
        protected Context mContext;
        /**
         * These values are stored but never read, so every popup gets TINT_COLOR and no scaling;
         * the library applies its builder's tint colour, blur radius and scale ratio.
         */
        private float mScaleRatio;
        private float mBlurRadius;
        private int mTintColor;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder<T> setScaleRatio(float scaleRatio) {
            mScaleRatio = scaleRatio;
            return this;
        }

        public Builder<T> setBlurRadius(float blurRadius) {
            mBlurRadius = blurRadius;
            return this;
        }

        public Builder<T> setTintColor(int tintColor) {
            mTintColor = tintColor;
            return this;
        }

        protected abstract T createPopupWindow();
    }
}
