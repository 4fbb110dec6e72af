/*
 * A small working replacement of the ExpandableLayout library (net.cachapa.expandablelayout), which
 * no registry serves: a FrameLayout whose height is its children's height times an expansion
 * fraction, starting collapsed (0); toggle() animates the fraction to 1 or back to 0. Only the
 * members the app calls.
 */
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private static final long DURATION = 300;

    private float mExpansion;
    private int mState = COLLAPSED;
    private Interpolator mInterpolator;
    private ValueAnimator mAnimator;
    private OnExpansionUpdateListener mListener;

    /**
     * Ignores the XML attributes the library reads, such as an initial expanded state or a
     * duration, so every instance starts collapsed and animates for the fixed DURATION.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        mListener = listener;
    }

    /** Opens when collapsed or collapsing, closes otherwise, animating from where it is. */
    public void toggle() {
        if (mState == EXPANDED || mState == EXPANDING) {
            animateTo(0f, COLLAPSING, COLLAPSED);
        } else {
            animateTo(1f, EXPANDING, EXPANDED);
        }
    }

    private void animateTo(float target, int movingState, final int endState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mState = movingState;
        mAnimator = ValueAnimator.ofFloat(mExpansion, target);
        // With no interpolator set, this passes null, which ValueAnimator treats as linear,
        // whereas the library defaults to a fast-out-slow-in curve.
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    mState = endState;
                    setExpansion(endState == EXPANDED ? 1f : 0f);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Unlike the library, this never sets the view to GONE when the fraction reaches 0; it only
     * measures to height 0.
     */
    private void setExpansion(float expansion) {
        mExpansion = expansion;
        requestLayout();
        if (mListener != null) {
            mListener.onExpansionUpdate(expansion, mState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Math.round(getMeasuredHeight() * mExpansion);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }
}
